/*
 * Base for paged RecyclerView lists. While canLoadMore is set, the last position is a footer row.
 * Binding that footer shows a tinted progress spinner and asks the listener to load more. If
 * errorOccurred has been set, the footer shows retry text instead, and tapping it switches back to
 * the spinner and asks again. Subclasses create and bind content rows and supply getItemCount,
 * which has to include the footer row when canLoadMore is on.
 */
package com.calravik.jewelfie.jfuicommon.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calravik.jewelfie.jfuicommon.R;
import com.calravik.jewelfie.jfuicommon.utils.JewelfieThemeManager;

public abstract class RecyclerEndlessAdapter extends RecyclerView.Adapter{

    protected static final int CONTENT_VIEWTYPE = 1;
    /**
     * Negative so it does not collide with content types; an override of getContentItemViewType
     * must not return -1.
     */
    protected static final int FOOTER_VIEWTYPE = -1;

    /**
     * Read when the footer is bound: true shows the retry text, false starts another load.
     */
    protected boolean errorOccurred = false;

    protected boolean canLoadMore = false;
    protected final IRecyclerViewEventListener mCallbackListener;
    protected Context mContext;

    public RecyclerEndlessAdapter(final IRecyclerViewEventListener endlessRecyclerViewScrollListener, Context context) {
        mCallbackListener = endlessRecyclerViewScrollListener;
        mContext = context;
    }

    protected LayoutInflater getLayoutInflater() {
        return LayoutInflater.from(mContext);
    }

    @Override
    public int getItemViewType(int position) {
        int returnType;
        if (isFooterPosition(position)) {
            returnType = FOOTER_VIEWTYPE;
        } else {
            returnType = getContentItemViewType(position);
        }
        return returnType;
    }

    public boolean isFooterPosition(int position) {
        // Depends on getItemCount counting the footer; with 11 rows and canLoadMore set, only
        // position 10 is the footer.
        return canLoadMore && position == getItemCount() - 1;
    }

    /**
     * Changes the count that subclasses report and where the footer sits; this method calls no
     * notify method on the adapter.
     */
    public void setCanLoadMore(boolean canLoadMore) {
        this.canLoadMore = canLoadMore;
    }

    public boolean hasErrorOccurred() {
        return errorOccurred;
    }

    public void setErrorOccurred(boolean errorOccurred){
        this.errorOccurred = errorOccurred;
    }

    private void showRetryView(RecyclerView.ViewHolder holder) {
        // The flag is cleared as soon as the retry view appears, so the next time the footer is
        // bound it loads instead of showing retry again.
        setErrorOccurred(false);
        View loadingView = holder.itemView.findViewById(R.id.loading_view);
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
        TextView retryTextView = (TextView) holder.itemView.findViewById(R.id.retry_text_view);
        if(retryTextView != null) {
            retryTextView.setText(getRetryViewText());
            retryTextView.setVisibility(View.VISIBLE);
            retryTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mCallbackListener != null) {
                        // The spinner is shown before loadMore is called, so the footer reflects
                        // the request at once.
                        showLoadingView(holder);
                        mCallbackListener.loadMore();
                    }
                }
            });
        }
    }

    private void showLoadingView(RecyclerView.ViewHolder holder) {
        View loadingView = holder.itemView.findViewById(R.id.loading_view);
        if(loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
            ((ProgressBar) loadingView).getIndeterminateDrawable().setColorFilter(JewelfieThemeManager
                    .getManager().getPrimaryColor(), PorterDuff.Mode.MULTIPLY);
        }
        View retryTextView = holder.itemView.findViewById(R.id.retry_text_view);
        if(retryTextView != null) {
            retryTextView.setVisibility(View.GONE);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only the footer layout is created here; every other view type goes to the subclass.
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == FOOTER_VIEWTYPE) {
            View footerView = getLayoutInflater().inflate(R.layout.retry_view, parent, false);
            viewHolder = new RecyclerView.ViewHolder(footerView) {
            };
        } else {
            viewHolder = getContentViewHolder(parent, viewType);
        }

        return viewHolder;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (isFooterPosition(position)) {
            if (hasErrorOccurred()) {
                showRetryView(holder);
            } else {
                showLoadingView(holder);
                if (mCallbackListener != null) {
                    // Every bind of the footer requests another page, so loadMore runs again
                    // whenever the footer is rebound while canLoadMore is still set.
                    mCallbackListener.loadMore();
                }
            }
        } else{
            bindContentViewHolder(holder, position);
        }
    }

    protected abstract RecyclerView.ViewHolder getContentViewHolder(ViewGroup parent, int viewType);

    protected abstract void bindContentViewHolder (RecyclerView.ViewHolder holder, int position);

    /**
     * Subclasses can override this to change the retry label.
     */
    protected String getRetryViewText(){
        return mContext.getResources().getString(R.string.retry);
    }

    /**
     * The default gives every non-footer row the same type.
     */
    protected int getContentItemViewType(int position){
        return CONTENT_VIEWTYPE;
    }
}
