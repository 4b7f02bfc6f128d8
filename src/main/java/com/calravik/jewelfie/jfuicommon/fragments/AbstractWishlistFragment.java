/*
 * Shows the user's wishlist as a scrolling list backed by the wishlist sync manager, which is
 * looked up through JFUICommonLibManager on each use. In onCreate a WishlistAdapter wraps the
 * manager's display dataset. onViewCreated registers mDataListener, sets up the RecyclerView and
 * calls refreshView. Every later change arrives through that listener, which picks the content,
 * loading, empty or error view from the dataset size and the manager's sync state. Each row can
 * open product details, remove the item or add it to the buy cart, the last through a per-click
 * listener on the cart sync manager. A progress dialog tagged PROGRESS_DIALOG covers pending
 * removals and cart adds, and subclasses supply navigation to the cart and to product details.
 */
package com.calravik.jewelfie.jfuicommon.fragments;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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

/**
 * My Wish List Fragment.
 *
 */
public abstract class AbstractWishlistFragment extends ScrollableUserProfileFragment
        implements IRecyclerViewEventListener {

    public static final String MY_WISHLIST_TITLE = "My Wish List";
    /**
     * Fragment-manager tag under which the progress dialog is shown and later looked up, so
     * showProgressDialog and dismissDialog always act on the same dialog.
     */
    private static final String PROGRESS_DIALOG = "wishlist_progress_dialog";
    private static final String MY_PROFILE_TITLE = "My Profile";
    /**
     * Bundle key used to carry mIsOperationInProgress from onSaveInstanceState back into onCreate.
     */
    private static final String ITEM_IN_PROGRESS = "Item in progress";
    private WishlistAdapter mAdapter;
    /**
     * Set to true when removeItem accepts a request, and cleared when the wishlist manager reports
     * that delete's success or failure, or when a cart add reports back. While it is true,
     * dismissDialog leaves the progress dialog open.
     */
    private boolean mIsOperationInProgress;
    /**
     * Cart listener registered by the most recent add-to-cart click. It is kept so it can be
     * removed before a new click replaces it, and again in onDestroy. This leaves at most one such
     * listener from this fragment on the cart manager.
     */
    private AbstractSyncManager.DataUpdateListener mCartListener;
    /**
     * Receives the wishlist sync events. It is registered in onViewCreated and removed in
     * onDestroy, so it calls into this fragment only between those two points.
     */
    private AbstractSyncManager.DataUpdateListener mDataListener = new AbstractSyncManager.DataUpdateListener() {

        @Override
        public void onDatasetChanged(IDataResponseListener.DataResponseMode dataResponseMode) {

            // A finished dataset load first ends any pull-to-refresh spinner, then the view is
            // rebuilt.
            if (isRefreshing()) {

                setRefresh(false);
            }
            // Stores the mode in the inherited field, refreshes the offline snack, then re-derives
            // the visible state from the updated dataset.
            AbstractWishlistFragment.this.dataResponseMode = dataResponseMode;
            configureForOfflineView();
            refreshView();
        }

        @Override
        public void countInvalidated() {

        }

        @Override
        public void onItemAddedSuccessfully(String msg, int position) {

        }

        @Override
        public void onItemAddFailure(ApiException e, String msg) {

            // Only the first authentication failure on the wishlist manager reaches
            // onAuthenticationFailure. The manager's handled flag is set before the call, so later
            // unauthenticated errors are skipped while that flag stays set. Other add failures are
            // ignored here.
            if (isValidAuthenticationFailure(e)
                    && !JFUICommonLibManager.getInstance().getmListener()
                    .getSyncManager(SyncManager.WISH_LIST_SYNC_MANAGER)
                    .isLastUnAuthErrorHandled()) {
                JFUICommonLibManager.getInstance().getmListener()
                        .getSyncManager(SyncManager.WISH_LIST_SYNC_MANAGER)
                        .setLastUnAuthErrorHandled(true);
                onAuthenticationFailure();
            }
        }

        @Override
        public void onDataUpdateError(ApiException e) {

            // An error also ends the load, so the refresh spinner is stopped before the error is
            // classified.
            if (isRefreshing()) {

                setRefresh(false);
            }

            // The same once-only authentication check as for add failures decides whether the
            // error becomes an authentication callback.
            if (isValidAuthenticationFailure(e)
                    && !JFUICommonLibManager.getInstance().getmListener()
                    .getSyncManager(SyncManager.WISH_LIST_SYNC_MANAGER)
                    .isLastUnAuthErrorHandled()) {
                JFUICommonLibManager.getInstance().getmListener()
                        .getSyncManager(SyncManager.WISH_LIST_SYNC_MANAGER)
                        .setLastUnAuthErrorHandled(true);
                onAuthenticationFailure();
            } else {

                // Errors that are not authentication failures rebuild the view from the manager's
                // current sync state, and that state chooses between the error message and the
                // list.
                refreshView();
            }
        }

        @Override
        public void onItemDeleteSuccess(ArrayList<Integer> positions) {

            // The flag is cleared before dismissDialog, which is what lets the dialog opened by
            // the remove click close. The adapter is notified so the removed row disappears, and
            // refreshView may then switch to the empty message.
            mIsOperationInProgress = false;
            mAdapter.notifyDataSetChanged();
            dismissDialog();
            refreshView();
        }

        @Override
        public void onItemDeleteFailure(ApiException e, ArrayList<Integer> positions) {

            // A failed delete also ends the operation and closes the dialog. A non-authentication
            // error appears as a toast with the exception message, shown only when the fragment
            // has an activity and is visible.
            mIsOperationInProgress = false;
            dismissDialog();
            if (isValidAuthenticationFailure(e)
                    && !JFUICommonLibManager.getInstance().getmListener()
                    .getSyncManager(SyncManager.WISH_LIST_SYNC_MANAGER)
                    .isLastUnAuthErrorHandled()) {
                JFUICommonLibManager.getInstance().getmListener()
                        .getSyncManager(SyncManager.WISH_LIST_SYNC_MANAGER)
                        .setLastUnAuthErrorHandled(true);
                onAuthenticationFailure();

            } else {
                if (getCurrentActivity() != null&&isVisible()) {
                    Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        public void countUpdated() {
            // Chooses between the list and the empty view from the manager's total count alone.
            // For example, a count of 3 gives CONTENT_VIEW and 0 gives EMPTY_VIEW.
            if (JFUICommonLibManager.getInstance().getmListener()
                    .getSyncManager(SyncManager.WISH_LIST_SYNC_MANAGER).getTotalCount() > 0) {
                showView(VIEW_MODES.CONTENT_VIEW);
            }else {
                showView(VIEW_MODES.EMPTY_VIEW);
            }
        }

        @Override
        public void onQtyUpdateSuccessful(String msg, int position) {

        }

        @Override
        public void onQtyUpdateError(ApiException e, String msg, int position) {

            // Quantity errors pass only through the shared authentication check; other quantity
            // failures are not shown to the user.
            if (isValidAuthenticationFailure(e)
                    && !JFUICommonLibManager.getInstance().getmListener()
                    .getSyncManager(SyncManager.WISH_LIST_SYNC_MANAGER)
                    .isLastUnAuthErrorHandled()) {
                JFUICommonLibManager.getInstance().getmListener()
                        .getSyncManager(SyncManager.WISH_LIST_SYNC_MANAGER)
                        .setLastUnAuthErrorHandled(true);
                onAuthenticationFailure();
            }
        }
    };
    /**
     * Saves the in-progress flag so that, after recreation, onResume's dismissDialog still leaves
     * the progress dialog open while a removal is pending.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
        outState.putBoolean(ITEM_IN_PROGRESS, mIsOperationInProgress);
    }

    @Override
    protected String getTitle() {
        return MY_WISHLIST_TITLE;
    }

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container) {

        return inflater.inflate(R.layout.wishlist_fragment, container, false);
    }

    @Override
    protected boolean shouldEnableUserSpaceScroll() {
        return false;
    }

    /**
     * Restores the in-progress flag before onResume can call dismissDialog. The adapter is built
     * only when mAdapter is null, so a retained instance keeps its adapter. Rows are read from the
     * list that getDisplayDataset returns at this point.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mIsOperationInProgress = savedInstanceState.getBoolean(ITEM_IN_PROGRESS);
        }

        if (mAdapter == null) {
            mAdapter = new WishlistAdapter(JFUICommonLibManager.getInstance().getmListener()
                    .getSyncManager(SyncManager.WISH_LIST_SYNC_MANAGER).getDisplayDataset());
        }
    }

    /**
     * Closes any leftover progress dialog unless an operation is still flagged, then raises the
     * wishlist manager to high priority while this screen is resumed.
     */
    @Override
    public void onResume() {

        super.onResume();
        dismissDialog();
        JFUICommonLibManager.getInstance().getmListener()
                .getSyncManager(SyncManager.WISH_LIST_SYNC_MANAGER)
                .setHighPriority();

    }

    /**
     * Mirrors onResume by lowering the wishlist manager's priority once the fragment stops.
     */
    @Override
    public void onStop() {

        super.onStop();
        JFUICommonLibManager.getInstance().getmListener()
                .getSyncManager(SyncManager.WISH_LIST_SYNC_MANAGER)
                .setLowPriority();

    }

    @Override
    public void resetState() {

        super.resetState();
    }

    /**
     * The offline snack is refreshed each time the fragment is about to show.
     * fragmentViewWillDisAppear hides it again.
     */
    @Override
    public void fragmentViewWillAppear() {

        super.fragmentViewWillAppear();
        configureForOfflineView();
    }

    @Override
    public void fragmentViewWillDisAppear() {

        super.fragmentViewWillDisAppear();
        super.hideSnackIfVisible();
    }

    /**
     * Delegates to the inherited showOfflineSnackWithMessage with the offline buy-cart text; the
     * decision on whether a snack actually appears is made there.
     */
    private void configureForOfflineView() {


        showOfflineSnackWithMessage(getString(R.string.offline_buy_cart));
    }

    /**
     * Enables pull-to-refresh. The gesture leads to onRefresh, which asks the manager for a fresh
     * dataset, and the result returns through mDataListener.
     */
    @Override
    protected boolean isRefreshPermissible() {
        return true;
    }

    @Override
    protected void cancelRunningTasks() {

    }

    /**
     * The listener is registered before the first refreshView, so changes that arrive after that
     * first render are not missed. initRecyclerView relies on mAdapter, which onCreate built
     * earlier in the lifecycle.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        JFUICommonLibManager.getInstance().getmListener()
                .getSyncManager(SyncManager.WISH_LIST_SYNC_MANAGER).addListener(mDataListener);
        initRecyclerView();
        refreshView();
    }

    /**
     * Rebuilds the screen from two facts: whether the manager's display dataset has rows, and its
     * current sync state. With rows, the state only adjusts the adapter's extra slot or error flag
     * before the list is shown. With no rows, the state picks the empty, loading or error screen.
     */
    private void refreshView() {
        final AbstractSyncManager syncManager =
                JFUICommonLibManager.getInstance().getmListener()
                        .getSyncManager(SyncManager.WISH_LIST_SYNC_MANAGER);
        if (syncManager.getDisplayDataset().size() > 0) {
            switch (JFUICommonLibManager.getInstance().getmListener()
                    .getSyncManager(SyncManager.WISH_LIST_SYNC_MANAGER).getCurSyncState()) {
                // Everything is loaded, so getItemCount drops its extra position: 8 rows give a
                // count of 8.
                case LOAD_COMPLETE:

                    mAdapter.setCanLoadMore(false);
                    break;
                // More rows are coming, so getItemCount reports one position beyond the data: 8
                // rows give 9.
                case LOADING:

                    mAdapter.setCanLoadMore(true);
                    break;
                // Only marks the adapter as errored; canLoadMore keeps whatever value it already
                // had.
                case LOAD_ERROR:

                    mAdapter.setErrorOccurred(true);
                    break;
            }
            showView(VIEW_MODES.CONTENT_VIEW);
            mAdapter.notifyDataSetChanged();
        } else {
            switch (syncManager.getCurSyncState()) {
                // An empty, completed load shows the empty-wishlist message. Its retry action
                // restarts the load and switches to the loading view at once.
                case LOAD_COMPLETE: {

                    showMessage(getString(R.string.empty_wishlist), R.drawable.sad_cloud,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    syncManager.refreshDataset();
                                    showView(VIEW_MODES.LOADING_VIEW);
                                }
                            }, R.drawable.ic_menu_retry);
                }
                break;
                case LOADING: {
                    showView(VIEW_MODES.LOADING_VIEW);
                }
                break;
                // The error retry restarts the load but leaves the error screen in place until the
                // next dataset callback replaces it.
                case LOAD_ERROR: {

                    showMessage(getString(R.string.error_load_wishlist), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            syncManager.refreshDataset();
                        }
                    });
                }
                break;
            }
        }
    }

    /**
     * Each time the view is recreated, the new RecyclerView is attached to the same adapter
     * instance built in onCreate.
     */
    private void initRecyclerView() {

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onItemClick(int position) {

    }

    @Override
    public void loadMore() {

    }

    /**
     * Row taps route here, and the subclass decides how product details open.
     */
    private void showProductDetails(CatalogItem item) {

        launchProductDetails(item);
    }

    /**
     * Pull-to-refresh only asks the manager to reload; the spinner is stopped later in
     * onDatasetChanged or onDataUpdateError.
     */
    @Override
    public void onRefresh() {

        JFUICommonLibManager.getInstance().getmListener()
                .getSyncManager(SyncManager.WISH_LIST_SYNC_MANAGER).refreshDataset();
    }

    /**
     * Called when add-to-cart is tapped on an item the cart already contains.
     */
    public abstract void launchBuyCartFragment();

    /**
     * Subclasses may return false to hide the add-to-cart button on every row.
     */
    protected boolean shouldShowBuyCart() {

        return true;
    }

    public abstract void launchProductDetails(CatalogItem catalogItem);

    /**
     * Adapter over the wishlist rows. The base receives this fragment, which implements
     * IRecyclerViewEventListener, together with the current activity.
     */
    private class WishlistAdapter extends RecyclerEndlessAdapter {
        /**
         * Rows are read by position from this list. A null list makes getItemCount return 0.
         */
        private ArrayList<CatalogItem> mAdapterDataset;

        public WishlistAdapter(ArrayList<CatalogItem> mAdapterDataset) {
            super(AbstractWishlistFragment.this, getActivity());
            this.mAdapterDataset = mAdapterDataset;
        }

        @Override
        public RecyclerView.ViewHolder getContentViewHolder(ViewGroup parent, int viewType) {

            WishListItemHolder holder = null;
            // Builds a wishlist row only for view type 1; for any other type it returns null.
            if (viewType == 1) {
                View view =
                        getLayoutInflater().inflate(R.layout.wishlist_item_design, parent, false);
                holder = new WishListItemHolder(view);
            }
            return holder;
        }

        @Override
        public void bindContentViewHolder(RecyclerView.ViewHolder holder, int listPosition) {

            // Only WishListItemHolder instances are bound here; any other holder is left
            // untouched.
            if (WishListItemHolder.class.isAssignableFrom(holder.getClass())) {
                WishListItemHolder h = (WishListItemHolder) holder;
                h.configureView(listPosition);
            }
        }

        @Override
        public int getItemCount() {
            // canLoadMore belongs to the base and is set by refreshView. When it is true, one
            // position past the data is added, so 5 items give 6.
            return (mAdapterDataset == null ? 0
                    : (canLoadMore ? mAdapterDataset.size() + 1 : mAdapterDataset.size()));
        }

        /**
         * Holds one row's views. They are looked up once in the constructor and reused each time
         * configureView rebinds the holder to another position.
         */
        private class WishListItemHolder extends RecyclerView.ViewHolder {
            private LinearLayout mOuterLayout;
            private TextView mAvailabilityTextView;
            private ImageView mProductImage;
            private TextView mProductName;
            private TextView mProductSellingPrice;
            private TextView mProductOriginalPrice;
            private RatingBar mRatingBar;
            private ImageView mRemoveFromWishList;
            private TextView mAddToCart;

            public WishListItemHolder(View itemView) {
                super(itemView);

                mOuterLayout = (LinearLayout) itemView.findViewById(R.id.outter_layout);
                mAvailabilityTextView = (TextView) itemView.findViewById(R.id.wish_avaliable_text);
                mProductImage = (ImageView) itemView.findViewById(R.id.wish_product_image);
                mProductName = (TextView) itemView.findViewById(R.id.wish_product_name);
                // The name colour comes from the theme manager once per holder, not on every bind.
                mProductName.setTextColor(JewelfieThemeManager.getManager().getPrimaryColor());
                mProductSellingPrice = (TextView) itemView.findViewById(R.id.wish_selling_price);
                mProductOriginalPrice = (TextView) itemView.findViewById(R.id.wish_prod_original_price);
                mRemoveFromWishList = (ImageView) itemView.findViewById(R.id.remove_from_wishlist);
                mAddToCart = (TextView) itemView.findViewById(R.id.add_to_buy_cart);
            }

            /**
             * Fills the row for listPosition. Every click listener is set again on each bind, so a
             * recycled holder does not act on its previous item.
             */
            public void configureView(int listPosition) {

                final CatalogItem item =
                        (CatalogItem) mAdapterDataset.get(listPosition);

                // This is the position at bind time, captured for the remove click; it is not read
                // again when the click happens.
                final int position = listPosition;

                // In online mode thumbnails load through the default Picasso instance. In any
                // other mode the Picasso instance tied to the product-image cache type is used.
                // Both paths fit the image to the view and show the default icon until it loads.
                if (JFUICommonLibManager.getInstance().getAppWorkingMode()
                        == AppWorkingMode.AppWorkingModeOnline) {
                    Picasso.with(getActivity()).load(item.getThumbnail().getMediumImageUrlString())
                            .fit().placeholder(R.drawable.catalog_default_icon).into(mProductImage);
                } else {
                    ImageDownLoader.getInstance().getPicassoForCacheType(PicassoCacheType.PRODUCT_IMAGES)
                            .load(item.getThumbnail().getMediumImageUrlString()).fit()
                            .placeholder(R.drawable.catalog_default_icon).into(mProductImage);
                }
                mProductName.setText(item.getCatalogItemName());
                // Both price views are made visible first, because a recycled holder may have
                // hidden them for an item with prices switched off.
                if (item.isShowPriceEnable()) {
                    mProductSellingPrice.setVisibility(View.VISIBLE);
                    mProductOriginalPrice.setVisibility(View.VISIBLE);
                    mProductSellingPrice
                            .setText(CommonUtil.getCurrencyFormattedPrice(item.getCatalogItemSellingPrice()) + "/-");
                    // With a discount, the original price appears struck through beside the
                    // selling price; without one, that view is hidden.
                    if (item.isDiscountAvailable()) {
                        mProductOriginalPrice.setText(
                                CommonUtil.getCurrencyFormattedPrice(item.getCatalogItemOriginalPrice()));
                        mProductOriginalPrice
                                .setPaintFlags(
                                        mProductOriginalPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    } else
                        mProductOriginalPrice.setVisibility(View.GONE);
                } else {

                    mProductSellingPrice.setVisibility(View.GONE);
                    mProductOriginalPrice.setVisibility(View.GONE);
                }

                // InStock and MadeToOrder are shown in green and OutOfStock in red. Any other
                // policy keeps the colour the view already had.
                mAvailabilityTextView.setText(item.getInventoryPolicy().getStringInventoryPolicy());
                if (item.getInventoryPolicy() == InventoryPolicy.InStock) {
                    mAvailabilityTextView.setTextColor(
                            mContext.getResources().getColor(android.R.color.holo_green_light));
                } else if (item.getInventoryPolicy() == InventoryPolicy.OutOfStock) {
                    mAvailabilityTextView.setTextColor(
                            mContext.getResources().getColor(android.R.color.holo_red_light));
                } else if (item.getInventoryPolicy() == InventoryPolicy.MadeToOrder) {
                    mAvailabilityTextView.setTextColor(
                            mContext.getResources().getColor(android.R.color.holo_green_light));
                }
                mRatingBar.setRating(item.getReviewedCount() == 0 ? 0f
                        : (float) (item.getRatingCount() / item.getReviewedCount()));
                // Tapping anywhere on the row opens product details for this item.
                mOuterLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showProductDetails(item);
                    }
                });
                // Asks the wishlist manager to remove the single index captured at bind. A true
                // result means the request was accepted: the in-progress flag is set and the
                // progress dialog shown, and onItemDeleteSuccess or onItemDeleteFailure later
                // clears both. A false result only shows a try-later toast, and only when the
                // fragment is attached and visible.
                mRemoveFromWishList.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ArrayList<Integer> itemsToRemove = new ArrayList<>();
                        itemsToRemove.add(position);
                        boolean response =
                                JFUICommonLibManager.getInstance()
                                        .getmListener()
                                        .getSyncManager(SyncManager.WISH_LIST_SYNC_MANAGER)
                                        .removeItem(itemsToRemove);

                        if (response) {
                            mIsOperationInProgress = true;
                            showProgressDialog(getResources().getString(R.string.please_wait));
                        } else {
                            if (getCurrentActivity() != null&&isVisible()) {
                                Toast.makeText(getCurrentActivity(),
                                        getResources().getString(R.string.try_after_sometime),
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });

                // The button is shown unless the subclass disables it, and even then out-of-stock
                // items get no add-to-cart button.
                if (shouldShowBuyCart()) {

                    mAddToCart.setVisibility(View.VISIBLE);
                    if (item.getInventoryPolicy() == InventoryPolicy.OutOfStock) {

                        mAddToCart.setVisibility(View.GONE);
                    } else {

                        mAddToCart.setVisibility(View.VISIBLE);
                        mAddToCart.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // Any listener left by an earlier click is removed before the new
                                // one is added. As a result, each cart event is handled once by
                                // this fragment rather than once per earlier click.
                                if (mCartListener != null) {
                                    JFUICommonLibManager.getInstance().getmListener()
                                            .getSyncManager(SyncManager.BUY_CART_SYNC_MANAGER)
                                            .removeListener(mCartListener);
                                }
                                JFUICommonLibManager.getInstance().getmListener()
                                        .getSyncManager(SyncManager.BUY_CART_SYNC_MANAGER)
                                        .addListener(mCartListener = new AbstractSyncManager.DataUpdateListener() {
                                            @Override
                                            public void onDatasetChanged(IDataResponseListener.DataResponseMode dataResponseMode) {

                                            }

                                            @Override
                                            public void countInvalidated() {

                                            }

                                            @Override
                                            public void onDataUpdateError(ApiException e) {

                                                // Same once-only authentication check as the
                                                // wishlist listener, but against the cart manager's
                                                // handled flag.
                                                if (isValidAuthenticationFailure(e)
                                                        && !JFUICommonLibManager.getInstance()
                                                        .getmListener()
                                                        .getSyncManager(
                                                                SyncManager.BUY_CART_SYNC_MANAGER)
                                                        .isLastUnAuthErrorHandled()) {
                                                    JFUICommonLibManager.getInstance().getmListener()
                                                            .getSyncManager(
                                                                    SyncManager.BUY_CART_SYNC_MANAGER)
                                                            .setLastUnAuthErrorHandled(true);
                                                    onAuthenticationFailure();
                                                }
                                            }

                                            @Override
                                            public void onItemDeleteSuccess(
                                                    ArrayList<Integer> positions) {

                                            }

                                            @Override
                                            public void onItemDeleteFailure(ApiException e,
                                                                            ArrayList<Integer> positions) {

                                                if (isValidAuthenticationFailure(e)
                                                        && !JFUICommonLibManager.getInstance()
                                                        .getmListener()
                                                        .getSyncManager(
                                                                SyncManager.BUY_CART_SYNC_MANAGER)
                                                        .isLastUnAuthErrorHandled()) {
                                                    JFUICommonLibManager.getInstance().getmListener()
                                                            .getSyncManager(
                                                                    SyncManager.BUY_CART_SYNC_MANAGER)
                                                            .setLastUnAuthErrorHandled(true);
                                                    onAuthenticationFailure();
                                                }
                                            }

                                            @Override
                                            public void countUpdated() {

                                            }

                                            // A successful cart add clears the flag and closes the
                                            // progress dialog, then confirms with a toast if the
                                            // fragment is visible.
                                            @Override
                                            public void onItemAddedSuccessfully(String msg, int position) {


                                                mIsOperationInProgress = false;
                                                dismissDialog();

                                                if (getCurrentActivity() != null&&isVisible()) {
                                                    Toast.makeText(getCurrentActivity(),
                                                            getString(R.string.add_success_cart),
                                                            Toast.LENGTH_SHORT).show();
                                                }
                                            }

                                            @Override
                                            public void onQtyUpdateSuccessful(String msg,
                                                                              int position) {

                                            }

                                            @Override
                                            public void onQtyUpdateError(ApiException e, String msg,
                                                                         int position) {

                                                if (isValidAuthenticationFailure(e)
                                                        && !JFUICommonLibManager.getInstance()
                                                        .getmListener()
                                                        .getSyncManager(
                                                                SyncManager.BUY_CART_SYNC_MANAGER)
                                                        .isLastUnAuthErrorHandled()) {
                                                    JFUICommonLibManager.getInstance().getmListener()
                                                            .getSyncManager(
                                                                    SyncManager.BUY_CART_SYNC_MANAGER)
                                                            .setLastUnAuthErrorHandled(true);
                                                    onAuthenticationFailure();
                                                }
                                            }

                                            // A failed add also closes the dialog. Failures that
                                            // are not authentication errors show the failure text
                                            // joined with the message CommonUtil maps from the
                                            // HTTP status code.
                                            @Override
                                            public void onItemAddFailure(ApiException e, String msg) {

                                                mIsOperationInProgress = false;
                                                dismissDialog();
                                                if (isValidAuthenticationFailure(e)
                                                        && !JFUICommonLibManager.getInstance()
                                                        .getmListener()
                                                        .getSyncManager(
                                                                SyncManager.BUY_CART_SYNC_MANAGER)
                                                        .isLastUnAuthErrorHandled()) {
                                                    JFUICommonLibManager.getInstance().getmListener()
                                                            .getSyncManager(
                                                                    SyncManager.BUY_CART_SYNC_MANAGER)
                                                            .setLastUnAuthErrorHandled(true);
                                                    onAuthenticationFailure();
                                                }else{
                                                    if (getCurrentActivity() != null&&isVisible()) {
                                                        Toast.makeText(getActivity(), getString(R.string.failed_add_cart)+
                                                                CommonUtil.getErrorMessage(e.getHttpStatusCode()), Toast.LENGTH_SHORT).show();
                                                    }
                                                }
                                            }
                                        });

                                // An item that contains already finds in the cart's display
                                // dataset is not added again; the subclass opens the cart instead.
                                // The listener registered just above stays in place either way.
                                if (JFUICommonLibManager.getInstance().getmListener()
                                        .getSyncManager(SyncManager.BUY_CART_SYNC_MANAGER)
                                        .getDisplayDataset().contains(item)) {
                                    launchBuyCartFragment();
                                } else {
                                    // A true result shows the progress dialog, which
                                    // onItemAddedSuccessfully or onItemAddFailure later closes.
                                    // The in-progress flag is not set for adds.
                                    boolean response = JFUICommonLibManager.getInstance()
                                            .getmListener()
                                            .getSyncManager(SyncManager.BUY_CART_SYNC_MANAGER)
                                            .addItem(item.getCatalogItemId());

                                    if (response) {
                                        showProgressDialog(getResources().getString(R.string.please_wait));
                                    } else {
                                        if (getCurrentActivity() != null&&isVisible()) {
                                            Toast.makeText(getCurrentActivity(),
                                                    getResources()
                                                            .getString(R.string.try_after_sometime), Toast.LENGTH_SHORT)
                                                    .show();
                                        }
                                    }
                                }
                            }
                        });
                    }
                } else {
                    mAddToCart.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Shows the progress dialog in a single transaction that also removes any dialog already
     * registered under PROGRESS_DIALOG, so at most one stays under that tag. It needs a non-null
     * current activity and returns the new dialog to the caller.
     */
    protected DialogFragment showProgressDialog(String message) {

        final JewelfieDialogFragment f =
                JewelfieDialogFragment.newInstance(JewelfieDialogFragment.DIALOG_TYPE.PROGRESS_DIALOG,
                        null, message, -1, false);
        f.setMessage(message);
        FragmentTransaction ft =
                getCurrentActivity().getSupportFragmentManager().beginTransaction();
        final DialogFragment previousFragment =
                (DialogFragment) getCurrentActivity().getSupportFragmentManager()
                        .findFragmentByTag(PROGRESS_DIALOG);
        if (previousFragment != null) {
            ft.remove(previousFragment);
        }
        f.show(ft, PROGRESS_DIALOG);
        return f;
    }

    /**
     * Closes the progress dialog only while the fragment is resumed and no operation is flagged as
     * in progress. When the fragment is paused, the call does nothing, and onResume calls it
     * again. Any exception from the lookup or the dismiss is swallowed.
     */
    private void dismissDialog() {

        if (isResumed()) {
            try {
                final DialogFragment f = (DialogFragment) getCurrentActivity()
                        .getSupportFragmentManager().findFragmentByTag(PROGRESS_DIALOG);
                if (f != null && !mIsOperationInProgress) {
                    f.dismiss();
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Unregisters both listeners so the sync managers stop calling into this fragment.
     * mCartListener is set to null so the null check used by the add-to-cart click stays accurate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        JFUICommonLibManager.getInstance().getmListener()
                .getSyncManager(SyncManager.WISH_LIST_SYNC_MANAGER).
                removeListener(mDataListener);
        if (mCartListener != null) {
            JFUICommonLibManager.getInstance().getmListener()
                    .getSyncManager(SyncManager.BUY_CART_SYNC_MANAGER)
                    .removeListener(mCartListener);
            mCartListener = null;
        }

    }

    @Override
    public String getDrawerTitle() {

        return "invalid drawer item";
    }
}
