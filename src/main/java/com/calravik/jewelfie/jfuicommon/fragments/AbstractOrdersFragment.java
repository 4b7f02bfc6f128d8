/*
 * Shows the user's order history as a vertical list in which each row holds a swipeable pager of
 * that order's items. All data comes from the shared orders sync manager, reached through
 * JFUICommonLibManager. The fragment registers as its listener in onCreate and unregisters in
 * onDestroy, raises its priority while resumed and lowers it when paused. Dataset and error
 * callbacks end in refreshView, which picks the list, a loading view or a message from the dataset
 * size and the sync state. The adapter reads the sync manager's display dataset on every count and
 * bind, and subclasses supply navigation to the landing page, product details and order details.
 */
package com.calravik.jewelfie.jfuicommon.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.calravik.jewelfie.jfnetworklib.AppWorkingMode;
import com.calravik.jewelfie.jfnetworklib.SyncManagers.AbstractSyncManager;
import com.calravik.jewelfie.jfnetworklib.SyncManagers.OrdersSyncManager;
import com.calravik.jewelfie.jfnetworklib.apiresponsehandler.IDataResponseListener;
import com.calravik.jewelfie.jfnetworklib.exception.ApiException;
import com.calravik.jewelfie.jfnetworklib.model.CatalogItem;
import com.calravik.jewelfie.jfnetworklib.model.Order;
import com.calravik.jewelfie.jfnetworklib.model.OrderItem;
import com.calravik.jewelfie.jfuicommon.JFUICommonLibManager;
import com.calravik.jewelfie.jfuicommon.R;
import com.calravik.jewelfie.jfuicommon.adapters.IRecyclerViewEventListener;
import com.calravik.jewelfie.jfuicommon.adapters.RecyclerEndlessAdapter;
import com.calravik.jewelfie.jfuicommon.utils.CommonUtil;
import com.calravik.jewelfie.jfuicommon.utils.PicassoCacheType;
import com.calravik.jewelfie.jfuicommon.utils.SyncManager;
import com.calravik.jewelfie.jfuicommon.utils.UIHelper;
import com.calravik.jewelfie.jfuicommon.utils.imagedownloader.ImageDownLoader;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public abstract class AbstractOrdersFragment extends ScrollableUserProfileFragment implements IRecyclerViewEventListener
        , AbstractSyncManager.DataUpdateListener {
    /**
     * Created once in onCreate and kept for the fragment's lifetime; initRecyclerView attaches it
     * to whichever RecyclerView the current view holds.
     */
    private OrdersAdapter mOrdersAdapter;
    public static final String MY_ORDERS_TITLE = "My Orders";
    /**
     * Returned by getTitle; getDrawerTitle returns a different fixed string.
     */
    private static final String MY_PROFILE_TITLE = "My Profile";

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.my_orders, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built here rather than in onViewCreated so that initRecyclerView, which runs later, has
        // an adapter to attach; the null check keeps an existing instance.
        if (mOrdersAdapter == null)
            mOrdersAdapter = new OrdersAdapter(getCurrentActivity());
        // Registration lasts from onCreate until the removeListener in onDestroy, which is longer
        // than the fragment's view exists.
        JFUICommonLibManager.getInstance().getmListener().getSyncManager(SyncManager.ORDERS_SYNC_MANAGER).addListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The orders sync gets high priority only between onResume and onPause.
        JFUICommonLibManager.getInstance().getmListener().getSyncManager(SyncManager.ORDERS_SYNC_MANAGER).setHighPriority();
    }

    @Override
    public void onPause() {
        super.onPause();
        JFUICommonLibManager.getInstance().getmListener().getSyncManager(SyncManager.ORDERS_SYNC_MANAGER).setLowPriority();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        JFUICommonLibManager.getInstance().getmListener().getSyncManager(SyncManager.ORDERS_SYNC_MANAGER).removeListener(this);
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads the sync manager's data; the result comes back through
        // onDatasetChanged or onDataUpdateError, and both clear the refresh indicator.
        JFUICommonLibManager.getInstance().getmListener().getSyncManager(SyncManager.ORDERS_SYNC_MANAGER).refreshDataset();
    }

    @Override
    public void onDatasetChanged(IDataResponseListener.DataResponseMode mode) {
        if (isRefreshing())
            setRefresh(false);
        // Stored in the inherited field before the offline snack is configured and the view is
        // redrawn.
        dataResponseMode = mode;
        configureForOfflineView();
        refreshView();
    }


    @Override
    public void onDataUpdateError(ApiException e) {
        if (isRefreshing())
            setRefresh(false);
        // The handled flag lives on the shared sync manager, so only the first unauthenticated
        // error calls onAuthenticationFailure; while the flag stays true, later ones fall through
        // here and the view is just redrawn, as it is for every other error.
        if (isValidAuthenticationFailure(e) &&
                !JFUICommonLibManager.getInstance().getmListener().getSyncManager(SyncManager.ORDERS_SYNC_MANAGER).isLastUnAuthErrorHandled()) {
            JFUICommonLibManager.getInstance().getmListener().getSyncManager(SyncManager.ORDERS_SYNC_MANAGER).setLastUnAuthErrorHandled(true);
            onAuthenticationFailure();
        } else {
            refreshView();
        }
    }

    @Override
    public void onItemAddedSuccessfully(String itemId, int qty) {

    }

    @Override
    public void onItemAddFailure(ApiException ex, String itemId) {
        // Same once-only authentication handling as onDataUpdateError, but other errors cause no
        // redraw.
        if (isValidAuthenticationFailure(ex) && !JFUICommonLibManager.getInstance().getmListener().getSyncManager(SyncManager.ORDERS_SYNC_MANAGER).isLastUnAuthErrorHandled()) {
            JFUICommonLibManager.getInstance().getmListener().getSyncManager(SyncManager.ORDERS_SYNC_MANAGER).setLastUnAuthErrorHandled(true);
            onAuthenticationFailure();
        }

    }

    @Override
    public void onItemDeleteSuccess(ArrayList<Integer> deletedItemId) {

    }

    @Override
    public void onItemDeleteFailure(ApiException ex, ArrayList<Integer> deletedItemId) {
        // Same once-only authentication handling, keyed on the shared flag.
        if (isValidAuthenticationFailure(ex) && !JFUICommonLibManager.getInstance().getmListener().getSyncManager(SyncManager.ORDERS_SYNC_MANAGER).isLastUnAuthErrorHandled()) {
            JFUICommonLibManager.getInstance().getmListener().getSyncManager(SyncManager.ORDERS_SYNC_MANAGER).setLastUnAuthErrorHandled(true);
            onAuthenticationFailure();
        }
    }

    @Override
    public void onQtyUpdateSuccessful(String itemID, int Qty) {

    }

    @Override
    public void onQtyUpdateError(ApiException ex, String itemID, int Qty) {
        // Same once-only authentication handling, keyed on the shared flag.
        if (isValidAuthenticationFailure(ex) && !JFUICommonLibManager.getInstance().getmListener().getSyncManager(SyncManager.ORDERS_SYNC_MANAGER).isLastUnAuthErrorHandled()) {
            JFUICommonLibManager.getInstance().getmListener().getSyncManager(SyncManager.ORDERS_SYNC_MANAGER).setLastUnAuthErrorHandled(true);
            onAuthenticationFailure();
        }
    }

    @Override
    public void countUpdated() {

    }

    @Override
    public void countInvalidated() {

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter must be attached before refreshView, so that its notifyDataSetChanged
        // reaches the new list.
        initRecyclerView();
        refreshView();
    }

    @Override
    public void loadMore() {

    }

    @Override
    public void onItemClick(int position) {

    }

    @Override
    protected boolean shouldEnableUserSpaceScroll() {
        return false;
    }

    @Override
    protected void cancelRunningTasks() {

    }

    @Override
    protected boolean isRefreshPermissible() {
        return true;
    }

    @Override
    public String getDrawerTitle() {
        return "invalid drawer item";
    }

    @Override
    protected String getTitle() {
        return MY_PROFILE_TITLE;
    }

    /**
     * Picks what to show from two inputs: whether the display dataset has orders, and the sync
     * state. With orders, the state sets the adapter's footer flags; for example, 3 orders while
     * LOADING calls setCanLoadMore(true), and getItemCount then reports 4 rows. With no orders,
     * the whole screen becomes a loading view, an error message whose click calls loadMore, or an
     * empty message with a sad-cloud image that leads to the landing page. States not listed leave
     * the adapter flags unchanged.
     */
    private void refreshView() {
        final OrdersSyncManager syncManager = (OrdersSyncManager) JFUICommonLibManager.getInstance().getmListener().getSyncManager(SyncManager
                .ORDERS_SYNC_MANAGER);
        if (syncManager.getDisplayDataset().size() > 0) {
            switch (syncManager.getCurSyncState()) {
                case LOAD_ERROR:
                    mOrdersAdapter.setErrorOccurred(true);
                    break;
                case LOADING:
                    mOrdersAdapter.setCanLoadMore(true);
                    break;
                case LOAD_COMPLETE:
                    mOrdersAdapter.setCanLoadMore(false);
                    break;
            }
            showOrders();
            mOrdersAdapter.notifyDataSetChanged();
        } else {
            switch (syncManager.getCurSyncState()) {
                case LOADING:
                    showView(VIEW_MODES.LOADING_VIEW);
                    break;
                case LOAD_ERROR:
                    showMessage(getString(R.string.error_loading_orders), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadMore();
                        }
                    });
                    break;
                case LOAD_COMPLETE:
                    showMessage(getString(R.string.no_orders_string), R.drawable.sad_cloud, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            goToLandingPage();
                        }
                    });
                    break;
            }
        }
    }

    private void initRecyclerView() {
        // Tells RecyclerView that adapter changes do not alter its own size, so it can skip
        // re-measuring itself when the orders change.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getCurrentActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mOrdersAdapter);
    }

    private void showOrders() {
        showView(VIEW_MODES.CONTENT_VIEW);
        mOrdersAdapter.notifyDataSetChanged();
    }


    @Override
    public void fragmentViewWillAppear() {
        super.fragmentViewWillAppear();
        // The offline snack is set up again each time the screen comes into view.
        configureForOfflineView();
    }

    @Override
    public void fragmentViewWillDisAppear() {
        super.fragmentViewWillDisAppear();
        // The snack is hidden on leaving, so it does not stay over the next screen.
        hideSnackIfVisible();
    }

    private void configureForOfflineView() {
        showOfflineSnackWithMessage(getString(R.string.offline_order));
    }

    //Abstract Methods
    public abstract void goToLandingPage();

    public abstract void showProductDetails(CatalogItem catalogItem);

    public abstract void showOrderDetails(Order order);


    /**
     * Endless-list adapter in which this class builds and binds only the order rows. The item
     * count is derived from the sync manager's live dataset rather than from a stored list.
     */
    private class OrdersAdapter extends RecyclerEndlessAdapter {
        public OrdersAdapter(Context context) {
            super(AbstractOrdersFragment.this, context);
        }

        @Override
        public int getItemCount() {
            OrdersSyncManager syncManager = (OrdersSyncManager) JFUICommonLibManager.getInstance().getmListener().getSyncManager
                    (SyncManager.ORDERS_SYNC_MANAGER);
            ArrayList<Order> orders = syncManager.getDisplayDataset();
            // A null dataset counts as zero rows. While LOADING, one extra row is counted beyond
            // the orders: 5 orders give 6 rows, while LOAD_COMPLETE or LOAD_ERROR give 5.
            return (orders == null) ? 0 : (syncManager.getCurSyncState() == AbstractSyncManager
                    .SyncState.LOADING ? orders.size() + 1 : orders.size());
        }

        @Override
        public RecyclerView.ViewHolder getContentViewHolder(ViewGroup parent, int
                viewType) {
            // Content rows use view type 1; any other type gets null from this method.
            switch (viewType) {
                case 1: {
                    return new OrderHolder(getLayoutInflater().inflate(R.layout.order_item_view_new, parent, false));
                }
                default: {
                    return null;
                }
            }
        }

        /**
         * The cast relies on every content row having been created as an OrderHolder by
         * getContentViewHolder.
         */
        @Override
        public void bindContentViewHolder(RecyclerView.ViewHolder viewHolder, int
                position) {
            ((OrderHolder) viewHolder).configureView(position);
        }

        /**
         * Views for one order row. itemVisible is the pager page index, shared by the arrow click
         * listeners and the page-change listener so that arrows and swipes stay in step.
         */
        private class OrderHolder extends RecyclerView.ViewHolder {
            private TextView orderIdTextView;
            private TextView orderDateTextView;
            private TextView currentShowingTextView;
            private TextView detailsButton;
            private ViewPager productViewPager;
            private ImageView nextImage;
            private ImageView previousImage;
            private int itemVisible = 0;
            private ProductPager productPager;

            public OrderHolder(View itemView) {
                super(itemView);
                orderIdTextView = (TextView) itemView.findViewById(R.id.order_id_txt);
                orderDateTextView = (TextView) itemView.findViewById(R.id.placed_date_text);
                currentShowingTextView = (TextView) itemView.findViewById(R.id.current_view_item);
                productViewPager = (ViewPager) itemView.findViewById(R.id.order_pager);
                nextImage = (ImageView) itemView.findViewById(R.id.viewpager_next);
                previousImage = (ImageView) itemView.findViewById(R.id.viewpager_previous);
                detailsButton = (TextView) itemView.findViewById(R.id.order_details_button);
            }

            /**
             * Holders are recycled across orders, so each bind replaces every click listener, the
             * pager adapter and the page-change listener, and resets itemVisible to the first
             * page.
             */
            public void configureView(int position) {
                OrdersSyncManager syncManager = (OrdersSyncManager) JFUICommonLibManager.getInstance().getmListener().getSyncManager
                        (SyncManager.ORDERS_SYNC_MANAGER);
                final Order order = syncManager.getDisplayDataset().get(position);
                orderIdTextView.setText("ID : " + order.getOrderId());
                orderDateTextView.setText("Placed on " + UIHelper.getFormattedDate(order.getCreatedDate()));
                final int totalItems = order.getOrderItems().size();
                // A recycled holder could otherwise keep the page index left over from the order
                // it showed before.
                itemVisible = 0;
                nextImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With 3 items the pages are 0 to 2, so next advances only while
                        // itemVisible is below 2. setCurrentItem then fires onPageSelected, which
                        // stores the same index again and updates the arrows and the label.
                        if (itemVisible < totalItems - 1) {
                            productViewPager.setCurrentItem(++itemVisible, true);
                        }
                    }
                });
                previousImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Previous stops at page 0; the pre-decrement moves the index and the
                        // pager together.
                        if (itemVisible > 0) {
                            productViewPager.setCurrentItem(--itemVisible, true);
                        }
                    }
                });
                // Initial arrow state matches page 0: a single-item order hides both arrows, and
                // larger orders show only next.
                if (totalItems == 1) {
                    nextImage.setVisibility(View.GONE);
                    previousImage.setVisibility(View.GONE);
                } else {
                    nextImage.setVisibility(View.VISIBLE);
                    previousImage.setVisibility(View.GONE);
                }

                // A fresh PagerAdapter per bind makes the pager show this order's items instead of
                // those of the holder's previous order.
                productPager = new ProductPager(order.getOrderItems());
                productViewPager.setAdapter(productPager);

                // Clearing first stops listeners from earlier binds, which captured another
                // order's totalItems, from firing alongside the new one.
                productViewPager.clearOnPageChangeListeners();
                productViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    }

                    @Override
                    public void onPageSelected(int position) {
                        itemVisible = position;
                        // The label is 1-based: page 2 of a 5-item order reads "3 of 5".
                        currentShowingTextView.setText((position + 1) + " of " + totalItems);
                        // Position 0 is checked before the last position. In a 2-item order,
                        // position 1 takes the second branch: previous is shown and next is
                        // hidden.
                        if (position == 0) {
                            previousImage.setVisibility(View.GONE);
                            nextImage.setVisibility(View.VISIBLE);
                        } else if (position == totalItems - 1) {
                            previousImage.setVisibility(View.VISIBLE);
                            nextImage.setVisibility(View.GONE);
                        } else {
                            previousImage.setVisibility(View.VISIBLE);
                            nextImage.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                    }
                });


                detailsButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The snack is hidden before the subclass navigates to the order's
                        // details.
                        fragmentViewWillDisAppear();
                        showOrderDetails(order);
                    }
                });
                // Matches page 0, where the pager starts after a new adapter is set.
                currentShowingTextView.setText("1 of " + totalItems);

            }

            /**
             * Builds one page per order item on demand. instantiateItem adds the inflated view to
             * the container and returns that view as the page key, isViewFromObject matches by
             * identity, and destroyItem removes the same view.
             */
            private class ProductPager extends PagerAdapter {
                private ArrayList<OrderItem> catalogItemsList;

                public ProductPager(ArrayList<OrderItem> orderItems) {
                    this.catalogItemsList = orderItems;
                }

                @Override
                public int getCount() {
                    return catalogItemsList.size();
                }

                @Override
                public Object instantiateItem(ViewGroup container, int position) {
                    View pagerView = LayoutInflater.from(getCurrentActivity()).inflate(R.layout.single_product_from_order, container, false);
                    final OrderItem orderItem = catalogItemsList.get(position);
                    TextView productName = (TextView) pagerView.findViewById(R.id.order_product_name);
                    TextView productPrice = (TextView) pagerView.findViewById(R.id.order_product_price);
                    TextView productQuantity = (TextView) pagerView.findViewById(R.id.order_product_quantity);
                    TextView productDescription = (TextView) pagerView.findViewById(R.id.order_product_des);
                    ImageView productImage = (ImageView) pagerView.findViewById(R.id.order_product_image);
                    RelativeLayout productHolder = (RelativeLayout) pagerView.findViewById(R.id.order_product_layout);
                    final CatalogItem catalogItem = orderItem.getOrderItem();
                    String urlString = catalogItem.getThumbnail().getMediumImageUrlString();
                    // Image source: online mode uses the default Picasso, other modes use the
                    // product-images cache instance from ImageDownLoader, and a missing URL shows
                    // the app icon.
                    if (urlString != null) {
                        if (JFUICommonLibManager.getInstance().getAppWorkingMode() == AppWorkingMode.AppWorkingModeOnline) {
                            Picasso.with(getCurrentActivity())
                                    .load(urlString)
                                    .placeholder(R.drawable.catalog_default_icon)
                                    .fit()
                                    .into(productImage);
                        } else {
                            ImageDownLoader.getInstance().getPicassoForCacheType(PicassoCacheType.PRODUCT_IMAGES).load(urlString).placeholder(R
                                    .drawable.catalog_default_icon).fit().into(productImage);
                        }
                    } else {
                        Picasso.with(getCurrentActivity()).load(R.drawable.app_icon).into(productImage);
                    }

                    String description = "";
                    if (catalogItem.getCatalogItemDescription() != null)
                        description = Html.fromHtml(catalogItem.getCatalogItemDescription()).toString().trim();
                    // HTML is stripped and trimmed first, and any result of 5 characters or fewer
                    // is replaced by the string resource. For example, "<p>Gold</p>" becomes
                    // "Gold", length 4, so the fallback is used, while "Silver ring" is kept.
                    description = description.length() > 5 ? description : getString(R.string.nothing_can_be_beautiful);
                    productDescription.setText(description);
                    productName.setText(catalogItem.getCatalogItemName());
                    // Price is shown only when the item allows it, formatted by CommonUtil;
                    // otherwise the view is removed from the layout.
                    if (catalogItem.isShowPriceEnable()) {
                        productPrice.setVisibility(View.VISIBLE);
                        productPrice.setText(CommonUtil.getCurrencyFormattedPrice(catalogItem.getCatalogItemSellingPrice()));
                    } else {
                        productPrice.setVisibility(View.GONE);
                    }
                    productQuantity.setText("Qty :" + orderItem.getOrderItemQuantity());

                    // Tapping anywhere on the product layout hands the catalog item to the
                    // subclass's showProductDetails.
                    productHolder.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showProductDetails(catalogItem);
                        }
                    });
                    // A PagerAdapter must add its page view to the container itself; the ViewPager
                    // does not do it.
                    container.addView(pagerView);
                    return pagerView;

                }

                @Override
                public boolean isViewFromObject(View view, Object object) {
                    return view == object;
                }

                @Override
                public void destroyItem(ViewGroup container, int position, Object object) {
                    container.removeView((View) object);
                }
            }
        }
    }
}
