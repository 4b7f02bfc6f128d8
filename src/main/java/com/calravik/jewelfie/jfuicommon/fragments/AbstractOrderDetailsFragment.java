/*
 * Shows one order as a single vertical list: a header row with the order id, date, shipping and
 * billing contacts, payment method, amounts and status, followed by one card per ordered product.
 * Subclasses supply the order through getOrder and decide what a tap on a product card does
 * through launchProductDetails. onViewCreated finds the RecyclerView, builds the header from the
 * order, then hands the header and the order's item list to the inner adapter. The adapter puts
 * the header at position 0 and shifts every product down by one.
 */
package com.calravik.jewelfie.jfuicommon.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calravik.jewelfie.jfnetworklib.AppWorkingMode;
import com.calravik.jewelfie.jfnetworklib.model.CatalogItem;
import com.calravik.jewelfie.jfnetworklib.model.Order;
import com.calravik.jewelfie.jfnetworklib.model.OrderAddress;
import com.calravik.jewelfie.jfnetworklib.model.OrderItem;
import com.calravik.jewelfie.jfnetworklib.model.OrderShipment;
import com.calravik.jewelfie.jfnetworklib.model.VariantAttributes;
import com.calravik.jewelfie.jfuicommon.JFUICommonLibManager;
import com.calravik.jewelfie.jfuicommon.R;
import com.calravik.jewelfie.jfuicommon.adapters.IRecyclerViewEventListener;
import com.calravik.jewelfie.jfuicommon.adapters.RecyclerEndlessAdapter;
import com.calravik.jewelfie.jfuicommon.utils.CommonUtil;
import com.calravik.jewelfie.jfuicommon.utils.JewelfieThemeManager;
import com.calravik.jewelfie.jfuicommon.utils.PicassoCacheType;
import com.calravik.jewelfie.jfuicommon.utils.UIHelper;
import com.calravik.jewelfie.jfuicommon.utils.imagedownloader.ImageDownLoader;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Subclasses must have getOrder returning a non-null order by the time onViewCreated runs, because
 * initRecyclerView reads its item list without a null check.
 */
public abstract class AbstractOrderDetailsFragment extends BaseFragment implements IRecyclerViewEventListener {

    private static final String TOOLBAR_TITTLE = "Order Details";
    private RecyclerView mRecyclerView;
    private OrderProductAdapter mOrderProductAdapter;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps this fragment instance, and so its fields, across activity re-creation. The view
        // is still rebuilt each time, so onViewCreated recreates the header and the adapter.
        setRetainInstance(true);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.order_details_fragment, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View query, Bundle savedInstanceState) {
        super.onViewCreated(query, savedInstanceState);

        mRecyclerView = (RecyclerView) query.findViewById(R.id.order_detials_recycler);
        // The header is built first because the adapter's constructor takes it as the row for
        // position 0.
        initRecyclerView(initHeaderView());
    }

    /**
     * Inflated with no parent because the adapter later gives this view to the RecyclerView as its
     * header row. The header's text is filled here once and is never rebound by the adapter.
     */
    private View initHeaderView() {

        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.order_details_header_view, null, false);
        TextView orderId = (TextView) headerView.findViewById(R.id.order_details_id);
        orderId.setTextColor(JewelfieThemeManager.getManager().getPrimaryColor());
        TextView date = (TextView) headerView.findViewById(R.id.order_details_date);
        TextView userName = (TextView) headerView.findViewById(R.id.order_details_username_shipping);
        userName.setTextColor(JewelfieThemeManager.getManager().getPrimaryColor());
        TextView userNameBilling = (TextView) headerView.findViewById(R.id.order_details_username_billing);
        userNameBilling.setTextColor(JewelfieThemeManager.getManager().getPrimaryColor());
        TextView shippingAddress = (TextView) headerView.findViewById(R.id.order_details_user_shipping_address);
        TextView billingAddress = (TextView) headerView.findViewById(R.id.order_details_user_billing_address);
        TextView mobileNumberShipping = (TextView) headerView.findViewById(R.id.order_details_user_mobile_shipping);
        TextView mobileNumberBilling = (TextView) headerView.findViewById(R.id.order_details_user_mobile_billing);
        TextView paymentMethod = (TextView) headerView.findViewById(R.id.order_details_payment_mode);
        TextView orderTotal = (TextView) headerView.findViewById(R.id.order_details_sub_total);
        TextView charges = (TextView) headerView.findViewById(R.id.order_details_shipping_charges);
        TextView total = (TextView) headerView.findViewById(R.id.order_details_total);
        TextView status = (TextView) headerView.findViewById(R.id.order_details_status);


        // With no order, every header field keeps its layout text. With an order, the shipping
        // address, billing address and payment method are read without checks, so they must be
        // non-null.
        if (getOrder() != null) {
            orderId.setText(getOrder().getOrderId());
            date.setText("Placed on " + UIHelper.getFormattedDate(getOrder().getCreatedDate()));
            userName.setText(getOrder().getShippingAddress().getUserFirstName() + " " + getOrder().getShippingAddress().getUserLastName());
            shippingAddress.setText(getAddress(getOrder().getShippingAddress()));
            mobileNumberShipping.setText(getOrder().getShippingAddress().getUserMobile());
            userNameBilling.setText(getOrder().getBillingAddress().getUserFirstName() + " " + getOrder().getBillingAddress().getUserLastName());
            billingAddress.setText(getAddress(getOrder().getBillingAddress()));
            mobileNumberBilling.setText(getOrder().getBillingAddress().getUserMobile());
            paymentMethod.setText(getOrder().getPaymentMethod().getPaymentMethodString());
            orderTotal.setText(CommonUtil.getCurrencyFormattedPrice(getOrder().getAmount()));
            // Only the first shipment's charge is shown, turned into text by string concatenation.
            // With a null or empty shipment list the field keeps its layout text.
            if (getOrder().getOrderShipments() != null && getOrder().getOrderShipments().size() > 0) {
                charges.setText("" + ((OrderShipment) getOrder().getOrderShipments().get(0)).getShipmentCharges());
            }
            total.setText(CommonUtil.getCurrencyFormattedPrice(getOrder().getAmount()));
            // A missing status shows as "-".
            if (getOrder().getOrderStatus() != null) {
                status.setText(getOrder().getOrderStatus().getOrderStatusString());
            } else {
                status.setText("-");
            }
        }

        return headerView;
    }


    /**
     * A GridLayoutManager with a span count of 1 gives a single-column vertical list.
     * setHasFixedSize tells the RecyclerView that changes to the adapter's content do not change
     * its own size.
     */
    private void initRecyclerView(View headerView) {

        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 1, GridLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(gridLayoutManager);
        mOrderProductAdapter = new OrderProductAdapter(this, getOrder().getOrderItems(), headerView);
        mRecyclerView.setAdapter(mOrderProductAdapter);
        // Turns off the adapter's load-more state, since the whole item list comes with the order.
        // This leaves loadMore below with nothing to do.
        mOrderProductAdapter.setCanLoadMore(false);
    }


    @Override
    public String getDrawerTitle() {
        return null;
    }

    @Override
    protected String getTitle() {
        return TOOLBAR_TITTLE;
    }

    /**
     * Nothing is started in the background here, so there is nothing to cancel.
     */
    @Override
    protected void cancelRunningTasks() {

    }

    @Override
    public void onItemClick(int position) {

    }

    @Override
    public void loadMore() {

    }

    /**
     * Lays out rows as header first, then items. For three order items getItemCount returns 4:
     * position 0 is the header and positions 1 to 3 map to list indices 0 to 2.
     */
    private class OrderProductAdapter extends RecyclerEndlessAdapter {
        private ArrayList<OrderItem> mAdapterDataSet;
        private static final int ITEM_VIEW_TYPE = 0;
        private static final int HEARDER_VIEW_TYPE = 1;
        private View mHeaderView;

        public OrderProductAdapter(IRecyclerViewEventListener orderDetailsFragment, ArrayList<OrderItem> orderItems, View headerView) {
            super(orderDetailsFragment, getActivity());
            mAdapterDataSet = orderItems;
            mHeaderView = headerView;
        }

        @Override
        protected int getContentItemViewType(int position) {
            // Only position 0 counts as the header. Every other position is a product row.
            return isHeaderPosition(position) ? HEARDER_VIEW_TYPE : ITEM_VIEW_TYPE;
        }


        @Override
        public int getItemCount() {
            // The extra 1 is the header row, so an empty item list still shows the header alone.
            return mAdapterDataSet.size() + 1;
        }

        private boolean isHeaderPosition(int position) {
            return position == 0;
        }

        @Override
        public RecyclerView.ViewHolder getContentViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder;
            if (viewType == HEARDER_VIEW_TYPE) {
                // The single pre-built header view is wrapped in a plain holder instead of being
                // inflated. This is why bindContentViewHolder has nothing to do for it.
                viewHolder = new RecyclerView.ViewHolder(mHeaderView) {
                };
            } else if (viewType == ITEM_VIEW_TYPE) {
                viewHolder = new OrderHolder(getLayoutInflater().inflate(R.layout.order_details_product_layout, parent, false));
            } else {
                viewHolder = null;
            }
            return viewHolder;
        }

        @Override
        public void bindContentViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The view type is checked before the cast, so the header holder is never treated as
            // an OrderHolder.
            boolean isItem = (getItemViewType(position) == (ITEM_VIEW_TYPE));
            if (isItem) {
                OrderHolder productHolder = (OrderHolder) holder;
                productHolder.configureView();
            }
        }

        /**
         * Looks up the row's child views once, when the holder is created. configureView then
         * refills them for whatever position the recycled holder is showing.
         */
        private class OrderHolder extends RecyclerView.ViewHolder {
            private TextView productName;
            private TextView productPrice;
            private TextView productQty;
            private ImageView pImage;
            private TextView productVariantName;
            private TextView productVariantValue;
            private CardView layout;

            public OrderHolder(View view) {
                super(view);
                productName = (TextView) view.findViewById(R.id.details_name);
                productPrice = (TextView) view.findViewById(R.id.details_price);
                productQty = (TextView) view.findViewById(R.id.details_qty);
                pImage = (ImageView) view.findViewById(R.id.details_image);
                productVariantName = (TextView) view.findViewById(R.id.details_Variants_name);
                productVariantValue = (TextView) view.findViewById(R.id.details_Variants_value);
                layout = (CardView) view.findViewById(R.id.order_details_layout);
            }

            public void configureView() {
                OrderItem orderItem = mAdapterDataSet.get(getLayoutPosition() - 1);// -1 skips the header row at position 0
                final CatalogItem catalogItem = orderItem.getOrderItem();
                productName.setText(catalogItem.getCatalogItemName());
                // Visibility is set on both branches because holders are reused. A row that hid
                // the price for one item would otherwise keep it hidden for the next item.
                if (catalogItem.isShowPriceEnable()) {
                    productPrice.setVisibility(View.VISIBLE);
                    productPrice.setText(CommonUtil.getCurrencyFormattedPrice(catalogItem.getCatalogItemSellingPrice()));
                } else {
                    productPrice.setVisibility(View.GONE);
                }
                productQty.setText("Qty : " + orderItem.getOrderItemQuantity());
                // getThumbnail is assumed non-null; only its URL is checked. In online working
                // mode the default Picasso instance loads the URL. In any other mode the Picasso
                // instance for the product-images cache type loads it. A null URL shows the app
                // icon instead.
                if (catalogItem.getThumbnail().getMediumImageUrlString() != null) {
                    if (JFUICommonLibManager.getInstance().getAppWorkingMode() == AppWorkingMode.AppWorkingModeOnline) {
                        Picasso.with(getActivity()).load(catalogItem.getThumbnail().getMediumImageUrlString()).placeholder(R.drawable.catalog_default_icon).fit().into(pImage);
                    } else {
                        ImageDownLoader.getInstance().getPicassoForCacheType(PicassoCacheType.PRODUCT_IMAGES).load(catalogItem.getThumbnail().getMediumImageUrlString()).placeholder(R.drawable.catalog_default_icon).fit().into(pImage);
                    }
                } else {
                    pImage.setImageResource(R.drawable.app_icon);
                }
                // A null variant list hides both columns. A non-null list, even an empty one,
                // shows them. Names and values go into two parallel views, one entry per line, so
                // that lines match up. For example, Size=7 and Metal=Gold give "Size\nMetal\n"
                // beside "7\nGold\n".
                if (catalogItem.getVariantAttributeses() != null) {
                    productVariantValue.setVisibility(View.VISIBLE);
                    productVariantName.setVisibility(View.VISIBLE);
                    productVariantName.setText(getVariantNames(catalogItem.getVariantAttributeses()));
                    productVariantValue.setText(getVariantValues(catalogItem.getVariantAttributeses()));
                } else {
                    productVariantValue.setVisibility(View.GONE);
                    productVariantName.setVisibility(View.GONE);
                }

                // The listener is replaced on every bind so that it captures this row's catalog
                // item. Otherwise a recycled card would open the product from an earlier item.
                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        launchProductDetails(catalogItem);
                    }
                });

            }

            /**
             * Each value is followed by a newline, including the last one, so the line count
             * matches the names built by getVariantNames.
             */
            private String getVariantValues(ArrayList<VariantAttributes> variantAttributeses) {
                StringBuilder variantValues = new StringBuilder();
                for (VariantAttributes attributes : variantAttributeses) {
                    variantValues.append(attributes.getValue()).append("\n");
                }
                return variantValues.toString();

            }

            private String getVariantNames(ArrayList<VariantAttributes> variantAttributeses) {
                StringBuilder variantNames = new StringBuilder();
                for (VariantAttributes attributes : variantAttributeses) {
                    variantNames.append(attributes.getName()).append("\n");
                }
                return variantNames.toString();
            }
        }
    }

    /**
     * Used for both the shipping and the billing address. Empty parts are skipped. For example,
     * landmark "Near Park", address "12 Main St", city "Springfield", state "IL" and postal code
     * "62701" give "Near Park, 12 Main St, Springfield, IL- 62701.". If the state is empty, the
     * city's trailing comma stays, as in "Springfield, - 62701.". If every part is empty, the
     * result is ".".
     */
    private String getAddress(OrderAddress shippingAddress) {
        String address = "";
        if (!TextUtils.isEmpty(shippingAddress.getLandmark())) {
            address = address + shippingAddress.getLandmark() + ", ";
        }
        if (!TextUtils.isEmpty(shippingAddress.getUserAddress())) {
            address = address + shippingAddress.getUserAddress() + ", ";
        }
        if (!TextUtils.isEmpty(shippingAddress.getUserCity())) {
            address = address + shippingAddress.getUserCity() + ", ";
        }
        if (!TextUtils.isEmpty(shippingAddress.getUserState())) {
            address = address + shippingAddress.getUserState();
        }
        if (!TextUtils.isEmpty(shippingAddress.getUserpostalCode())) {
            address = address + "- " + shippingAddress.getUserpostalCode() + ".";
        } else {
            address = address + ".";
        }
        return address;
    }

    /**
     * Called when a product card is tapped, with that row's catalog item.
     */
    public abstract void launchProductDetails(CatalogItem catalogItem);

    /**
     * Called many times while the header and the adapter are built, so it should keep returning
     * the same order.
     */
    public abstract Order getOrder();

}
