/*
 * Shows the user's try cart as a scrolling list read straight from a shared sync manager, with
 * remove and try-now actions on each row. The fragment registers a data listener on that manager
 * in onCreate and removes it in onDestroy. Every data callback funnels into refreshView, which
 * picks the content, loading, empty or error view from the dataset size and the manager's sync
 * state. Removing an item shows a tagged progress dialog that the delete callbacks close.
 * Subclasses supply navigation to product details and try-on.
 */
package com.calravik.jewelfie.jfuicommon.fragments;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.calravik.jewelfie.jfnetworklib.AppWorkingMode;
import com.calravik.jewelfie.jfnetworklib.SyncManagers.AbstractSyncManager;
import com.calravik.jewelfie.jfnetworklib.apiresponsehandler.IDataResponseListener;
import com.calravik.jewelfie.jfnetworklib.exception.ApiException;
import com.calravik.jewelfie.jfnetworklib.model.CatalogItem;
import com.calravik.jewelfie.jfnetworklib.model.InventoryPolicy;
import com.calravik.jewelfie.jfuicommon.JFUICommonLibManager;
import com.calravik.jewelfie.jfuicommon.R;
import com.calravik.jewelfie.jfuicommon.adapters.IRecyclerViewEventListener;
import com.calravik.jewelfie.jfuicommon.adapters.RecyclerEndlessAdapter;
import com.calravik.jewelfie.jfuicommon.utils.CommonUtil;
import com.calravik.jewelfie.jfuicommon.utils.JewelfieThemeManager;
import com.calravik.jewelfie.jfuicommon.utils.PicassoCacheType;
import com.calravik.jewelfie.jfuicommon.utils.SyncManager;
import com.calravik.jewelfie.jfuicommon.utils.imagedownloader.ImageDownLoader;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public abstract class AbstractTryCartFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Bundle key under which mIsOperationInProgress is saved in onSaveInstanceState and restored
     * in onCreate.
     */
    private static final String OPERATION_STATUS = "operation_status";

    private TryCartAdapter mAdapter;
    private AbstractSyncManager mAbstractSyncManager;
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * True from a successful removeItem call until the delete success or failure callback; while
     * set, dismissDialog leaves the progress dialog open, so onResume does not close it
     * mid-removal.
     */
    private boolean mIsOperationInProgress;
    /**
     * Fragment tag shared by showProgressDialog, which replaces any dialog with this tag, and
     * dismissDialog, which looks it up.
     */
    private static final String PROGRESS_DIALOG = "progress-dialog";

    private IRecyclerViewEventListener mRecyclerListener = new IRecyclerViewEventListener() {
        @Override
        public void loadMore() {
        }

        @Override
        public void onItemClick(int position) {
            // The position is used to index the sync manager's display dataset, the same list the
            // adapter binds from, so both must describe the same list.
            launchProductDetails((CatalogItem) mAbstractSyncManager.getDisplayDataset().get(position));
        }
    };

    /**
     * Registered in onCreate, before any view exists, so callbacks that touch views guard against
     * a missing view or adapter.
     */
    private AbstractSyncManager.DataUpdateListener mDataListener = new AbstractSyncManager.DataUpdateListener() {
        @Override
        public void countInvalidated() {

        }

        @Override
        public void countUpdated() {
            // A positive total shows the list; zero shows the empty-cart message, whose retry
            // refreshes the dataset and switches to the loading view.
            if (mAbstractSyncManager.getTotalCount() > 0) {
                showView(VIEW_MODES.CONTENT_VIEW);
            } else {
                showMessage(getString(R.string.empty_try_cart), R.drawable.sad_cloud, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mAbstractSyncManager.refreshDataset();
                        showView(VIEW_MODES.LOADING_VIEW);
                    }
                }, R.drawable.ic_menu_retry);
            }
        }

        @Override
        public void onDatasetChanged(IDataResponseListener.DataResponseMode crudResponseMode) {
            // Callbacks can arrive before onViewCreated builds mAdapter or after the view is
            // destroyed; refreshView would dereference mAdapter in those states.
            if (getView() == null || mAdapter == null) {
                return;
            }
            refreshView();
            if (crudResponseMode == IDataResponseListener.DataResponseMode.API_RESPONSE_MODE_CACHE) {
                showOfflineSnackWithMessage(getResources().getString(R.string.snack_bar_message));
            }
        }

        @Override
        public void onDataUpdateError(ApiException exp) {
            if (getView() != null && mAdapter != null) {
                refreshView();
            }

            // The handled flag lives on the sync manager and is set before calling
            // onAuthenticationFailure, so later auth failures skip the handler while it stays set.
            if (isValidAuthenticationFailure(exp) && !mAbstractSyncManager.isLastUnAuthErrorHandled()) {
                mAbstractSyncManager.setLastUnAuthErrorHandled(true);
                onAuthenticationFailure();
            }
        }

        @Override
        public void onItemAddedSuccessfully(String s, int i) {

        }

        @Override
        public void onItemAddFailure(ApiException e, String s) {

        }

        @Override
        public void onQtyUpdateSuccessful(String s, int i) {

        }

        @Override
        public void onItemDeleteSuccess(ArrayList<Integer> arrayList) {
            // Cleared before dismissDialog because that method will not dismiss while an operation
            // is marked in progress.
            mIsOperationInProgress = false;
            dismissDialog();
            refreshView();
            // refreshView only notifies the adapter when the dataset is non-empty; this call makes
            // the list drop its rows when the last item was removed.
            mAdapter.notifyDataSetChanged();
        }

        @Override
        public void onQtyUpdateError(ApiException e, String s, int i) {

        }

        @Override
        public void onItemDeleteFailure(ApiException e, ArrayList<Integer> arrayList) {
            // On failure the dialog closes but the list is not refreshed.
            mIsOperationInProgress = false;
            dismissDialog();
            if (isValidAuthenticationFailure(e) && ! mAbstractSyncManager.isLastUnAuthErrorHandled()) {
                mAbstractSyncManager.setLastUnAuthErrorHandled(true);
                onAuthenticationFailure();
            }
        }
    };

    private static final String MY_TRY_CART_TITLE = "My Try Cart";


    /**
     * Holds no copy of the data: item count and binding read the sync manager's display dataset
     * directly, so changes show after the next notify.
     */
    private class TryCartAdapter extends RecyclerEndlessAdapter {


        public TryCartAdapter(IRecyclerViewEventListener recyclerListener, Context context) {
            super(recyclerListener, context);

        }

        @Override
        protected RecyclerView.ViewHolder getContentViewHolder(ViewGroup viewGroup, int viewType) {
            // Only view type 1 gets a try-cart row; this method returns null for any other type.
            if (viewType == 1) {
                return new TryCartItemViewHolder(LayoutInflater.from(getCurrentActivity()).
                        inflate(R.layout.try_cart_item, viewGroup, false));
            } else {
                return null;
            }
        }

        @Override
        protected void bindContentViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final TryCartItemViewHolder viewHolder = (TryCartItemViewHolder) holder;
            final CatalogItem catalogItem = (CatalogItem) mAbstractSyncManager.getDisplayDataset().get(position);
            viewHolder.initialiseView(position, catalogItem);
            // The click captures the position bound here and is forwarded only when the base
            // adapter's callback listener is set.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mCallbackListener != null) {
                        mCallbackListener.onItemClick(position);
                    }

                }
            });
        }

        @Override
        public int getItemCount() {
            // An empty dataset yields no rows at all, not even the extra row; otherwise one extra
            // row is added when more can load. For example, 5 items with canLoadMore true gives 6,
            // with false gives 5.
            int size = mAbstractSyncManager.getDisplayDataset().size();
            if (size == 0) {
                return 0;
            } else {
                return canLoadMore ? size + 1 : size;
            }
        }

        private class TryCartItemViewHolder extends RecyclerView.ViewHolder {

            private final ImageView itemImageView;
            private final TextView itemNameTextView;
            private final TextView itemSellingPriceTextView;
            private final TextView itemOriginalPriceTextView;
            private final TextView itemStockPolicy;
            private final ImageView itemRemoveImageView;
            private final TextView itemTryNowTextView;

            public TryCartItemViewHolder(View view) {
                super(view);
                itemImageView = (ImageView) view.findViewById(R.id.wish_product_image);
                itemNameTextView = (TextView) view.findViewById(R.id.wish_product_name);
                itemSellingPriceTextView = (TextView) view.findViewById(R.id.wish_selling_price);
                itemOriginalPriceTextView = (TextView) view.findViewById(R.id.wish_prod_original_price);
                itemStockPolicy = (TextView) view.findViewById(R.id.wish_avaliable_text);
                itemRemoveImageView  = (ImageView) view.findViewById(R.id.remove_from_wishlist);
                itemTryNowTextView = (TextView) view.findViewById(R.id.try_cart_try_now_text);

            }

            public void initialiseView(final int position, final CatalogItem catalogItem) {
                // Online mode loads through the default Picasso instance; any other mode uses the
                // Picasso instance ImageDownLoader keeps for product images, with the same
                // placeholder.
                if (JFUICommonLibManager.getInstance().getAppWorkingMode() == AppWorkingMode.AppWorkingModeOnline) {
                    Picasso.with(getCurrentActivity())
                            .load(catalogItem.getThumbnail().getMediumImageUrlString())
                            .fit()
                            .placeholder(R.drawable.catalog_default_icon)
                            .into(itemImageView);
                } else {
                    ImageDownLoader.getInstance().getPicassoForCacheType(PicassoCacheType.PRODUCT_IMAGES).load(catalogItem.getThumbnail().getMediumImageUrlString())
                            .fit()
                            .placeholder(R.drawable.catalog_default_icon)
                            .into(itemImageView);
                }

                itemNameTextView.setTextColor(JewelfieThemeManager.getManager().getPrimaryColor());
                itemTryNowTextView.setTextColor(JewelfieThemeManager.getManager().getPrimaryColor());

                itemNameTextView.setText(catalogItem.getCatalogItemName());

                // Both price views are made visible first so a recycled row that hid them shows
                // them again; with no discount only the original price is hidden again.
                if (catalogItem.isShowPriceEnable()) {
                    itemSellingPriceTextView.setVisibility(View.VISIBLE);
                    itemOriginalPriceTextView.setVisibility(View.VISIBLE);

                    itemSellingPriceTextView.setText(CommonUtil.getCurrencyFormattedPrice(catalogItem.getCatalogItemSellingPrice()) + "/-");
                    if (catalogItem.isDiscountAvailable()) {
                        itemOriginalPriceTextView.setText(CommonUtil.getCurrencyFormattedPrice(catalogItem.getCatalogItemOriginalPrice()));
                        itemOriginalPriceTextView.
                                setPaintFlags(itemOriginalPriceTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    } else {
                        itemOriginalPriceTextView.setVisibility(View.GONE);
                    }
                } else {
                    itemSellingPriceTextView.setVisibility(View.GONE);
                    itemOriginalPriceTextView.setVisibility(View.GONE);
                }

                itemStockPolicy.setText(catalogItem.getInventoryPolicy().getStringInventoryPolicy());
                // In-stock and made-to-order text is green, out-of-stock red; other policies set
                // no color.
                if ( catalogItem.getInventoryPolicy() == InventoryPolicy.InStock) {
                    itemStockPolicy.setTextColor(mContext.getResources().getColor(android.R.color.holo_green_light));
                }else if ( catalogItem.getInventoryPolicy() == InventoryPolicy.OutOfStock) {
                    itemStockPolicy.setTextColor(mContext.getResources().getColor(android.R.color.holo_red_light));
                }else if ( catalogItem.getInventoryPolicy() == InventoryPolicy.MadeToOrder) {
                    itemStockPolicy.setTextColor(mContext.getResources().getColor(android.R.color.holo_green_light));
                }

                // Removal sends a one-element index list holding the bound position to the
                // try-cart sync manager, fetched by the same key as mAbstractSyncManager. A true
                // result means the request started: mark the operation and show the dialog.
                // Otherwise a toast shows, but only if the fragment is still attached and visible.
                itemRemoveImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ArrayList<Integer> indexesList = new ArrayList<>();
                        indexesList.add(position);
                        if (JFUICommonLibManager.getInstance().getmListener().getSyncManager
                                (SyncManager.TRY_CART_SYNC_MANAGER).removeItem(indexesList)) {
                            mIsOperationInProgress = true;
                            showProgressDialog(getResources().getString(R.string.please_wait));
                        } else {
                            if (getCurrentActivity() != null && isVisible()) {
                                Toast.makeText(getCurrentActivity(), getResources().getString(R.string.try_after_sometime),
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });

                itemTryNowTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        launchTryOn(catalogItem);
                    }
                });
            }
        }
    }

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_my_try_cart, container);
    }

    /**
     * The saved flag is restored before listener registration so a removal pending across
     * recreation keeps its dialog open.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            mIsOperationInProgress = savedInstanceState.getBoolean(OPERATION_STATUS);
        }
        mAbstractSyncManager = JFUICommonLibManager.getInstance().getmListener().getSyncManager(SyncManager
                .TRY_CART_SYNC_MANAGER);
        mAbstractSyncManager.addListener(mDataListener);
    }

    /**
     * High priority here pairs with low priority in onPause. The dismiss call closes a leftover
     * progress dialog, which dismissDialog skipped while paused, unless a removal is still marked
     * in progress.
     */
    @Override
    public void onResume() {
        super.onResume();
        mAbstractSyncManager.setHighPriority();
        dismissDialog();
    }

    /**
     * Order matters: initRecyclerView creates mAdapter, and refreshView dereferences it, so
     * refreshView must run last.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_try_cart);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        // The swipe layout may be absent from the layout; setRefresh and the scroll listener also
        // null-check it.
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_light,
                    android.R.color.holo_green_light, android.R.color.holo_orange_light,
                    android.R.color.holo_red_light);
            mSwipeRefreshLayout.setEnabled(true);
            mSwipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
            mSwipeRefreshLayout.setOnRefreshListener(this);
        }
        mRecyclerView.addOnScrollListener(scrollListener);

        initRecyclerView(mRecyclerView);

        refreshView();
    }

    /**
     * Non-empty data always shows the list and sets the footer flags from the sync state. For
     * example, LOADING sets canLoadMore true, so 3 items become 4 rows. Empty data maps
     * LOAD_COMPLETE to the empty message, LOADING to the loading view, and LOAD_ERROR to an error
     * message. The swipe spinner is always stopped afterwards.
     */
    private void refreshView() {
        if(mAbstractSyncManager.getDisplayDataset() != null && mAbstractSyncManager.getDisplayDataset().size() > 0) {
            switch (mAbstractSyncManager.getCurSyncState()) {
                case LOAD_COMPLETE:
                    mAdapter.setCanLoadMore(false);
                    break;
                case LOADING:
                    mAdapter.setCanLoadMore(true);
                    break;
                case LOAD_ERROR:
                    // Only sets the error flag; canLoadMore keeps whatever value it had.
                    mAdapter.setErrorOccurred(true);
                    break;
            }
            showView(VIEW_MODES.CONTENT_VIEW);
            mAdapter.notifyDataSetChanged();
        } else {
            switch (mAbstractSyncManager.getCurSyncState()) {
                case LOAD_COMPLETE:
                    showMessage(getString(R.string.empty_try_cart), R.drawable.sad_cloud, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mAbstractSyncManager.refreshDataset();
                            showView(VIEW_MODES.LOADING_VIEW);
                        }
                    },R.drawable.ic_menu_retry);
                    break;
                case LOADING:
                    showView(VIEW_MODES.LOADING_VIEW);
                    break;
                case LOAD_ERROR:
                    // Unlike the empty-cart retry, this retry only refreshes and does not switch
                    // to the loading view.
                    showMessage(getString(R.string.error_loading_try_cart), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mAbstractSyncManager.refreshDataset();
                        }
                    });
                    break;
            }
        }
        setRefresh(false);
    }

    private void setRefresh(boolean isRefresh) {
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(isRefresh);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mAbstractSyncManager.setLowPriority();
    }

    /**
     * Persists only the in-progress flag; list data comes back from the sync manager.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(OPERATION_STATUS, mIsOperationInProgress);
    }

    @Override
    public void onDestroyView() {
        // Removed before super so the listener, which reads mSwipeRefreshLayout, is not left on a
        // recycler whose view is gone.
        mRecyclerView.removeOnScrollListener(scrollListener);
        super.onDestroyView();
    }

    @Override
    protected void cancelRunningTasks() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with addListener in onCreate so the shared manager stops calling back into a
        // destroyed fragment.
        mAbstractSyncManager.removeListener(mDataListener);
    }

    private void initRecyclerView(RecyclerView recyclerView) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getCurrentActivity(),
                LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        // The adapter gets the activity as context; its rows read that context for stock colors.
        mAdapter = new TryCartAdapter(mRecyclerListener, getCurrentActivity());
        recyclerView.setAdapter(mAdapter);
    }

    /**
     * The spinner started by the swipe is stopped by refreshView once the manager reports through
     * onDatasetChanged or onDataUpdateError.
     */
    @Override
    public void onRefresh() {
        mAbstractSyncManager.refreshDataset();
    }

    @Override
    public String getDrawerTitle() {
        return MY_TRY_CART_TITLE;
    }

    /**
     * The drawer uses the fixed try-cart title from getDrawerTitle, while this returns an empty
     * title.
     */
    @Override
    protected String getTitle() {
        return "";
    }

    /**
     * Removing any dialog with the same tag in the same transaction keeps one progress dialog at a
     * time. getActivity must be non-null here.
     */
    protected DialogFragment showProgressDialog(String message) {
        JewelfieDialogFragment progressDialog = JewelfieDialogFragment.newInstance(JewelfieDialogFragment.DIALOG_TYPE.PROGRESS_DIALOG, null, message, -1, false);
        progressDialog.setMessage(message);
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager()
                .beginTransaction();
        DialogFragment prev = (DialogFragment) getActivity().getSupportFragmentManager()
                .findFragmentByTag(PROGRESS_DIALOG);
        if (prev != null) {
            fragmentTransaction.remove(prev);
        }
        progressDialog.show(fragmentTransaction, PROGRESS_DIALOG);
        return progressDialog;
    }

    /**
     * Runs only while resumed, so a dialog missed here is closed by the call in onResume. An
     * IllegalStateException thrown during the lookup or the dismiss is swallowed.
     */
    private void dismissDialog() {
        if (isResumed()) {
            try {
                DialogFragment progressDialog = (DialogFragment) getActivity().getSupportFragmentManager().findFragmentByTag(PROGRESS_DIALOG);
                if (progressDialog != null && !mIsOperationInProgress) {
                    progressDialog.dismiss();
                }
            } catch (IllegalStateException exception) {
            }
        }
    }

    /**
     * Navigation hooks supplied by subclasses: row clicks lead to product details, the try-now
     * text to try-on.
     */
    public abstract void launchProductDetails(CatalogItem catalogItem);
    public abstract void launchTryOn(CatalogItem catalogItem);
    /**
     * Enables swipe-to-refresh only when the list is scrolled to its very top. With no children
     * the value is 0, so swipe is enabled. If the first visible child is adapter position 0, its
     * top is used, so a top of -30 disables swipe. Any other first child gives -1, which also
     * disables it.
     */
    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            int topRowVerticalPosition = (recyclerView == null || recyclerView.getChildCount() == 0) ?
                    0 : recyclerView.getChildAdapterPosition(recyclerView.getChildAt(0)) == 0 ? recyclerView.getChildAt(0).getTop() : -1;
            if (mSwipeRefreshLayout != null) {
                mSwipeRefreshLayout.setEnabled(topRowVerticalPosition >= 0);
            }
        }
    };
}
