/*
 * Shows the user's wish list in a vertical RecyclerView fed by the wish-list sync manager's
 * display dataset, and lets the user open an item's details, remove it, or add it to the buy cart.
 * The fragment registers itself on the wish-list sync manager in onViewCreated and unregisters in
 * onDestroy. Its dataset and error callbacks end in refreshView, which chooses between content,
 * loading and message views from the dataset size and the manager's sync state. Remove and
 * add-to-cart taps start a request and show a tagged progress dialog, which the matching success
 * or failure callback dismisses; authentication failures reach onAuthenticationFailure once per
 * manager, guarded by that manager's handled flag.
 */
package com.calravik.jewelfie.ui.fragments;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calravik.jewelfie.R;
import com.calravik.jewelfie.core.UserDataManager;
import com.calravik.jewelfie.database.databasemodels.TenantDao;
import com.calravik.jewelfie.jfnetworklib.SyncManagers.AbstractSyncManager;
import com.calravik.jewelfie.jfnetworklib.SyncManagers.WishlistSyncManager;
import com.calravik.jewelfie.jfnetworklib.apiresponsehandler.IDataResponseListener;
import com.calravik.jewelfie.jfnetworklib.exception.ApiException;
import com.calravik.jewelfie.jfnetworklib.model.CatalogItem;
import com.calravik.jewelfie.jfnetworklib.model.InventoryPolicy;
import com.calravik.jewelfie.jfnetworklib.model.Tenant;
import com.calravik.jewelfie.jfuicommon.adapters.IRecyclerViewEventListener;
import com.calravik.jewelfie.jfuicommon.adapters.RecyclerEndlessAdapter;
import com.calravik.jewelfie.jfuicommon.fragments.JewelfieDialogFragment;
import com.calravik.jewelfie.jfuicommon.fragments.ScrollableUserProfileFragment;
import com.calravik.jewelfie.jfuicommon.utils.CommonUtil;
import com.calravik.jewelfie.jfuicommon.utils.SyncManager;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class MyWishlistFragment extends ScrollableUserProfileFragment implements IRecyclerViewEventListener, AbstractSyncManager.DataUpdateListener {

    public static final String MY_WISHLIST_TITLE = "My Wish List";
    /**
     * Bundle key under which onSaveInstanceState stores mIsOperationInProgress and onCreate reads
     * it back.
     */
    private static final String ITEM_IN_PROGRESS = "Item in progress";
    private static final String MY_PROFILE_TITLE = "My Profile";

    /**
     * Fragment tag shared by showProgressDialog, which replaces any earlier dialog carrying it,
     * and dismissDialog, which looks the dialog up by it.
     */
    private static final String PROGRESS_DIALOG = "wishlist_progress_dialog";

    /**
     * Built once per fragment instance in onCreate over the wish-list manager's display dataset;
     * refreshView drives its footer state and redraws.
     */
    private WishlistAdapter mAdapter;
    /**
     * True from a remove tap the manager accepted until a delete callback arrives; while set,
     * dismissDialog leaves the progress dialog open.
     */
    private boolean mIsOperationInProgress;
    /**
     * Assigned in onViewCreated rather than onCreate, so onResume, onStop, refreshView and the
     * callbacks that use it rely on the view having been created.
     */
    private WishlistSyncManager mWishlistSyncManager;
    /**
     * Buy-cart listener added by the latest add-to-cart tap; only one is kept at a time and
     * onDestroy removes it.
     */
    private AbstractSyncManager.DataUpdateListener mBuyCartListener;
    /**
     * The tenant is read once, when the fragment instance is constructed; its e-commerce flag
     * decides whether rows show an add-to-cart button.
     */
    TenantDao tenantDao = new TenantDao();
    Tenant mTenant = tenantDao.getTenant();

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the flag lets a recreated fragment keep the progress dialog up until a delete
        // callback clears it.
        outState.putBoolean(ITEM_IN_PROGRESS,mIsOperationInProgress);
    }

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup parent) {
        // attachToRoot is false, so the inflated layout root is returned and not yet added to
        // parent.
        return inflater.inflate(R.layout.wishlist_fragment,parent,false);
    }

    @Override
    public void onDatasetChanged(IDataResponseListener.DataResponseMode dataResponseMode) {
        if(isRefreshing()) {
            setRefresh(false);
        }
        configureForOfflineView();
        refreshView();
    }

    @Override
    public void countUpdated() {

        if(mWishlistSyncManager.getTotalCount() > 0) {
            showView(VIEW_MODES.CONTENT_VIEW);
        } else {
            showMessage("It seems your Wish list is empty.", R.drawable.sad_cloud, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mWishlistSyncManager.refreshDataset();
                    refreshView();
                }
            }, R.drawable.ic_menu_retry);
        }


    }

    @Override
    public void countInvalidated() {

    }

    @Override
    protected String getTitle() {
        return "";
    }
    @Override
    protected boolean shouldEnableUserSpaceScroll() {
        return false;
    }

    @Override
    protected boolean isRefreshPermissible() {
        return true;
    }

    @Override
    protected void cancelRunningTasks() {

    }

    @Override
    public void onDataUpdateError(ApiException e) {

        if(isRefreshing()) {
            setRefresh(false);
        }

        // Only the first authentication failure since the manager's handled flag was cleared
        // reaches onAuthenticationFailure; setting the flag stops later failures repeating it, and
        // they fall to refreshView instead.
        if(isValidAuthenticationFailure(e)
                && !mWishlistSyncManager.isLastUnAuthErrorHandled() ) {
            mWishlistSyncManager.setLastUnAuthErrorHandled(true);
            onAuthenticationFailure();

        } else {
            // refreshView picks the view from the manager's state, so an empty list in LOAD_ERROR
            // shows the error message with its retry.
            refreshView();
        }
    }

    @Override
    public void onItemDeleteSuccess(ArrayList<Integer> positions) {
        // The flag must be cleared before dismissDialog, which otherwise keeps the progress dialog
        // open.
        mIsOperationInProgress = false;
        mAdapter.notifyDataSetChanged();
        dismissDialog();
        refreshView();


    }

    @Override
    public void onItemDeleteFailure(ApiException e, ArrayList<Integer> positions) {
        // Cleared before dismissDialog for the same reason as on success, so a failed remove still
        // closes the dialog.
        mIsOperationInProgress = false;
        dismissDialog();
        if(isValidAuthenticationFailure(e)
                && !mWishlistSyncManager.isLastUnAuthErrorHandled() ) {
            mWishlistSyncManager.setLastUnAuthErrorHandled(true);
            onAuthenticationFailure();

        } else  if(getCurrentActivity()!=null && isVisible()) {
            Toast.makeText(getActivity(),e.getMessage(),Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onItemAddedSuccessfully(String itemId, int qty) {

    }

    @Override
    public void onItemAddFailure(ApiException e, String itemId) {
        if(isValidAuthenticationFailure(e)
                && !mWishlistSyncManager.isLastUnAuthErrorHandled() ) {
            mWishlistSyncManager.setLastUnAuthErrorHandled(true);
            onAuthenticationFailure();

        }

}

    @Override
    public void onQtyUpdateSuccessful(String itemId, int qty) {

    }

    @Override
    public void onQtyUpdateError(ApiException e, String itemId, int qty) {
        if(isValidAuthenticationFailure(e)
                && !mWishlistSyncManager.isLastUnAuthErrorHandled() ) {
            mWishlistSyncManager.setLastUnAuthErrorHandled(true);
            onAuthenticationFailure();

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(savedInstanceState != null) {
            mIsOperationInProgress = savedInstanceState.getBoolean(ITEM_IN_PROGRESS,false);
        }
        if(mAdapter == null) {
            mAdapter = new WishlistAdapter(UserDataManager.getInstance().getSyncManager(SyncManager.WISH_LIST_SYNC_MANAGER).getDisplayDataset());
        }

    }

    @Override
    public void onItemClick(int position) {

    }

    @Override
    public void loadMore() {
    }

    @Override
    public void onResume() {
        super.onResume();
        dismissDialog();
        // Priority is raised while resumed and lowered again in onStop.
        mWishlistSyncManager.setHighPriority();
    }

    @Override
    public void onStop() {
        super.onStop();
        mWishlistSyncManager.setLowPriority();
    }

    @Override
    public String getDrawerTitle() {
        return "invalid drawer item";
    }

    @Override
    public void resetState() {
        super.resetState();
    }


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
     * Shows the same offline snack message whenever it is called, both on appearing and on every
     * dataset change.
     */
    private void configureForOfflineView() {
        showOfflineSnackWithMessage("You are viewing wish list in offline mode");

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mWishlistSyncManager = (WishlistSyncManager) UserDataManager.getInstance().getSyncManager(SyncManager.WISH_LIST_SYNC_MANAGER);
        mWishlistSyncManager.addListener(this);
        initRecyclerView();
        refreshView();

    }

    /**
     * With items, the sync state sets the footer: LOAD_COMPLETE removes the loading row, LOADING
     * requests one, LOAD_ERROR marks the adapter's error, then the list is shown and redrawn. With
     * no items, LOAD_COMPLETE shows an empty message, LOADING the loading view and LOAD_ERROR an
     * error message; any other state leaves the current view as it is.
     */
    private void refreshView() {

        if(mWishlistSyncManager.getDisplayDataset().size() > 0) {
            switch (mWishlistSyncManager.getCurSyncState()) {
                case LOAD_COMPLETE:
                    // getItemCount adds a footer row whenever the inherited canLoadMore flag is
                    // true: 3 items give 4 rows, 3 rows once it is false.
                    mAdapter.setCanLoadMore(false);
                    break;
                case LOADING:
                    mAdapter.setCanLoadMore(true);
                    break;
                case LOAD_ERROR:
                    mAdapter.setErrorOccurred(true);
                    break;
                default:
                    break;
            }
            showView(VIEW_MODES.CONTENT_VIEW);
            mAdapter.notifyDataSetChanged();
        } else {
            switch (mWishlistSyncManager.getCurSyncState()) {
                case LOAD_COMPLETE:
                    showMessage("It seems your Wish list is Empty.", R.drawable.sad_cloud, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // After asking for a fresh dataset the loading view is shown straight
                            // away; onDatasetChanged or onDataUpdateError later calls refreshView
                            // to replace it.
                            mWishlistSyncManager.refreshDataset();
                            showView(VIEW_MODES.LOADING_VIEW);
                        }
                    }, R.drawable.ic_menu_retry);
                    break;
                case LOADING:
                    showView(VIEW_MODES.LOADING_VIEW);
                    break;
                case LOAD_ERROR:
                    // This retry calls the fragment's loadMore, the same method the adapter
                    // reports through IRecyclerViewEventListener.
                    showMessage("Problem encountered when loading wish list", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadMore();
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    }

    private void initRecyclerView() {
        // Vertical, not reversed, so the first wish-list item sits at the top.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL,false);

        mRecyclerView.setLayoutManager(layoutManager);
        // Tells RecyclerView that adapter changes do not change its own size, so it can skip some
        // layout passes.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Replaces the container with the item's detail page and adds the transaction to the back
     * stack, so Back returns to this list; getCurrentActivity is expected to be non-null here.
     */
    private void showProductDetails(CatalogItem catalogItem) {
        ProductDetailFragment productDetailFragment = ProductDetailFragment.newInstance(catalogItem);
        getCurrentActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, productDetailFragment, ProductDetailFragment.FRAGMENT_TAG).addToBackStack(null).commit();
    }

    @Override
    public void onRefresh() {
        mWishlistSyncManager.refreshDataset();
    }

    /**
     * Any dialog already under PROGRESS_DIALOG is removed in the same transaction that show adds
     * and commits the new one, so at most one progress dialog with that tag is added at a time.
     */
    protected DialogFragment showProgressDialog(String msg) {
        JewelfieDialogFragment jewelfieDialogFragment = JewelfieDialogFragment.newInstance(JewelfieDialogFragment.DIALOG_TYPE.PROGRESS_DIALOG,null,msg,-1,false);
        jewelfieDialogFragment.setMessage(msg);

        FragmentTransaction ft = getCurrentActivity().getSupportFragmentManager().beginTransaction();
        DialogFragment prev = (DialogFragment) getCurrentActivity().getSupportFragmentManager().findFragmentByTag(PROGRESS_DIALOG);
        if (prev != null) {
            ft.remove(prev);
        }
        jewelfieDialogFragment.show(ft,PROGRESS_DIALOG);
        return jewelfieDialogFragment;
    }
    private void dismissDialog() {
        // Dismissal is attempted only while resumed and is skipped while a remove is pending; any
        // exception from the lookup, cast or dismissal is ignored and leaves the dialog open.
        if (isResumed()) {
            try{
                DialogFragment jewelfieDialogFragment = (DialogFragment) getCurrentActivity().getSupportFragmentManager().findFragmentByTag(PROGRESS_DIALOG);
                if(jewelfieDialogFragment != null && !mIsOperationInProgress) {
                    jewelfieDialogFragment.dismiss();
                }
            }catch (Exception ignore){}
        }

    }

    /**
     * Endless-scroll adapter whose content rows come from mAdapterDataset; footer and error rows
     * come from RecyclerEndlessAdapter.
     */
    private class WishlistAdapter extends RecyclerEndlessAdapter {

        private ArrayList<CatalogItem> mAdapterDataset;

        public WishlistAdapter(ArrayList<CatalogItem> displayDataset) {
            // The fragment is passed as the event listener, so row clicks and load-more requests
            // from the base adapter reach onItemClick and loadMore.
            super(MyWishlistFragment.this,getActivity());
            mAdapterDataset = displayDataset;
        }

        @Override
        public RecyclerView.ViewHolder getContentViewHolder(ViewGroup parent, int viewType) {
            // Any content view type other than 1 gets a null holder from this method.
            RecyclerView.ViewHolder holder = null;
            // view type 1 is a wish list item row
            if(viewType == 1) {
                View view = getLayoutInflater().inflate(R.layout.wishlist_item_design,parent,false);
                holder = new WishListItemHolder(view);
            }
            return  holder;
        }

        @Override
        public void bindContentViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Only wish-list rows are configured here; other holder types are left untouched.
            if(WishListItemHolder.class.isAssignableFrom(holder.getClass())) {
                WishListItemHolder wishListItemHolder = (WishListItemHolder) holder;
                wishListItemHolder.configureView(position);

            }
        }

        /**
         * A null dataset gives no rows, not even the footer.
         */
        @Override
        public int getItemCount() {
            if (mAdapterDataset == null) {
                return 0;
            }

            return canLoadMore ? mAdapterDataset.size() + 1 : mAdapterDataset.size();
        }

        /**
         * Caches the child views of one wishlist_item_design row so binding does not repeat
         * findViewById.
         */
        private class WishListItemHolder extends RecyclerView.ViewHolder {

            private ImageView mProductImage;
            private TextView mProductName;
            private TextView mProductSellingPrice;
            private TextView mProductOriginalPrice;
            private ImageView mRemoveFromWishList;
            private TextView mAddToCart;
            private TextView mAvailabilityTextView;
            private LinearLayout mOuterLayout;

            public WishListItemHolder(View itemView) {
                super(itemView);
                mOuterLayout = (LinearLayout) itemView.findViewById(R.id.outter_layout);
                mAvailabilityTextView = (TextView) itemView.findViewById(R.id.wish_avaliable_text);
                mProductImage = (ImageView) itemView.findViewById(R.id.wish_product_image);
                mProductName = (TextView) itemView.findViewById(R.id.wish_product_name);
                mProductSellingPrice = (TextView) itemView.findViewById(R.id.wish_selling_price);
                mProductOriginalPrice = (TextView) itemView.findViewById(R.id.wish_prod_original_price);
                mRemoveFromWishList = (ImageView) itemView.findViewById(R.id.remove_from_wishlist);
                mAddToCart = (TextView) itemView.findViewById(R.id.add_to_buy_cart);
            }

            /**
             * Every bind resets the text, visibility and listeners, so a recycled row carries
             * nothing from its previous item; the listeners capture this bind's item and position.
             */
            public void configureView(final int position) {
                final CatalogItem catalogItem = mAdapterDataset.get(position);

                // fit() scales the image to the ImageView's size and the catalog icon is shown
                // until the thumbnail loads.
                Picasso.with(getActivity()).load(catalogItem.getThumbnail().getMediumImageUrlString()).fit().placeholder(R.drawable.catalog_default_icon).into(mProductImage);
                mProductName.setText(catalogItem.getCatalogItemName());

                // The selling price is shown only when price display is on, with "/-" appended to
                // the formatted price.
                if(catalogItem.isShowPriceEnable()) {
                    mProductSellingPrice.setVisibility(View.VISIBLE);
                    mProductSellingPrice.setText( CommonUtil.getCurrencyFormattedPrice(catalogItem.getCatalogItemSellingPrice()) + "/-");
                } else {
                    mProductSellingPrice.setVisibility(View.GONE);                }

                // The original price shows only when price display is on and a discount exists;
                // the strike-through flag is ORed in and never cleared, and the view is only
                // visible in this case.
                if(catalogItem.isShowPriceEnable()) {
                    if (catalogItem.isDiscountAvailable()) {
                        mProductOriginalPrice.setVisibility(View.VISIBLE);
                        mProductOriginalPrice.setText(CommonUtil.getCurrencyFormattedPrice(catalogItem.getCatalogItemOriginalPrice()));
                        mProductOriginalPrice.setPaintFlags(mProductOriginalPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                    } else {
                        mProductOriginalPrice.setVisibility(View.GONE);
                    }
                } else {
                    mProductOriginalPrice.setVisibility(View.GONE);
                }

                // Red marks OutOfStock; InStock and every other policy use the made-to-order
                // colour.
                mAvailabilityTextView.setText(catalogItem.getInventoryPolicy().getStringInventoryPolicy());
                if(catalogItem.getInventoryPolicy() == InventoryPolicy.InStock) {
                    mAvailabilityTextView.setTextColor(getResources().getColor(R.color.wish_list_item_made_to_order_text));
                }
                else if(catalogItem.getInventoryPolicy() == InventoryPolicy.OutOfStock)
                    mAvailabilityTextView.setTextColor(getResources().getColor(android.R.color.holo_red_light));
                else
                    mAvailabilityTextView.setTextColor(getResources().getColor(R.color.wish_list_item_made_to_order_text));

                // Tapping anywhere on the row opens the detail page for this item.
                mOuterLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showProductDetails(catalogItem);
                    }
                });

                // Sends a one-element list with this row's position, for example [2] for the third
                // row; only if the manager accepts the request are the flag and progress dialog
                // set, otherwise a retry-later toast appears.
                mRemoveFromWishList.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ArrayList<Integer> positions = new ArrayList<Integer>();
                        positions.add(position);
                        if(mWishlistSyncManager.removeItem(positions)) {
                            mIsOperationInProgress = true;
                            showProgressDialog(getResources().getString(R.string.please_wait));
                        } else if (getCurrentActivity()!=null && isVisible()) {
                            Toast.makeText(getCurrentActivity(),getResources().getString(R.string.try_after_sometime),Toast.LENGTH_SHORT).show();
                        }

                    }
                });

                // Add-to-cart appears only when the tenant has e-commerce on and the item is not
                // out of stock; GONE otherwise.
                if (mTenant.getEcommerceEnabled()) {

                    if (catalogItem.getInventoryPolicy() == InventoryPolicy.OutOfStock) {
                        mAddToCart.setVisibility(View.GONE);
                    } else {
                        mAddToCart.setVisibility(View.VISIBLE);
                        mAddToCart.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Each tap replaces the listener of the previous tap on the
                                // buy-cart sync manager. Its add callbacks close the progress dialog and report the
                                // result, and its authentication handling uses the buy-cart
                                // manager's own handled flag.
                                if (mBuyCartListener != null) {
                                    UserDataManager.getInstance().getSyncManager(SyncManager.BUY_CART_SYNC_MANAGER).removeListener(mBuyCartListener);
                                }
                                mBuyCartListener = new AbstractSyncManager.DataUpdateListener() {
                                    @Override
                                    public void onDataUpdateError(ApiException exception) {
                                        // Authentication checks in this listener read and set the
                                        // buy-cart manager's handled flag, not the wish-list
                                        // manager's.
                                        if (isValidAuthenticationFailure(exception)
                                                && !UserDataManager.getInstance().getSyncManager(SyncManager.BUY_CART_SYNC_MANAGER).isLastUnAuthErrorHandled()) {
                                            UserDataManager.getInstance().getSyncManager(SyncManager.BUY_CART_SYNC_MANAGER).setLastUnAuthErrorHandled(true);
                                            onAuthenticationFailure();
                                        }
                                    }

                                    @Override
                                    public void onItemDeleteSuccess(ArrayList<Integer> itemIndexes) {
                                    }

                                    @Override
                                    public void onItemDeleteFailure(ApiException exception, ArrayList<Integer> itemIndexes) {
                                        if (isValidAuthenticationFailure(exception)
                                                && !UserDataManager.getInstance().getSyncManager(SyncManager.BUY_CART_SYNC_MANAGER).isLastUnAuthErrorHandled()) {
                                            UserDataManager.getInstance().getSyncManager(SyncManager.BUY_CART_SYNC_MANAGER).setLastUnAuthErrorHandled(true);
                                            onAuthenticationFailure();

                                        }
                                    }

                                    @Override
                                    public void onItemAddedSuccessfully(String catItemId, int qty) {
                                        // The flag is cleared before dismissDialog, which
                                        // otherwise would keep the dialog open.
                                        mIsOperationInProgress = false;
                                        dismissDialog();
                                        if (getCurrentActivity() != null && isVisible()) {
                                            Toast.makeText(getCurrentActivity(), "Added to cart successfully", Toast.LENGTH_SHORT).show();
                                        }
                                    }

                                    @Override
                                    public void onItemAddFailure(ApiException exception, String failedCatItemId) {
                                        mIsOperationInProgress = false;
                                        dismissDialog();
                                        if (isValidAuthenticationFailure(exception)
                                                && !UserDataManager.getInstance().getSyncManager(SyncManager.BUY_CART_SYNC_MANAGER).isLastUnAuthErrorHandled()) {
                                            UserDataManager.getInstance().getSyncManager(SyncManager.BUY_CART_SYNC_MANAGER).setLastUnAuthErrorHandled(true);
                                            onAuthenticationFailure();

                                        } else if (getCurrentActivity() != null && isVisible()) {
                                            // The failure text is built from the exception's HTTP
                                            // status code through CommonUtil.getErrorMessage.
                                            Toast.makeText(getActivity(), "Failed to add to cart - " + CommonUtil.getErrorMessage(exception.getHttpStatusCode()), Toast.LENGTH_SHORT).show();

                                        }
                                    }

                                    @Override
                                    public void onQtyUpdateSuccessful(String catalogItemId, int updatedQty) {

                                    }

                                    @Override
                                    public void onQtyUpdateError(ApiException exception, String catItmId, int failedQty) {
                                        if (isValidAuthenticationFailure(exception)
                                                && !UserDataManager.getInstance().getSyncManager(SyncManager.BUY_CART_SYNC_MANAGER).isLastUnAuthErrorHandled()) {
                                            UserDataManager.getInstance().getSyncManager(SyncManager.BUY_CART_SYNC_MANAGER).setLastUnAuthErrorHandled(true);
                                            onAuthenticationFailure();

                                        }
                                    }

                                    @Override
                                    public void onDatasetChanged(IDataResponseListener.DataResponseMode dataResponseMode) {
                                    }

                                    @Override
                                    public void countUpdated() {

                                    }

                                    @Override
                                    public void countInvalidated() {

                                    }
                                };
                                // The listener is registered before addItem so callbacks fired by
                                // this request reach it; it is also registered when the item is
                                // already in the cart.
                                UserDataManager.getInstance().getSyncManager(SyncManager.BUY_CART_SYNC_MANAGER).addListener(mBuyCartListener);
                                // An item already in the cart's display dataset, found through
                                // contains, opens the buy cart with Back returning here instead of
                                // adding it again.
                                if (UserDataManager.getInstance().getSyncManager(SyncManager.BUY_CART_SYNC_MANAGER).getDisplayDataset().contains(catalogItem)) {
                                    BuyCartFragment buyCartFragment = new BuyCartFragment();
                                    getCurrentActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, buyCartFragment, "BuyCart").addToBackStack(null).commit();
                                } else {
                                    // The progress dialog appears only if the cart manager accepts
                                    // the add; a refused add shows the retry-later toast when the
                                    // fragment is visible.
                                    if (UserDataManager.getInstance().getSyncManager(SyncManager.BUY_CART_SYNC_MANAGER).addItem(catalogItem.getCatalogItemId())) {
                                        showProgressDialog(getResources().getString(R.string.please_wait));
                                    } else if (getCurrentActivity() != null && isVisible()) {
                                        Toast.makeText(getCurrentActivity(), getResources().getString(R.string.try_after_sometime), Toast.LENGTH_SHORT).show();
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        mWishlistSyncManager.removeListener(this);
        if (mBuyCartListener != null) {
            UserDataManager.getInstance().getSyncManager(SyncManager.BUY_CART_SYNC_MANAGER).removeListener(mBuyCartListener);
            mBuyCartListener = null;
        }
    }


}
