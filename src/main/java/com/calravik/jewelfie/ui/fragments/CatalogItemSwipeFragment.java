/*
 * Hosts a ViewPager that pages through catalog products, using an endless adapter built from a
 * data source and event listener supplied to newInstance. ProductDataLoader instances are cached
 * per product id in an LruCache, so pages revisiting a product reuse the loader already started
 * instead of loading again. The instance is retained across configuration changes because its
 * inputs are held only in fields, not in arguments.
 */
package com.calravik.jewelfie.ui.fragments;

import android.os.Bundle;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.calravik.jewelfie.R;
import com.calravik.jewelfie.adapters.ViewPagerEndlessAdapter;
import com.calravik.jewelfie.jfuicommon.fragments.BaseFragment;
import com.calravik.jewelfie.util.ProductDataLoader;

/**
 * Class to represent the whole View Pager used in product swiping
 */
public class CatalogItemSwipeFragment extends BaseFragment {
    public final static String FRAGMENT_TAG = "Endless_fragment";
    private int mCurrentPosition;
    private ViewPager mViewPager;
    private ViewPagerEndlessAdapter mViewPagerAdapter;
    private ViewPagerEndlessAdapter.EndlessViewPagerAdapterDataSource dataSource;
    private ViewPagerEndlessAdapter.IViewPagerEventListener iViewPagerEventListener;
    /**
     * LruCache's default sizeOf counts each entry as 1, so this capacity means up to 524288
     * loaders are kept before the least recently used is evicted.
     */
    private LruCache<String, ProductDataLoader> mMap = new LruCache<String, ProductDataLoader>(512*1024);

    public static CatalogItemSwipeFragment newInstance(ViewPagerEndlessAdapter.EndlessViewPagerAdapterDataSource resultDataSource,
                                                       ViewPagerEndlessAdapter.IViewPagerEventListener iViewPagerEventListener, int startingPosition) {

        CatalogItemSwipeFragment catalogItemSwipeFragment = new CatalogItemSwipeFragment();
        // The starting position, data source and listener are stored directly on the instance, not
        // in a Bundle, so they exist only on this object.
        catalogItemSwipeFragment.mCurrentPosition = startingPosition;
        catalogItemSwipeFragment.dataSource = resultDataSource;
        catalogItemSwipeFragment.iViewPagerEventListener = iViewPagerEventListener;

        return catalogItemSwipeFragment;
    }

    public ProductDataLoader fetchProductDetails(String productId, String mediaLod){
        // On a cache miss a loader is created, its loadData is started right away, and then it is
        // cached. Repeated calls for the same id return that same loader.
        ProductDataLoader productDataLoader = mMap.get(productId);
        if (productDataLoader == null) {
            productDataLoader = new ProductDataLoader(productId, mediaLod);
            productDataLoader.loadData();
            mMap.put(productId, productDataLoader);
        }
        return  productDataLoader;
    }
    public void removeDataLoader (String productId){
        mMap.remove(productId);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the field-held data source and listener through
        // configuration changes; the adapter is built here from them with the child fragment
        // manager.
        setRetainInstance(true);
        mViewPagerAdapter = new ViewPagerEndlessAdapter(getChildFragmentManager(), dataSource, iViewPagerEventListener);

    }

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.endless_viewpager, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    @Override
    protected void cancelRunningTasks() {

    }

    /**
     * Initializes the UI elements in this fragment
     *
     * @param view View used to find the views
     */
    private void initView(View view) {
        mViewPager = (ViewPager) view.findViewById(R.id.view_pager);
        mViewPager.setOffscreenPageLimit(0);
        mViewPager.setAdapter(mViewPagerAdapter);
        // Paging starts at the position given to newInstance.
        mViewPager.setCurrentItem(mCurrentPosition);

    }

    /**
     * Used to notify the associated view pager adapter that the dataset has changed
     */
    public void notifyAdapterDatasetChanged() {
        if (mViewPagerAdapter != null) {
            mViewPagerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public String getDrawerTitle() {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // All cached loaders are evicted and the cache is released when the fragment is destroyed.
        if (mMap != null && mMap.size() >0){
            mMap.evictAll();
            mMap = null;
        }
    }
}
