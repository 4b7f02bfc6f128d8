/*
 * Shows a grid of catalog items supplied through the public mCatalogItems list, with an optional
 * heading taken from quickstartTitle, and hands a tapped item to the subclass's
 * lauchProductDetails. Callers must set both fields before the view is created, because
 * initRecyclerView reads them only once, in onViewCreated. Retaining the instance keeps those
 * fields across configuration changes.
 */
package com.calravik.jewelfie.jfuicommon.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calravik.jewelfie.jfnetworklib.model.CatalogItem;
import com.calravik.jewelfie.jfuicommon.R;
import com.calravik.jewelfie.jfuicommon.adapters.CatalogItemListAdapter;
import com.calravik.jewelfie.jfuicommon.adapters.IRecyclerViewEventListener;
import com.calravik.jewelfie.jfuicommon.utils.JewelfieThemeManager;
import com.calravik.jewelfie.jfuicommon.views.GridRecyclerView;

import java.util.ArrayList;

public abstract class AbstractBrandsResultFragment extends BaseFragment implements IRecyclerViewEventListener {

    /**
     * The adapter is built on this list and onItemClick indexes into it, so it must hold the same
     * items, in the same order, as the grid shows.
     */
    public ArrayList<CatalogItem> mCatalogItems;
    public String quickstartTitle;

    private GridRecyclerView productsRecycleView;
    private TextView mSearchItemName;
    private CatalogItemListAdapter catalogItemListAdapter;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance, and with it the caller-set public fields, across configuration
        // changes instead of recreating the fragment with them empty.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        return view;
    }

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container) {
        View parentView = inflater.inflate(R.layout.products_grid_view, container, false);
        return parentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initRecyclerView(view);
    }

    private void initRecyclerView(View view) {
        productsRecycleView = (GridRecyclerView) view.findViewById(R.id.productGridRecyclerView);
        mSearchItemName = (TextView) view.findViewById(R.id.quickSearchItemName);
        mSearchItemName.setTextColor(JewelfieThemeManager.getManager().getPrimaryColor());
        // A null or empty title hides the heading with GONE, so it takes no layout space; any
        // other text is shown as given.
        if (!TextUtils.isEmpty(quickstartTitle)) {
            mSearchItemName.setVisibility(View.VISIBLE);
            mSearchItemName.setText(quickstartTitle);
        } else {
            mSearchItemName.setVisibility(View.GONE);
        }
        catalogItemListAdapter = new CatalogItemListAdapter(getActivity(), this, mCatalogItems);
        productsRecycleView.setAdapter(catalogItemListAdapter);
        catalogItemListAdapter.notifyDataSetChanged();
    }


    @Override
    public void onItemClick(int position) {
        // The adapter position is used directly as an index into mCatalogItems, so the two must
        // stay in step.
        lauchProductDetails(mCatalogItems.get(position));
    }

    @Override
    public void loadMore() {
    }

    @Override
    protected void cancelRunningTasks() {

    }


    /**
     * Subclasses decide how a tapped item's details are opened.
     */
    public abstract void lauchProductDetails(CatalogItem item);


    @Override
    public String getDrawerTitle() {
        return null;
    }

    @Override
    protected String getTitle() {
        return "";
    }

}
