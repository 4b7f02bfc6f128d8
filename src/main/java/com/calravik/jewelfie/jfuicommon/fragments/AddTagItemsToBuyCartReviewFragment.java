/*
 * Shows a list of catalog items as checkable rows and hands the items the user picked to the
 * hosting activity. The host is found in onAttach and must implement AddToCartListener to receive
 * anything. The item list arrives through newInstance or setCatalogItems. The inner adapter binds
 * each row from mCatalogItems. Row taps add and remove items in mAddToCartSelectItems, which the
 * add button passes to the host. Selection is kept only in memory and starts empty on each
 * onCreate.
 */
package com.calravik.jewelfie.jfuicommon.fragments;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.CompoundButtonCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calravik.jewelfie.jfnetworklib.AppWorkingMode;
import com.calravik.jewelfie.jfnetworklib.model.CatalogItem;
import com.calravik.jewelfie.jfnetworklib.model.InventoryPolicy;
import com.calravik.jewelfie.jfuicommon.JFUICommonLibManager;
import com.calravik.jewelfie.jfuicommon.R;
import com.calravik.jewelfie.jfuicommon.utils.CommonUtil;
import com.calravik.jewelfie.jfuicommon.utils.JewelfieThemeManager;
import com.calravik.jewelfie.jfuicommon.utils.PicassoCacheType;
import com.calravik.jewelfie.jfuicommon.utils.imagedownloader.ImageDownLoader;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class AddTagItemsToBuyCartReviewFragment extends Fragment {

    /**
     * newInstance also keeps the list in the arguments, so a fragment the framework rebuilds
     * shows it again. One built with the no-argument constructor alone shows an empty list until
     * setCatalogItems is called.
     */
    private ArrayList<CatalogItem> mCatalogItems = new ArrayList<CatalogItem>();
    private AddToCartListener mCallbackListener;
    private static final String CATALOG_ITEMS = "catalog_items";

    /**
     * Items the user has ticked, shared by every row holder. Membership checks and removals go by
     * CatalogItem.equals, as List.contains and List.remove do.
     */
    private ArrayList<CatalogItem> mAddToCartSelectItems = new ArrayList<CatalogItem>();

    /**
     * Implemented by the host activity; it receives the selected items when the add button is
     * pressed with at least one item ticked.
     */
    public interface AddToCartListener{
        public void addSelectedItemsToCart(ArrayList<CatalogItem> catalogItems);
    }

    //Static method
    public static AddTagItemsToBuyCartReviewFragment newInstance(ArrayList<CatalogItem> catalogItems){
        // The list is both set on the field and put in the arguments, so it is available before
        // onCreate and again after the framework rebuilds the fragment.
        AddTagItemsToBuyCartReviewFragment fragment = new AddTagItemsToBuyCartReviewFragment();
        fragment.setCatalogItems(catalogItems);
        Bundle args = new Bundle();
        args.putSerializable(CATALOG_ITEMS, catalogItems);
        fragment.setArguments(args);
        return  fragment;
    }
    public AddTagItemsToBuyCartReviewFragment(){

    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Selection is reset on every creation, so a rebuilt fragment shows all rows unticked.
        mAddToCartSelectItems = new ArrayList<CatalogItem>();
        if (getArguments() != null) {
            // When arguments exist, their list replaces whatever setCatalogItems stored.
            mCatalogItems = (ArrayList<CatalogItem>) getArguments().getSerializable(CATALOG_ITEMS);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.tag_items_review_fragment, container, false);
        return v;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Hosts that don't implement the interface leave the listener null, and the add button
        // then does nothing.
        if (context instanceof AddToCartListener) {
            mCallbackListener = (AddToCartListener) context;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        AddToCartFromTagsReviewAdapter adapter = new AddToCartFromTagsReviewAdapter();
        RecyclerView recyclerView;
        recyclerView =(RecyclerView) view.findViewById(R.id.recycler_view_tag_items);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);

        // The button takes the theme's primary colour at runtime instead of a colour from the
        // layout.
        view.findViewById(R.id.add_button).setBackgroundColor(JewelfieThemeManager.getManager().getPrimaryColor());
        view.findViewById(R.id.add_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mCallbackListener != null) {
                    // With nothing ticked, a toast is shown and the host isn't called.
                    if (mAddToCartSelectItems == null || mAddToCartSelectItems.size() == 0) {
                        Toast.makeText(JFUICommonLibManager.getInstance().getContext(), R.string.add_to_buy_cart_msg, Toast.LENGTH_SHORT).show();
                    } else {
                        // Passes the live selection list itself, so later taps change the list the
                        // host received.
                        mCallbackListener.addSelectedItemsToCart(mAddToCartSelectItems);
                    }
                }
            }
        });


    }

    /**
     * Reads mCatalogItems on every call rather than holding a copy, so it always reflects the
     * field's current list.
     */
    private class AddToCartFromTagsReviewAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CartItemViewHolder(LayoutInflater.from((getActivity())).inflate(R.layout.add_to_cart_from_tag, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((CartItemViewHolder)holder).configureView(mCatalogItems.get(position));
        }

        @Override
        public int getItemCount() {
            return mCatalogItems.size();
        }
    }

    /**
     * Holders are recycled by the RecyclerView, so configureView resets every view it touches on
     * each bind.
     */
    protected class CartItemViewHolder extends RecyclerView.ViewHolder {

        private final ImageView mItemImageView;
        private final TextView mItemNameTextView;
        private final TextView mItemOfferPrice;
        private final CheckBox mSelectBox;
        private final RelativeLayout mOuterLayout;
        private final TextView mOutOfStockOverLay;


        public CartItemViewHolder(View itemView) {
            super(itemView);
            mOuterLayout = (RelativeLayout) itemView.findViewById(R.id.outer_layout);
            mItemImageView = (ImageView) itemView.findViewById(R.id.itemImage);
            mItemNameTextView = (TextView) itemView.findViewById(R.id.itemName);
            mItemOfferPrice = (TextView) itemView.findViewById(R.id.itemOfferPrice);
            mSelectBox = (CheckBox) itemView.findViewById(R.id.select_cart_item_check);
            mOutOfStockOverLay = (TextView) itemView.findViewById(R.id.out_of_stock_overlay);
        }

        public void configureView(final CatalogItem catalogItem){
            if (JFUICommonLibManager.getInstance().getAppWorkingMode() == AppWorkingMode.AppWorkingModeOnline) {
                // Online mode uses the default Picasso instance. Otherwise the Picasso instance
                // set up by ImageDownLoader for the product-image cache type is used, which keeps
                // thumbnails available offline.
                Picasso.with(getActivity()).load(catalogItem.getThumbnail().getSmallImageUrlString()).placeholder(R.drawable.catalog_default_icon).fit().into(mItemImageView);
            } else {
                ImageDownLoader.getInstance().getPicassoForCacheType(PicassoCacheType.PRODUCT_IMAGES).load(catalogItem.getThumbnail().getSmallImageUrlString()).placeholder(R.drawable.catalog_default_icon).fit().into(mItemImageView);
            }
            mItemNameTextView.setText(catalogItem.getCatalogItemName());
            // The price row is hidden when the item turns price display off, so a recycled row
            // doesn't keep the previous item's price.
            if (catalogItem.isShowPriceEnable()) {
                mItemOfferPrice.setVisibility(View.VISIBLE);
                mItemOfferPrice.setText(CommonUtil.getCurrencyFormattedPrice(catalogItem.getCatalogItemSellingPrice()));
            } else {
                mItemOfferPrice.setVisibility(View.GONE);
            }

            // ColorStateList uses the first entry that matches, so the checked state must come
            // before the empty catch-all. Checked boxes get the accent colour and all others the
            // primary colour.
            int[][] states = new int[][]{
                    new int[]{android.R.attr.state_checked},
                    new int[]{},
            };

            int[] colors = new int[]{
                    JewelfieThemeManager.getManager().getAccentColor(),
                    JewelfieThemeManager.getManager().getPrimaryColor()
            };
            CompoundButtonCompat.setButtonTintList(mSelectBox, new ColorStateList(states, colors));

            // The box state is taken from the selection list, not from the recycled holder, so
            // ticks follow the item as rows scroll.
            if (mAddToCartSelectItems.contains(catalogItem)) {
                mSelectBox.setChecked(true);
            } else {
                mSelectBox.setChecked(false);
            }

            // Out-of-stock rows lose their click listener and checkbox and show the overlay
            // instead, so they can never enter the selection.
            if (catalogItem.getInventoryPolicy() == InventoryPolicy.OutOfStock) {
                mOuterLayout.setOnClickListener(null);
                mOutOfStockOverLay.setVisibility(View.VISIBLE);
                mSelectBox.setVisibility(View.GONE);
            } else {
                mOutOfStockOverLay.setVisibility(View.GONE);
                mSelectBox.setVisibility(View.VISIBLE);
                View.OnClickListener outerListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A tap toggles membership: an item already selected is removed and
                        // unticked, otherwise it is added and ticked.
                        if (mAddToCartSelectItems.contains(catalogItem)) {
                            mAddToCartSelectItems.remove(catalogItem);
                            mSelectBox.setChecked(false);
                        } else {
                            if (!mAddToCartSelectItems.contains(catalogItem) && catalogItem.getInventoryPolicy() != InventoryPolicy.OutOfStock) {
                                mAddToCartSelectItems.add(catalogItem);
                                mSelectBox.setChecked(true);
                            }
                        }
                    }
                };
                mOuterLayout.setOnClickListener(outerListener);
                // The same listener is set on the checkbox, so a tap on the box itself also
                // updates the list. The explicit setChecked calls then keep the box matched to the
                // list.
                mSelectBox.setOnClickListener(outerListener);
            }


        }
    }

    public ArrayList<CatalogItem> getCatalogItems() {
        return mCatalogItems;
    }

    /**
     * Only replaces the field; the adapter is not notified here.
     */
    public void setCatalogItems(ArrayList<CatalogItem> mCatalogItems) {
        this.mCatalogItems = mCatalogItems;
    }
}
