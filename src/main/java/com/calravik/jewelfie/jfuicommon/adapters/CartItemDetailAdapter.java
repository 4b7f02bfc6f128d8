/*
 * RecyclerView adapter that lists the buy-cart items held by the sync manager registered under
 * BUY_CART_SYNC_MANAGER. It fetches that dataset through the library manager each time it counts
 * or creates rows, instead of keeping its own copy. When canLoadMore is set, one extra trailing
 * row shows a loading layout. CartDetailViewHolder binds the item rows and receives the dataset,
 * the context, this adapter and the click listener.
 */
package com.calravik.jewelfie.jfuicommon.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.calravik.jewelfie.jfuicommon.JFUICommonLibManager;
import com.calravik.jewelfie.jfuicommon.R;
import com.calravik.jewelfie.jfuicommon.listeners.ICartItemClickListener;
import com.calravik.jewelfie.jfuicommon.utils.SyncManager;
import com.calravik.jewelfie.jfuicommon.viewholders.CartDetailViewHolder;

public class CartItemDetailAdapter extends RecyclerView.Adapter {

    /**
     * View type for a cart item row; LOADING_VIEW marks the trailing progress row.
     */
    private static final int DETAIL_VIEW = 0;
    private static final int LOADING_VIEW = 1;

    private boolean canLoadMore = false;

    private final Context mContext;
    private ICartItemClickListener iCartItemClickListener = null;

    public CartItemDetailAdapter(Context context, ICartItemClickListener cartItemClickListener) {
        this.mContext = context;
        iCartItemClickListener = cartItemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == DETAIL_VIEW) {
            View productDetailView = inflater.inflate(R.layout.product_cart_item, parent, false);
            // The holder gets the live dataset itself, so it reads item data straight from the
            // sync manager.
            viewHolder = new CartDetailViewHolder(productDetailView, JFUICommonLibManager.getInstance()
                       .getmListener().getSyncManager(SyncManager.BUY_CART_SYNC_MANAGER).getDisplayDataset(), mContext, this, iCartItemClickListener);
        } else if (viewType == LOADING_VIEW){
            View loadingView = inflater.inflate(R.layout.loading_view, parent, false);
            // ViewHolder is abstract, so an empty anonymous subclass wraps the loading layout.
            viewHolder = new RecyclerView.ViewHolder(loadingView) {};
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Loading rows have nothing to bind.
        if (getItemViewType(position) == DETAIL_VIEW) {
            CartDetailViewHolder cartDetailViewHolder = (CartDetailViewHolder) holder;
            cartDetailViewHolder.configView(position);
        }
    }

    /**
     * Changes both the row count and the type of the last row; this method calls no notify method
     * on the adapter.
     */
    public void setCanLoadMore(boolean canLoadMore) {
        this.canLoadMore = canLoadMore;
    }

    @Override
    public int getItemViewType(int position) {
        int itemViewType = DETAIL_VIEW;
        if(canLoadMore) {
            // With canLoadMore set and three cart items, the count is 4, so position 3 is the
            // loading row and positions 0 to 2 are items.
            itemViewType = (position == getItemCount() - 1) ? LOADING_VIEW : DETAIL_VIEW;
        }
        return itemViewType;
    }

    @Override
    public int getItemCount() {
        int itemCount = JFUICommonLibManager.getInstance().getmListener()
                    .getSyncManager(SyncManager.BUY_CART_SYNC_MANAGER).getDisplayDataset().size();
        return canLoadMore ? itemCount + 1 : itemCount;
    }
}
