/*
 * Shows a titled, horizontally scrolling row of catalog items from a CatalogueSection, with
 * optional prices. It passes item taps, More-link taps and paging requests to an
 * ICatalogSectionViewCallbackListener. The constructors inflate and set up the row; initWithData
 * then builds the inner adapter and chooses between an extra load-more position in endless mode
 * and a visible More link otherwise. The adapter holds the section's own list instance, so items
 * appended to that list appear after notifyDatasetChanged. This view receives the adapter's
 * item-click and load-more events through its IRecyclerViewEventListener methods and forwards them
 * to the callback.
 */
package com.calravik.jewelfie.jfuicommon.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calravik.jewelfie.jfnetworklib.AppWorkingMode;
import com.calravik.jewelfie.jfnetworklib.model.CatalogItem;
import com.calravik.jewelfie.jfnetworklib.model.CatalogueSection;
import com.calravik.jewelfie.jfuicommon.JFUICommonLibManager;
import com.calravik.jewelfie.jfuicommon.R;
import com.calravik.jewelfie.jfuicommon.adapters.IRecyclerViewEventListener;
import com.calravik.jewelfie.jfuicommon.adapters.RecyclerEndlessAdapter;
import com.calravik.jewelfie.jfuicommon.utils.CommonUtil;
import com.calravik.jewelfie.jfuicommon.utils.PicassoCacheType;
import com.calravik.jewelfie.jfuicommon.utils.UIHelper;
import com.calravik.jewelfie.jfuicommon.utils.imagedownloader.ImageDownLoader;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class CatalogueSectionView extends LinearLayout implements IRecyclerViewEventListener {

    /**
     * Implemented by the host; onMoreClick receives the section's name, and loadMore arrives only
     * in endless mode.
     */
    public interface ICatalogSectionViewCallbackListener {
        public void onItemClickListener(CatalogItem item);

        public void onMoreClick(String viewType);

        public void loadMore();
    }

    /**
     * Null until setCallbackListener runs; each forward checks it, so events arriving before then
     * are dropped.
     */
    private ICatalogSectionViewCallbackListener mCallbackListener;
    private CardView mHeaderView;
    private TextView mTitleTextView, mMoreTextView;
    private RecyclerView mHorizontalRecylerView;
    private LandingPageSectionAdapter mLandingPageSectionAdapter;
    /**
     * Set by initWithData; the More link and notifyDatasetChanged both read it, so they rely on
     * that call having happened first.
     */
    private CatalogueSection landingPageSection;
    /**
     * Endless-mode flag; both loadMore forwarding and the adapter's extra position require it.
     */
    private boolean isEndless = false;

    public CatalogueSectionView(Context context) {
        super(context);
        init();
    }

    public CatalogueSectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * No refill is needed, because the adapter shares the model list; only canLoadMore is
     * recomputed, e.g. total 40 with 30 models gives true and 40 with 40 gives false. Without
     * isEndless the flag adds no position.
     */
    public void notifyDatasetChanged() {
        if (mLandingPageSectionAdapter != null) {
            if (landingPageSection.getTotalItems() > landingPageSection.getModels().size())
                mLandingPageSectionAdapter.setCanLoadMore(true);
            else
                mLandingPageSectionAdapter.setCanLoadMore(false);
            mLandingPageSectionAdapter.notifyDataSetChanged();
        }
    }

    private void init() {
        // Passing this as the root attaches the inflated children to this LinearLayout before the
        // lookups below.
        inflate(getContext(), R.layout.catalogue_section_view, this);
        mTitleTextView = (TextView) findViewById(R.id.collection_header_tv);
        mHeaderView = (CardView) findViewById(R.id.headerView);
        mMoreTextView = (TextView) findViewById(R.id.collection_header_more);
        mHorizontalRecylerView = (RecyclerView) findViewById(R.id.collection_item_recylerView);
        initView();
    }

    public void setCallbackListener(ICatalogSectionViewCallbackListener mCallbackListener) {
        this.mCallbackListener = mCallbackListener;
    }

    public void initView() {

        // Tells the RecyclerView that its own size does not depend on the adapter's contents.
        mHorizontalRecylerView.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mHorizontalRecylerView.setLayoutManager(mLayoutManager);
        // The More link sends the section's name as the viewType argument and relies on
        // initWithData having set the section.
        mMoreTextView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mCallbackListener != null) {
                    mCallbackListener.onMoreClick(landingPageSection.getName());
                }
            }
        });
        // Adds 2dp of spacing between items, converted to pixels with the library manager's
        // context.
        mHorizontalRecylerView.addItemDecoration(new HorizontalSpceDecorator(UIHelper.dpToPx(JFUICommonLibManager.getInstance().getContext(), 2)));

        mHorizontalRecylerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Keep the parent from stealing touches while the list is scrolling
                boolean enable = newState != RecyclerView.SCROLL_STATE_IDLE;
                // Passing false when scrolling returns to idle lets the parent intercept touches
                // again.
                mHorizontalRecylerView.getParent()
                        .requestDisallowInterceptTouchEvent(enable);
            }
        });

    }

    /**
     * Each call creates a fresh adapter over the section's list. With 10 of 25 items loaded in
     * endless mode, canLoadMore is true, the More link is hidden and there are 11 positions;
     * without endless mode there are 10 positions and the More link is shown. If the model count
     * exceeds the total, neither branch runs, so canLoadMore and the More link keep their previous
     * state.
     */
    public void initWithData(final CatalogueSection model, boolean isEndless) {
        landingPageSection = model;
        mTitleTextView.setText(model.getDisplayName());
        ArrayList<CatalogItem> items = model.getModels();
        mLandingPageSectionAdapter = new LandingPageSectionAdapter(getContext(), items);
        mHorizontalRecylerView.setAdapter(mLandingPageSectionAdapter);
        this.isEndless = isEndless;
        if (items.size() < model.getTotalItems()) {
            if (!isEndless) {
                mLandingPageSectionAdapter.setCanLoadMore(false);
                mMoreTextView.setVisibility(VISIBLE);
            } else {
                mLandingPageSectionAdapter.setCanLoadMore(true);
                mMoreTextView.setVisibility(GONE);
            }
        } else if (items.size() == model.getTotalItems()) {
            mLandingPageSectionAdapter.setCanLoadMore(false);
            mMoreTextView.setVisibility(GONE);
        }
    }

    /**
     * Lets several section rows share one pool of recycled view holders.
     */
    public void setRecycledViewPool(RecyclerView.RecycledViewPool recycledViewPool) {
        mHorizontalRecylerView.setRecycledViewPool(recycledViewPool);
    }

    @Override
    public void loadMore() {
        // Reached through the IRecyclerViewEventListener given to the adapter, and forwarded only
        // in endless mode.
        if (mCallbackListener != null && isEndless)
            mCallbackListener.loadMore();
    }

    @Override
    public void onItemClick(int position) {
        // Positions map straight onto the section's model list, because the adapter neither
        // filters nor copies it.
        if (mCallbackListener != null)
            mCallbackListener.onItemClickListener(mLandingPageSectionAdapter.getItemAtPosition(position));
    }

    private class LandingPageSectionAdapter extends RecyclerEndlessAdapter {
        private final Context mContext;
        /**
         * This is the same instance as the section's model list, not a copy, so items added to
         * that list are visible here.
         */
        private final ArrayList<CatalogItem> catalogItems;

        public LandingPageSectionAdapter(Context context, ArrayList<CatalogItem> items) {
            super(CatalogueSectionView.this, context);
            this.mContext = context;
            this.catalogItems = items;

        }

        @Override
        protected RecyclerView.ViewHolder getContentViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.landingpage_catalogue_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        protected void bindContentViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            final CatalogItem item = catalogItems.get(position);
            final ViewHolder mHolder = ((ViewHolder) holder);
            mHolder.mItemTitleTextView.setText(item.getCatalogItemName());
            if (item.getThumbnail() != null) {
                // Online mode loads through the default Picasso instance; otherwise the load goes
                // through the ImageDownLoader instance for the product-image cache.
                if (JFUICommonLibManager.getInstance().getAppWorkingMode() == AppWorkingMode.AppWorkingModeOnline) {
                    Picasso.with(mContext).load(item.getThumbnail().getMediumImageUrlString()).placeholder(R.drawable.catalog_default_icon).fit().into(mHolder.mItemImageView);
                } else {
                    ImageDownLoader.getInstance().getPicassoForCacheType(PicassoCacheType.PRODUCT_IMAGES).load(item.getThumbnail().getMediumImageUrlString()).placeholder(R.drawable.catalog_default_icon).fit().into(mHolder.mItemImageView);

                }
            } else {
                // With no thumbnail, the default icon is set directly.
                mHolder.mItemImageView.setImageResource(R.drawable.catalog_default_icon);
            }

            // Both branches set the price's visibility, because a recycled holder would otherwise
            // keep the previous item's state.
            if (item.isShowPriceEnable()) {
                mHolder.mItemPriceTextView.setVisibility(VISIBLE);
                mHolder.mItemPriceTextView.setText(CommonUtil.getCurrencyFormattedPrice(item.getCatalogItemSellingPrice()));
            } else {
                mHolder.mItemPriceTextView.setVisibility(GONE);
            }

            // The tag keeps the bound catalog item on the image view.
            mHolder.mItemImageView.setTag(item);
            mHolder.mItemImageView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mCallbackListener != null) {
                        // This name binds to the listener field inherited from
                        // RecyclerEndlessAdapter, since the outer callback type has no
                        // onItemClick; the position is the one captured at bind time.
                        mCallbackListener.onItemClick(position);
                    }
                }
            });
        }

        public CatalogItem getItemAtPosition(int position) {
            return catalogItems.get(position);
        }

        @Override
        public int getItemCount() {
            // For example, 12 items in endless mode with canLoadMore true give 13 positions; any
            // other case gives 12.
            return CatalogueSectionView.this.isEndless && canLoadMore ? catalogItems.size() + 1 : catalogItems.size();

        }


        private class ViewHolder extends RecyclerView.ViewHolder {
            private final ImageView mItemImageView;
            private final TextView mItemPriceTextView;
            private final TextView mItemTitleTextView;


            public ViewHolder(View itemView) {
                super(itemView);
                mItemImageView = (ImageView) itemView.findViewById(R.id.catalogue_item_cover_photo);
                mItemPriceTextView = (TextView) itemView.findViewById(R.id.catalogue_item_actualprice);
                mItemTitleTextView = (TextView) itemView.findViewById(R.id.catalogue_item_name);
            }

        }
    }

}
