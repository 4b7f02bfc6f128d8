/*
 * Feeds a list of catalogue items into the endless-scrolling base adapter. The base adapter adds
 * the trailing footer row and asks for more pages, while this class only creates and binds the
 * item rows. Each row loads the item's medium thumbnail through Picasso: the plain instance in
 * online mode, otherwise an instance tied to a product-image cache. It then fills in the name, an
 * optional formatted price and a try-on icon. Image taps are reported by position to the listener
 * given to the constructor.
 */
package com.calravik.jewelfie.jfuicommon.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calravik.jewelfie.jfnetworklib.AppWorkingMode;
import com.calravik.jewelfie.jfnetworklib.model.CatalogItem;
import com.calravik.jewelfie.jfuicommon.JFUICommonLibManager;
import com.calravik.jewelfie.jfuicommon.R;
import com.calravik.jewelfie.jfuicommon.utils.CommonUtil;
import com.calravik.jewelfie.jfuicommon.utils.PicassoCacheType;
import com.calravik.jewelfie.jfuicommon.utils.imagedownloader.ImageDownLoader;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class CatalogItemListAdapter extends RecyclerEndlessAdapter {

    /**
     * The list is kept by reference, not copied, and row positions index straight into it.
     */
    private final ArrayList<CatalogItem> mCatalogueItems;
    private boolean isTryOnEnabled;

    public CatalogItemListAdapter(Context context,
                                  IRecyclerViewEventListener endlessRecyclerViewScrollListener,
                                  ArrayList<CatalogItem> catalogueItems) {
        super(endlessRecyclerViewScrollListener, context);
        mCatalogueItems = catalogueItems;
    }
    
    /**
     * Only rows bound afterwards are affected; rows already on screen keep their icon state until
     * they are bound again.
     */
    public void setTryonEnabled(boolean tryOnEnabled) {
	isTryOnEnabled = tryOnEnabled; 
    }

    @Override
    public RecyclerView.ViewHolder getContentViewHolder(ViewGroup parent, int viewType) {
        // The base class calls this only for non-footer types, and its default content type is
        // CONTENT_VIEWTYPE; any other type returns null.
        if (viewType == CONTENT_VIEWTYPE) {
            return new CatalogueItemViewHolder(getLayoutInflater().inflate
                    (R.layout.catalogue_item_large, parent, false));
        }
        return null;
    }

    @Override
    public void bindContentViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindDataToViewHolder(holder, position);
    }

    private CatalogueItemViewHolder bindDataToViewHolder(RecyclerView.ViewHolder holder,
                                                         final int position) {
        final CatalogItem item = mCatalogueItems.get(position);
        CatalogueItemViewHolder viewHolder = (CatalogueItemViewHolder) holder;
        // Items without a thumbnail get the default icon set directly, which also replaces any
        // image left over from a recycled row.
        if (item.getThumbnail() != null) {
            // Online mode uses the default Picasso instance; every other mode uses the instance
            // that ImageDownLoader gives for product images.
            if(JFUICommonLibManager.getInstance().getAppWorkingMode() == AppWorkingMode.AppWorkingModeOnline) {
                Picasso.with(mContext).load(item.getThumbnail().getMediumImageUrlString())
                        .placeholder(R.drawable.catalog_default_icon).fit().into(viewHolder.mItemImageView);
            } else {
                ImageDownLoader.getInstance().getPicassoForCacheType(PicassoCacheType.PRODUCT_IMAGES)
                        .load(item.getThumbnail().getMediumImageUrlString()).placeholder(R.drawable.catalog_default_icon)
                        .fit().into(viewHolder.mItemImageView);
            }
        } else {
            viewHolder.mItemImageView.setImageResource(R.drawable.catalog_default_icon);
        }

        viewHolder.mItemNameTextView.setText(item.getCatalogItemName());

        // When the item does not allow prices, the whole price row is hidden, not just emptied.
        if (item.isShowPriceEnable()){
            viewHolder.mItemOfferPriceLl.setVisibility(View.VISIBLE);
            viewHolder.mItemOfferPrice.setText(CommonUtil.getCurrencyFormattedPrice(item.getCatalogItemSellingPrice()));
        }else{
            viewHolder.mItemOfferPriceLl.setVisibility(View.GONE);
        }

        // The listener captures this row's position at bind time and is replaced on every bind, so
        // a recycled view reports the item it currently shows.
        viewHolder.mItemImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mCallbackListener != null) {
                    mCallbackListener.onItemClick(position);
                }
            }
        });
        
        // The icon is hidden as INVISIBLE rather than GONE, so its space stays reserved and all
        // rows keep the same layout.
        if(isTryOnEnabled && item.canTry()) {
            viewHolder.showQuickTryOnView();
        } else {
            viewHolder.hideQuickTryOnView();
        }

        return viewHolder;
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows even with canLoadMore set. Otherwise the footer adds one
        // row; for example, 10 items with canLoadMore gives 11 rows, and position 10 is the
        // footer.
        return mCatalogueItems == null ? 0 : canLoadMore ? mCatalogueItems.size() + 1 :
                mCatalogueItems.size();
    }


    /**
     * The position must point at a real item; the footer position lies outside the list.
     */
    public CatalogItem getItem(int position) {
        return mCatalogueItems.get(position);
    }
    
    public static class CatalogueItemViewHolder extends RecyclerView.ViewHolder {

        private final ImageView mItemImageView;
        private final TextView mItemNameTextView;
        private final TextView mItemOfferPrice;
        private final LinearLayout mTryOnIconLl;
        private final LinearLayout mItemOfferPriceLl;
        
        CatalogueItemViewHolder(View view) {
            super(view);
            mItemImageView = (ImageView) view.findViewById(R.id.itemImage);
            mItemNameTextView = (TextView) view.findViewById(R.id.itemName);
            mItemOfferPrice = (TextView) view.findViewById(R.id.itemOfferPrice);
            mTryOnIconLl = (LinearLayout) view.findViewById(R.id.tryOnIconLl);
            mItemOfferPriceLl = (LinearLayout) view.findViewById(R.id.itemOfferPriceLl);
        }
        
        void hideQuickTryOnView() {
            // INVISIBLE keeps the icon's space in the layout.
            mTryOnIconLl.setVisibility(View.INVISIBLE);
        }
        
        void showQuickTryOnView() {
            mTryOnIconLl.setVisibility(View.VISIBLE);
        }
        
    }
}
