/*
 * Shows a titled, horizontally scrolling row of brands from a BrandsSection and passes brand taps
 * and paging requests to an IBrandsSectionViewCallbackListener. The constructors inflate the
 * layout and set up the list. The caller then calls initWithData, which builds the inner adapter
 * and decides whether an extra load-more position exists. After appending to the section's model
 * list, the caller calls notifyDatasetChanged. The inner adapter keeps its own copy holding only
 * brands with published items, and this view receives the adapter's item-click and load-more
 * events through its IRecyclerViewEventListener methods and forwards them to the callback.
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
import com.calravik.jewelfie.jfnetworklib.model.BrandsSection;
import com.calravik.jewelfie.jfnetworklib.model.CategoryModel;
import com.calravik.jewelfie.jfuicommon.JFUICommonLibManager;
import com.calravik.jewelfie.jfuicommon.R;
import com.calravik.jewelfie.jfuicommon.adapters.IRecyclerViewEventListener;
import com.calravik.jewelfie.jfuicommon.adapters.RecyclerEndlessAdapter;
import com.calravik.jewelfie.jfuicommon.utils.JewelfieThemeManager;
import com.calravik.jewelfie.jfuicommon.utils.PicassoCacheType;
import com.calravik.jewelfie.jfuicommon.utils.UIHelper;
import com.calravik.jewelfie.jfuicommon.utils.imagedownloader.ImageDownLoader;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class BrandsSectionView extends LinearLayout implements IRecyclerViewEventListener {

    /**
     * Implemented by the host to receive a tapped brand and requests for the next page; loadMore
     * reaches it only while the view is in endless mode.
     */
    public interface IBrandsSectionViewCallbackListener {
        public void onBrandClickListener(CategoryModel brand);

        public void loadMore();
    }

    /**
     * Null until setCallbackListener runs; every forward checks it, so events arriving before then
     * are dropped.
     */
    private IBrandsSectionViewCallbackListener mCallbackListener;
    private CardView mHeaderView;
    private TextView mTitleTextView;
    private RecyclerView mHorizontalRecylerView;
    private BrandsPageSectionAdapter mLandingPageSectionAdapter;
    /**
     * The section given to initWithData; notifyDatasetChanged rereads its model list and total
     * count from here.
     */
    private BrandsSection landingPageSection;
    /**
     * Endless-mode flag; both loadMore forwarding and the adapter's extra position require it to
     * be true.
     */
    private boolean isEndless = false;

    public BrandsSectionView(Context context) {
        super(context);
        init();
    }

    public BrandsSectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Rebuilds the filtered list from the section, then recomputes canLoadMore from the total
     * versus the unfiltered model count, e.g. total 30 with 20 models gives true. It does nothing
     * before initWithData, because the adapter is only created there.
     */
    public void notifyDatasetChanged() {
        if (mLandingPageSectionAdapter != null) {
            mLandingPageSectionAdapter.refreshItems(landingPageSection.getModels());
            // canLoadMore can become true even when not endless; getItemCount still adds no extra
            // position then, because it also checks isEndless.
            if (landingPageSection.getTotalItems() > landingPageSection.getModels().size())
                mLandingPageSectionAdapter.setCanLoadMore(true);
            else
                mLandingPageSectionAdapter.setCanLoadMore(false);
            mLandingPageSectionAdapter.notifyDataSetChanged();
        }
    }

    private void init() {
        // Passing this as the root attaches the inflated children to this LinearLayout, so the
        // findViewById calls below can find them.
        inflate(getContext(), R.layout.brands_section_view, this);
        mTitleTextView = (TextView) findViewById(R.id.brands_header_tv);
        mTitleTextView.setTextColor(JewelfieThemeManager.getManager().getPrimaryColor());
        // These values are raw pixels, not dp.
        mTitleTextView.setPadding(10, 0, 0, 0);
        mHeaderView = (CardView) findViewById(R.id.headerView);
        mHorizontalRecylerView = (RecyclerView) findViewById(R.id.collection_item_recylerView);
        initView();
    }

    public void setCallbackListener(IBrandsSectionViewCallbackListener mCallbackListener) {
        this.mCallbackListener = mCallbackListener;
    }

    public void initView() {

        // Tells the RecyclerView that its own size does not depend on the adapter's contents, so
        // item changes need not relayout the list itself.
        mHorizontalRecylerView.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mHorizontalRecylerView.setLayoutManager(mLayoutManager);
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
     * Each call creates a fresh adapter from the section's models. With 10 of 25 brands loaded and
     * isEndless true, canLoadMore is true and the adapter reports 11 positions if all 10 have
     * published items; with isEndless false it reports 10. If the model count exceeds the total,
     * neither branch runs and canLoadMore keeps the base adapter's initial value.
     */
    public void initWithData(final BrandsSection model, boolean isEndless) {
        landingPageSection = model;
        mTitleTextView.setText(model.getDisplayName());
        ArrayList<CategoryModel> items = model.getModels();
        mLandingPageSectionAdapter = new BrandsPageSectionAdapter(getContext(), items);
        mHorizontalRecylerView.setAdapter(mLandingPageSectionAdapter);
        this.isEndless = isEndless;
        if (items.size() < model.getTotalItems()) {
            if (!isEndless) {
                mLandingPageSectionAdapter.setCanLoadMore(false);
            } else
                mLandingPageSectionAdapter.setCanLoadMore(true);
        } else if (items.size() == model.getTotalItems())
            mLandingPageSectionAdapter.setCanLoadMore(false);
    }

    /**
     * Lets several section rows share one pool of recycled view holders.
     */
    public void setRecycledViewPool(RecyclerView.RecycledViewPool recycledViewPool) {
        mHorizontalRecylerView.setRecycledViewPool(recycledViewPool);
    }

    @Override
    public void loadMore() {
        // Reached through the IRecyclerViewEventListener that this view passes to the adapter, and
        // forwarded only in endless mode.
        if (mCallbackListener != null && isEndless)
            mCallbackListener.loadMore();
    }

    @Override
    public void onItemClick(int position) {
        // The position indexes the adapter's filtered list, so the brand is looked up there and
        // not in the section's models.
        if (mCallbackListener != null)
            mCallbackListener.onBrandClickListener((mLandingPageSectionAdapter.getItemAtPosition(position)));
    }

    /**
     * RecyclerEndlessAdapter owns canLoadMore; this subclass creates and binds the brand item
     * holders and reports the list size.
     */
    private class BrandsPageSectionAdapter extends RecyclerEndlessAdapter {
        private final Context mContext;
        /**
         * Own list, filled in the constructor and refilled on notifyDatasetChanged. Positions refer to this list.
         */
        private final ArrayList<CategoryModel> catalogItems = new ArrayList<>();

        public BrandsPageSectionAdapter(Context context, ArrayList<CategoryModel> items) {
            super(BrandsSectionView.this, context);
            this.mContext = context;
            // Only brands with published items are shown
            for (CategoryModel item : items) {
                // For example, 5 brands of which 2 have zero published items yield 3 positions,
                // while initWithData still compares the unfiltered 5 against the total.
                if (item.getPublishedItemsCount() > 0)
                    catalogItems.add(item);
            }
        }

        @Override
        protected RecyclerView.ViewHolder getContentViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.landingpage_brands_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        protected void bindContentViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            final CategoryModel item = catalogItems.get(position);
            final ViewHolder mHolder = ((ViewHolder) holder);
            mHolder.mItemTitleTextView.setText(item.getTitle());
            // Online mode loads through the default Picasso instance; otherwise the load goes
            // through the ImageDownLoader instance for the product-image cache.
            if (item.getThumbnail() != null) {
                if (JFUICommonLibManager.getInstance().getAppWorkingMode() == AppWorkingMode.AppWorkingModeOnline) {
                    Picasso.with(mContext).load(item.getThumbnail().getMediumImageUrlString()).placeholder(R.drawable.catalog_default_icon).fit().into(mHolder.mItemImageView);
                } else {
                    ImageDownLoader.getInstance().getPicassoForCacheType(PicassoCacheType.PRODUCT_IMAGES).load(item.getThumbnail().getMediumImageUrlString()).placeholder(R.drawable.catalog_default_icon).fit().into(mHolder.mItemImageView);
                }
            } else {
                // Pending loads are cancelled on both Picasso instances first, so a load started
                // for an earlier item on this recycled holder cannot later replace the default
                // icon.
                Picasso.with(mContext).cancelRequest(mHolder.mItemImageView);
                ImageDownLoader.getInstance().getPicassoForCacheType(PicassoCacheType.PRODUCT_IMAGES).cancelRequest(mHolder.mItemImageView);
                mHolder.mItemImageView.setImageResource(R.drawable.catalog_default_icon);
            }
            // The tag keeps the bound brand on the image view.
            mHolder.mItemImageView.setTag(item);
            mHolder.mItemImageView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mCallbackListener != null) {
                        // This name binds to the listener field inherited from
                        // RecyclerEndlessAdapter, not the outer view's field, whose type has no
                        // onItemClick; the position is the one captured at bind time.
                        mCallbackListener.onItemClick(position);
                    }
                }
            });
        }

        public CategoryModel getItemAtPosition(int position) {
            return catalogItems.get(position);
        }

        /**
         * Called from notifyDatasetChanged; it clears and refilters the list so that it matches
         * the section's current models.
         */
        private void refreshItems(ArrayList<CategoryModel> items) {
            catalogItems.clear();
            for (CategoryModel item : items) {
                if (item.getPublishedItemsCount() > 0)
                    catalogItems.add(item);
            }
        }

        @Override
        public int getItemCount() {
            // For example, 8 visible brands in endless mode with canLoadMore true give 9
            // positions; any other case gives 8.
            return BrandsSectionView.this.isEndless && canLoadMore ? catalogItems.size() + 1 : catalogItems.size();

        }


        private class ViewHolder extends RecyclerView.ViewHolder {
            private final ImageView mItemImageView;
            private final TextView mItemTitleTextView;


            public ViewHolder(View itemView) {
                super(itemView);
                mItemImageView = (ImageView) itemView.findViewById(R.id.catalogue_item_cover_photo);
                mItemTitleTextView = (TextView) itemView.findViewById(R.id.catalogue_item_name);
            }

        }
    }

}
