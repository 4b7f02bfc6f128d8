/*
 * Search results screen that also feeds an endless swipe pager showing the same results. Two
 * factories write the search term or the category id and type, the mode and an optional title into
 * the arguments. The category factory also reads the try-on and e-commerce flags from the stored
 * tenant. Tapping a result opens a CatalogItemSwipeFragment at that position, with this fragment
 * as its data source and listener. Later data changes are forwarded to the pager until this
 * fragment is destroyed.
 */
package com.calravik.jewelfie.ui.fragments;

import android.os.Bundle;

import com.calravik.jewelfie.R;
import com.calravik.jewelfie.adapters.ViewPagerEndlessAdapter;
import com.calravik.jewelfie.database.databasemodels.TenantDao;
import com.calravik.jewelfie.jfnetworklib.model.CatalogItem;
import com.calravik.jewelfie.jfnetworklib.model.CategoryModel;
import com.calravik.jewelfie.jfuicommon.fragments.SearchFragment;
import com.calravik.jewelfie.ui.activities.MainActivityNew;

public class SearchViewFragment extends SearchFragment implements ViewPagerEndlessAdapter.EndlessViewPagerAdapterDataSource, ViewPagerEndlessAdapter.IViewPagerEventListener {
    private CatalogItemSwipeFragment mEndlessSwipableFragment;

    /**
     * Free-text search; the mode is stored as its string value, not as the enum.
     */
    public static SearchViewFragment newInstance(String searchTerm, SearchFragment.MODE mode) {
        Bundle args = new Bundle();
        args.putString("search_term", searchTerm);
        SearchFragment.MODE searchMode = mode;
        args.putString("mode", searchMode.getValue());

        SearchViewFragment fragment = new SearchViewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Category search; the title key is written only when a title is given. The tenant flags are
     * set on fields instead of arguments, so they are read at creation time.
     */
    public static SearchViewFragment newInstance(String id, CategoryModel.CategoryType categoryType, SearchFragment.MODE mode, String toolBarTitle) {
        Bundle args = new Bundle();
        args.putString("category_type", categoryType.name());
        SearchFragment.MODE searchMode = mode;
        args.putString("mode", searchMode.getValue());
        args.putString("id", id);
        if (toolBarTitle != null) {
            args.putString("title", toolBarTitle);
        }
        SearchViewFragment fragment = new SearchViewFragment();
        fragment.setArguments(args);
        fragment.mIsTryOnEnabled = new TenantDao().getTenant().getTryOnEnabled();
        fragment.mIsEcommerceEnable = new TenantDao().getTenant().getEcommerceEnabled();
        return fragment;
    }

    public static SearchFragment newInstance(String id, CategoryModel.CategoryType tag, SearchFragment.MODE product) {
        // Passes a null title, so no title argument is stored.
        return newInstance(id, tag, product, null);
    }

    @Override
    public void onItemClick(final int position) {
        super.onItemClick(position);

        // This fragment serves as both the pager's data source and its event listener, so the
        // pager reads the same list the grid shows.
        mEndlessSwipableFragment = CatalogItemSwipeFragment.newInstance(this, this, position);
        getCurrentActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, mEndlessSwipableFragment, "Endless_fragment").addToBackStack(null).commit();
    }

    @Override
    public void notifyDataChanged() {
        super.notifyDataChanged();
        // The pager is null until the first tap and is cleared in onDestroy, so changes are
        // forwarded only between those two points.
        if (mEndlessSwipableFragment != null)
            mEndlessSwipableFragment.notifyAdapterDatasetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The toolbar title is shown only when one exists and the host is MainActivityNew; other
        // hosts skip it.
        if (mToolBarTitle != null && (getActivity() instanceof MainActivityNew)) {
            ((MainActivityNew) getActivity()).showToolBarWithTitle(mToolBarTitle);
        }
    }


    @Override
    public CatalogItem getDataAtPosition(int position) {
        // Positions match the grid's because both read mAdapterDataSet.
        return mAdapterDataSet.get(position);
    }

    @Override
    public int getCount() {
        // Reflects the list's current size, so pages loaded later reach the pager after
        // notifyDataChanged.
        return mAdapterDataSet.size();
    }

    @Override
    public boolean canLoadMore() {
        // Tells the pager whether it may ask for another page.
        return mCanLoadMore;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the pager reference so notifyDataChanged stops forwarding to it.
        mEndlessSwipableFragment = null;
    }
}
