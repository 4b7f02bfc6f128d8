/*
 * Binds one BuyCartItem from the shared list to a cart row, showing its name, prices, thumbnail,
 * quantity, inventory status and ship-by date. The constructor looks up the child views once, and
 * configView(position) must run on every bind because rows are recycled and each bind re-sets
 * visibilities, texts and listeners. Taps change no data here: they are passed to the
 * ICartItemClickListener. A row tap sends the current layout position, while the quantity and
 * remove taps send the position captured at bind time.
 */
package com.calravik.jewelfie.jfuicommon.viewholders;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calravik.jewelfie.jfnetworklib.AppWorkingMode;
import com.calravik.jewelfie.jfnetworklib.model.BuyCartItem;
import com.calravik.jewelfie.jfnetworklib.model.CatalogItem;
import com.calravik.jewelfie.jfnetworklib.model.InventoryPolicy;
import com.calravik.jewelfie.jfuicommon.JFUICommonLibManager;
import com.calravik.jewelfie.jfuicommon.R;
import com.calravik.jewelfie.jfuicommon.listeners.ICartItemClickListener;
import com.calravik.jewelfie.jfuicommon.utils.CommonUtil;
import com.calravik.jewelfie.jfuicommon.utils.PicassoCacheType;
import com.calravik.jewelfie.jfuicommon.utils.SyncManager;
import com.calravik.jewelfie.jfuicommon.utils.UIHelper;
import com.calravik.jewelfie.jfuicommon.utils.imagedownloader.ImageDownLoader;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents each item in the list
 */
public class CartDetailViewHolder extends RecyclerView.ViewHolder {

    /**
     * The adapter's list itself is kept, not a copy, so configView always indexes the list the
     * adapter currently holds.
     */
    private final List<BuyCartItem> mCatalogItems;
    private Context mContext;
    /**
     * Holds the catalog item of the most recent configView call and is overwritten on each bind.
     */
    private CatalogItem mCatalogItem;
    private LinearLayout mOuterLayout;
    private ImageView mCartItemView;
    private TextView mItemName;
    private TextView mSellingPrice;
    private TextView mOriginalPrice;
    private TextView mQuantitySelector, mInventoryStatus;
    private ImageView mRemoveFromCart;
    private TextView mShipByDate;
    private LinearLayout mShipByDateTitle, mQtyView;
    private RecyclerView.Adapter mAdapter;
    private ICartItemClickListener mICartItemClickListener;

    public CartDetailViewHolder(View itemView, List<BuyCartItem> catalogItems, Context context, RecyclerView.Adapter adapter, ICartItemClickListener mICartItemClickListener) {
        super(itemView);
        mContext = context;
        mCatalogItems = catalogItems;
        mAdapter = adapter;
        this.mICartItemClickListener = mICartItemClickListener;

        mOuterLayout = (LinearLayout) itemView.findViewById(R.id.detail_view);
        mCartItemView = (ImageView) itemView.findViewById(R.id.cart_item);
        mItemName = (TextView) itemView.findViewById(R.id.cart_item_name);
        mSellingPrice = (TextView) itemView.findViewById(R.id.cart_item_selling_price);
        mOriginalPrice = (TextView) itemView.findViewById(R.id.cart_item_original_price);
        mQuantitySelector = (TextView) itemView.findViewById(R.id.quantity_selector);
        mInventoryStatus = (TextView) itemView.findViewById(R.id.inventory_status);
        mRemoveFromCart = (ImageView) itemView.findViewById(R.id.remove_from_cart);
        mShipByDate = (TextView) itemView.findViewById(R.id.shipByDateValue);
        mShipByDateTitle = itemView.findViewById(R.id.buyCartShipByLL);
        mQtyView = itemView.findViewById(R.id.buyCartQtyLL);
    }

    /**
     * The position must be a valid index into mCatalogItems, and the quantity and remove listeners
     * keep this same value until the row is bound again.
     */
    public void configView(final int position) {

        final BuyCartItem buyCartItem = mCatalogItems.get(position);
        mCatalogItem = buyCartItem.getItem();
        mItemName.setText(mCatalogItem.getCatalogItemName());

        // Both prices are made visible first, and the original price is then hidden unless a
        // discount exists; with a discount the row shows the struck-through original next to the
        // selling price.
        if (mCatalogItem.isShowPriceEnable()) {
            mSellingPrice.setVisibility(View.VISIBLE);
            mOriginalPrice.setVisibility(View.VISIBLE);
            if (mCatalogItem.isDiscountAvailable()) {
                mOriginalPrice.setVisibility(View.VISIBLE);
                mOriginalPrice.setText(CommonUtil.getCurrencyFormattedPrice(mCatalogItem.getCatalogItemOriginalPrice()));
                // OR-ing keeps any existing paint flags and adds the strike-through line.
                mOriginalPrice.setPaintFlags(mOriginalPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

            } else {
                mOriginalPrice.setVisibility(View.GONE);
            }
            mSellingPrice.setText(CommonUtil.getCurrencyFormattedPrice(mCatalogItem.getCatalogItemSellingPrice()));
        } else {
            mSellingPrice.setVisibility(View.GONE);
            mOriginalPrice.setVisibility(View.GONE);
        }


        // In online mode the default Picasso instance loads the image; in any other mode the
        // product-image cache instance from ImageDownLoader does, and both show the default icon
        // while loading.
        if (mCatalogItem.getThumbnail() != null) {
            if (JFUICommonLibManager.getInstance().getAppWorkingMode() == AppWorkingMode.AppWorkingModeOnline) {
                Picasso.with(mContext).load(mCatalogItem.getThumbnail().getMediumImageUrlString()).fit().placeholder(R.drawable.catalog_default_icon).into(mCartItemView);
            } else {
                ImageDownLoader.getInstance().getPicassoForCacheType(PicassoCacheType.PRODUCT_IMAGES)
                        .load(mCatalogItem.getThumbnail().getMediumImageUrlString()).fit().placeholder(R.drawable.catalog_default_icon).into(mCartItemView);
            }
        } else {
            // Pending requests on both Picasso instances are cancelled so an earlier load for this
            // recycled view cannot replace the default icon later.
            Picasso.with(mContext).cancelRequest(mCartItemView);
            ImageDownLoader.getInstance().getPicassoForCacheType(PicassoCacheType.PRODUCT_IMAGES).cancelRequest(mCartItemView);
            mCartItemView.setImageResource(R.drawable.catalog_default_icon);
        }

        final int inventoryCount = mCatalogItem.getInventoryCount();
        // The quantity text is set only when the buy-cart sync manager's display dataset contains
        // the item, and it then reads the element at the same position in that dataset, not in
        // mCatalogItems, cast to BuyCartItem.
        if (JFUICommonLibManager.getInstance().getmListener().getSyncManager(SyncManager.BUY_CART_SYNC_MANAGER).getDisplayDataset().contains(mCatalogItem)) {

            mQuantitySelector.setText(String.valueOf(((BuyCartItem) JFUICommonLibManager.getInstance().getmListener().getSyncManager(SyncManager.BUY_CART_SYNC_MANAGER).getDisplayDataset().get(position)).getQuantity()));
        }
        // The tap passes the bind-time position on to the listener through showNumberPickerDialog.
        mQtyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNumberPickerDialog(position);
            }
        });


        String displayMessage = mCatalogItem.getInventoryPolicy().getStringInventoryPolicy();
        InventoryPolicy inventoryPolicy = mCatalogItem.getInventoryPolicy();
        // The selector is made visible again before the policy checks, so only OutOfStock can hide
        // it and a recycled row does not stay hidden.
        mQuantitySelector.setVisibility(View.VISIBLE);
        if (inventoryPolicy == InventoryPolicy.InStock) {
            // Below 10 the text reads "Only", so a count of 3 shows "(Only 3 left)" and 12 shows
            // "(12 left)".
            if (inventoryCount < 10) {
                mInventoryStatus.setText("(Only " + inventoryCount + " left)");
            } else {
                mInventoryStatus.setText("(" + inventoryCount + " left)");
            }

            // Red marks a cart quantity above stock: quantity 5 against 3 in stock is red, while
            // quantity 3 against 3 stays green.
            if (buyCartItem.getQuantity() > mCatalogItem.getInventoryCount())
                mInventoryStatus.setTextColor(Color.RED);
            else
                mInventoryStatus.setTextColor(mContext.getResources().getColor(android.R.color.holo_green_light));

        } else if (inventoryPolicy == InventoryPolicy.OutOfStock) {
            // The policy's own string is shown, and the quantity selector is hidden because
            // nothing can be bought.
            mInventoryStatus.setText("(" + displayMessage + ")");
            mInventoryStatus.setTextColor(mContext.getResources().getColor(android.R.color.holo_red_light));
            mQuantitySelector.setVisibility(View.GONE);
        } else if (inventoryPolicy == InventoryPolicy.MadeToOrder) {
            // Made-to-order items keep the selector visible and show the policy string in green.
            mInventoryStatus.setText("(" + displayMessage + ")");
            mInventoryStatus.setTextColor(mContext.getResources().getColor(android.R.color.holo_green_light));
        }

        // The ship-by row is shown only for a non-empty date string, and is hidden otherwise.
        if (mCatalogItem.getShipsByDate() != null && !TextUtils.isEmpty(mCatalogItem.getShipsByDate())) {
            mShipByDateTitle.setVisibility(View.VISIBLE);
            mShipByDate.setText(UIHelper.getFormattedStringDate(mCatalogItem.getShipsByDate()));
        } else {
            mShipByDateTitle.setVisibility(View.GONE);
        }

        mOuterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getLayoutPosition is read at click time, so it gives the row's current place in
                // the layout rather than the bind-time position.
                mICartItemClickListener.onItemClick(v, getLayoutPosition());
            }
        });
        mOuterLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so no other long-click handling runs for
                // the row.
                return true;
            }
        });

        mRemoveFromCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The single bind-time position is wrapped in a list, and the call is skipped when
                // no listener is set.
                ArrayList<Integer> removeItem = new ArrayList<>();
                removeItem.add(position);
                if(mICartItemClickListener!=null)
                mICartItemClickListener.removeItemFromCart(removeItem);
            }
        });


    }

    /**
     * Asks the listener to update the quantity of the selected item
     *
     * @param position position of item selected
     */
    private void showNumberPickerDialog(int position) {

        // No dialog is built here: the listener receives the position and does the update, and
        // nothing happens when the listener is null.
        if(mICartItemClickListener!=null)
        mICartItemClickListener.updateQty(position);
    }

}
