/*
 * Displays a catalog tree in a TreeListView. The tree data and the listener for tree events are
 * handed in through the two-argument constructor and passed to the view once it is inflated, and
 * the content view is then shown at once with no loading phase.
 */
package com.calravik.jewelfie.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calravik.jewelfie.R;
import com.calravik.jewelfie.jfuicommon.fragments.BaseFragment;
import com.calravik.jewelfie.jfuicommon.viewmodels.TreeListItem;
import com.calravik.jewelfie.ui.views.TreeListView;

public class CatalogSelectionFragment extends BaseFragment {
    private TreeListView mTreeListView;
    private TreeListView.ITreeListViewInterface mTreeListItemInterface;
    private TreeListItem mTreeList;


    /**
     * The tree and listener are kept in fields only. When the system recreates the fragment it
     * uses the no-argument constructor, and both fields stay null.
     */
    public CatalogSelectionFragment(TreeListItem treeListItemRef, TreeListView.ITreeListViewInterface myTreeListProductListItem) {
        mTreeList = treeListItemRef;
        mTreeListItemInterface = myTreeListProductListItem;
    }

    public CatalogSelectionFragment() {
    }


    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_catalog_selector, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initaliseViews(view);
        showView(VIEW_MODES.CONTENT_VIEW);

    }

    @Override
    public String getDrawerTitle() {
        return "invalid drawer item";
    }

    @Override
    protected void cancelRunningTasks() {

    }

    /**
     * Initialises the widgets present in the fragment
     *
     * @param view View object
     */
    private void initaliseViews(View view) {
        mTreeListView = (TreeListView) view.findViewById(R.id.tree_list_view_catalog_selection_fragment);
        initalizeTreeView();
    }

    /**
     * Passes the tree data and its listener to mTreeListView
     */
    private void initalizeTreeView() {
        // Both the stored tree and listener go to the view in one call, so the view is configured
        // only after inflation in onViewCreated.
        mTreeListView.configureTreeView(mTreeList, mTreeListItemInterface);
    }

}
