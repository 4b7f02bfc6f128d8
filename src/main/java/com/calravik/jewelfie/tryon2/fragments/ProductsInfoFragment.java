/*
 * Shows details for a list of catalog items supplied by the host activity, using a horizontal
 * thumbnail strip and a ViewPager with one child fragment per item. A strip click and a page swipe
 * both lead to changeSelection, which records the current item, redraws the strip highlight and
 * calls fetchDetails. fetchDetails keeps one ProductInfoFetchHandler per item key in mMap, so each
 * item is requested over the network once and its result is reused on later visits. Every display
 * update goes through updateUI, which refreshes the child fragment of the page showing when a
 * posted runnable runs.
 */
package com.calravik.jewelfie.tryon2.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.calravik.jewelfie.R;
import com.calravik.jewelfie.jfnetworklib.ApiAsyncTask;
import com.calravik.jewelfie.jfnetworklib.ReqPriority;
import com.calravik.jewelfie.jfnetworklib.apiresponsehandler.IDataResponseListener;
import com.calravik.jewelfie.jfnetworklib.exception.ApiException;
import com.calravik.jewelfie.jfnetworklib.model.CatalogItem;
import com.calravik.jewelfie.jfnetworklib.repositories.ItemDetailRepository;
import com.calravik.jewelfie.jfuicommon.adapters.IRecyclerViewEventListener;
import com.calravik.jewelfie.jfuicommon.adapters.RecyclerEndlessAdapter;
import com.calravik.jewelfie.jfuicommon.fragments.BaseFragment;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Strip clicks come back through onItemClick, because this fragment is passed to the strip adapter
 * as its listener.
 */
public class ProductsInfoFragment extends BaseFragment implements IRecyclerViewEventListener {

    private ViewPager mViewPager;
    private ViewPagerAdapter mFragmentPagerAdapter;
    private ProductsSelectionAdapter mRecyclerViewAdapter;
    private IProductInfoFragmentDataSource mDataSource;
    /**
     * Handlers stay in the map after they finish, so a finished fetch's result is reused instead
     * of requested again; the map is cleared and nulled in onDestroy.
     */
    private HashMap<String, ProductInfoFetchHandler> mMap = new HashMap<>();
    /**
     * Read by onSuccess to ignore responses for items no longer selected, and by the strip adapter
     * to choose which thumbnail gets the border.
     */
    private CatalogItem mCurrSelectedCatalogueItem;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The retained instance keeps mMap and any in-flight handlers across configuration
        // changes, while onViewCreated rebuilds the views and adapters.
        setRetainInstance(true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // onViewCreated uses mDataSource without a null check, so the host activity must implement
        // this interface.
        if (context instanceof IProductInfoFragmentDataSource) {
            mDataSource = (IProductInfoFragmentDataSource) context;
        }
    }

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_product_info, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mViewPager = view.findViewById(R.id.child_fragment_view_pager);
        mViewPager.setAdapter(mFragmentPagerAdapter = new ViewPagerAdapter(getActivity().getSupportFragmentManager()));
        mViewPager.addOnPageChangeListener(mViewPagerListener);

        RecyclerView recyclerView = view.findViewById(R.id.product_selection_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
        // The strip adapter holds the data source's own list, while the pager adapter works from a
        // copy made in its constructor.
        recyclerView.setAdapter(mRecyclerViewAdapter = new ProductsSelectionAdapter(this, getActivity(), mDataSource.getSelectedCatalogueItems()));

        // The list must be non-empty here, since get(0) throws on an empty list; the first item is
        // shown and fetched straight away.
        mCurrSelectedCatalogueItem = mDataSource.getSelectedCatalogueItems().get(0);
        fetchDetails(mCurrSelectedCatalogueItem);
    }

    @Override
    public void onItemClick(int position) {
        // When the position changes, setCurrentItem also fires onPageSelected, so changeSelection
        // runs twice; the second fetchDetails finds the handler already in mMap and starts no new
        // request.
        mViewPager.setCurrentItem(position);
        changeSelection(position);
    }

    private void changeSelection(int position) {
        mCurrSelectedCatalogueItem = mDataSource.getSelectedCatalogueItems().get(position);
        mRecyclerViewAdapter.notifyDataSetChanged();
        fetchDetails(mCurrSelectedCatalogueItem);
    }

    private void fetchDetails(CatalogItem catalogItem) {
        // There are three cases. A finished handler shows its fetched item, or the plain item if
        // the fetch failed and left no result. A running handler shows the plain item now, and
        // onSuccess refreshes the page later. An unknown key starts a fetch and shows the plain
        // item. A failed fetch is not retried, because its handler stays in the map.
        if (mMap.containsKey(generateId(catalogItem))) {
            ProductInfoFetchHandler fetchHandler = mMap.get(generateId(catalogItem));
            if (!fetchHandler.isRunning()) {
                CatalogItem item = fetchHandler.getCatalogueItem();
                updateUI(item != null ? item : catalogItem);
            } else {
                updateUI(catalogItem);
            }
        } else {
            ProductInfoFetchHandler fetchHandler = new ProductInfoFetchHandler();
            fetchHandler.fetchProductInfo(catalogItem);
            mMap.put(generateId(catalogItem), fetchHandler);
            updateUI(catalogItem);
        }
    }

    // Cache key: master id when present, otherwise the catalog item id.
    private String generateId(CatalogItem catalogItem) {
        String masterId = catalogItem.getMasterId();
        String itemId = catalogItem.getCatalogItemId();
        return masterId != null ? masterId : itemId;
    }

    @Override
    protected void cancelRunningTasks() {
    }

    @Override
    public String getDrawerTitle() {
        return null;
    }

    public static ProductsInfoFragment newInstance() {
        return new ProductsInfoFragment();
    }

    @Override
    public void loadMore() {
    }

    private ViewPager.OnPageChangeListener mViewPagerListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            changeSelection(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    private void updateUI(final CatalogItem catalogueItem) {
        if (mViewPager != null && mFragmentPagerAdapter != null) {
            // The handler is bound to the calling thread's Looper. The current page is read when
            // the runnable runs rather than at the time of this call, so the fragment refreshed is
            // whichever page is showing then.
            Handler handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    int currentPageNum = mViewPager.getCurrentItem();
                    // getItem returns the fragment cached in mFrags. If no fragment is cached for
                    // that position, it creates one that is not attached to the pager.
                    ProductInfoChildFragment frag = (ProductInfoChildFragment) mFragmentPagerAdapter.getItem(currentPageNum);

                    if (frag != null) {
                        frag.refreshContentView(catalogueItem);
                    }
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mMap != null) {
            mMap.clear();
            mMap = null;
        }

        if (mFragmentPagerAdapter != null) {
            // clearCache nulls the adapter's lists, so it must only run once the pager will no
            // longer ask for pages.
            mFragmentPagerAdapter.clearCache();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The listener is added again in onViewCreated when the retained fragment gets a new view.
        mViewPager.clearOnPageChangeListeners();
    }

    private class ProductInfoFetchHandler implements IDataResponseListener<CatalogItem> {
        private ApiAsyncTask<CatalogItem> mApiTask;
        private CatalogItem mCatalogueItem;

        /**
         * mApiTask is set by fetchProductInfo and cleared by onSuccess or onError, so it is
         * non-null only while a request is outstanding.
         */
        public boolean isRunning() {
            return mApiTask != null;
        }

        public void fetchProductInfo(CatalogItem catalogItem) {
            mCatalogueItem = null;
            String masterId = catalogItem.getMasterId();
            String skuId = catalogItem.getSku();
            String itemId = catalogItem.getCatalogItemId();

            // Master id "M" with a null sku sends ("M", ""). An item with no master id sends its
            // own id and sku unchanged, which may be null.
            String queryItemId = masterId != null ? masterId : itemId;
            skuId = masterId != null && TextUtils.isEmpty(skuId) ? "" : skuId;

            mApiTask = ItemDetailRepository.getItemDetail(this, ReqPriority.HIGH, queryItemId, skuId);
        }

        @Override
        public void onSuccess(CatalogItem catalogueItem, DataResponseMode mode) {
            mApiTask = null;
            mCatalogueItem = catalogueItem;
            // The response is shown only if the current selection's item id matches the response's
            // item id or master id, ignoring case. Otherwise the result stays cached and
            // fetchDetails shows it on the next visit.
            if (mCurrSelectedCatalogueItem.getCatalogItemId().equalsIgnoreCase(mCatalogueItem.getCatalogItemId()) ||
                    mCurrSelectedCatalogueItem.getCatalogItemId().equalsIgnoreCase(mCatalogueItem.getMasterId())) {
                updateUI(mCatalogueItem);
            }
        }

        @Override
        public void onError(ApiException error) {
            mApiTask = null;
            mCatalogueItem = null;

            // A null activity means the fragment is detached, so the authentication check is
            // skipped; the cleared state above still lets fetchDetails fall back to the plain
            // item.
            if (getActivity() == null) return;
            if (isValidAuthenticationFailure(error)) {
                onAuthenticationFailure();
            }
        }

        public CatalogItem getCatalogueItem() {
            return mCatalogueItem;
        }
    }

    private class ViewPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Position-to-fragment cache that lets updateUI reach the page's live fragment instead of
         * creating a fresh one.
         */
        private SparseArray<Fragment> mFrags = new SparseArray<>();
        private ArrayList<CatalogItem> mCatalogueItems;

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
            if (mDataSource != null) {
                // The copy is taken once, so getCount does not follow later changes to the data
                // source's list.
                mCatalogueItems = new ArrayList<>(mDataSource.getSelectedCatalogueItems());
            }
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = mFrags.get(position);
            if (fragment == null) {
                CatalogItem selectedItem = mCatalogueItems.get(position);
                fragment = ProductInfoChildFragment.newInstance(selectedItem);
                mFrags.put(position, fragment);
            }
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Restored pages bypass getItem, so cache whichever fragment the pager actually shows.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            mFrags.put(position, fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            return mCatalogueItems.size();
        }

        public void clearCache() {
            if (mFrags != null) {
                mFrags.clear();
                mFrags = null;
            }

            if (mCatalogueItems != null) {
                mCatalogueItems.clear();
                mCatalogueItems = null;
            }
        }
    }

    private class ProductsSelectionAdapter extends RecyclerEndlessAdapter {

        /**
         * The same list object as the data source's, so positions match the indices used by
         * changeSelection.
         */
        private final ArrayList mAdapterDataSet;

        private ProductsSelectionAdapter(IRecyclerViewEventListener listener, Context context, ArrayList adapterDataSet) {
            super(listener, context);
            mAdapterDataSet = adapterDataSet;
        }

        @Override
        public int getItemCount() {
            return mAdapterDataSet.size();
        }

        @Override
        protected RecyclerView.ViewHolder getContentViewHolder(ViewGroup parent, int viewType) {
            return new ProductSelectionViewHolder(LayoutInflater.from(mContext).inflate(R.layout.simple_product_info_item, parent, false));
        }

        @Override
        protected void bindContentViewHolder(RecyclerView.ViewHolder holder, final int position) {
            ProductSelectionViewHolder viewHolder = (ProductSelectionViewHolder) holder;
            viewHolder.configureView((CatalogItem) mAdapterDataSet.get(position));
            // The listener captures the position at bind time; notifyDataSetChanged in
            // changeSelection rebinds every row, which refreshes it together with the highlight.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (mCallbackListener != null) {
                        mCallbackListener.onItemClick(position);
                    }
                }
            });

            // The selection is taken from the same list, so the selected row matches itself here;
            // any other equal item would also get the border.
            if (mAdapterDataSet.get(position).equals(mCurrSelectedCatalogueItem)) {
                viewHolder.mParentView.setBackgroundDrawable(getResources().getDrawable(R.drawable.outer_primary_color_border_drawable));
            } else {
                viewHolder.mParentView.setBackgroundColor(getResources().getColor(android.R.color.white));
            }
        }

        private class ProductSelectionViewHolder extends RecyclerView.ViewHolder {

            private final ImageView mProductImageView;
            private final View mParentView;

            public ProductSelectionViewHolder(View itemView) {
                super(itemView);
                mParentView = itemView.findViewById(R.id.parent_view);
                mProductImageView = itemView.findViewById(R.id.product_info_item_image_view);
            }

            public void configureView(CatalogItem catalogItem) {
                // fit() makes Picasso resize the medium thumbnail to the ImageView's measured size
                // before drawing it.
                Picasso.with(mContext).load(catalogItem.getThumbnail().getMediumImageUrlString()).
                        fit().into(mProductImageView);
            }
        }
    }

    /**
     * The returned list is indexed with pager and strip positions in several places, so it must
     * keep the same order and contents while this fragment is alive.
     */
    public interface IProductInfoFragmentDataSource {
        public ArrayList<CatalogItem> getSelectedCatalogueItems();
    }
}
