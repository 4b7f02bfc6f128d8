/*
 * Shows a titled horizontal carousel of catalog items for one brands section, with a More link,
 * and reports taps through IBrandsCarousalSectionViewCallbackListener. init() inflates the layout,
 * tints the header texts with the theme's primary colour and sets up the RecyclerView.
 * initWithData() must then be called to set the title and create the adapter over the section's
 * models. The adapter shows at most DEFAULT_COUNT items, while notifyDatasetChanged() tells it
 * whether the section holds more items than are loaded. This view is the adapter's event listener
 * and passes loadMore and item clicks on to the callback when one is set.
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
import com.calravik.jewelfie.jfnetworklib.model.BrandsCarousalSection;
import com.calravik.jewelfie.jfnetworklib.model.CatalogItem;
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

public class BrandsCarousalSectionView extends LinearLayout implements IRecyclerViewEventListener {

  private RecyclerView mHorizontalRecylerView;
  private CardView mHeaderView;
  private TextView mTitleTextView;
  private TextView mMoreTextView;
  private BrandsCarousalSection landingPageSection;
  private BrandsPageSectionAdapter mLandingPageSectionAdapter;

  private IBrandsCarousalSectionViewCallbackListener mCallbackListener;

  /**
   * Does nothing until initWithData() has created the adapter, which also guarantees that
   * landingPageSection is set. Example: a total of 40 with 20 loaded enables loading more, and 20
   * of 20 disables it.
   */
  public void notifyDatasetChanged() {
    if (mLandingPageSectionAdapter != null) {
      if (landingPageSection.getTotalItems() > landingPageSection.getModels().size()) {
        mLandingPageSectionAdapter.setCanLoadMore(true);
      } else {
        mLandingPageSectionAdapter.setCanLoadMore(false);
      }
      mLandingPageSectionAdapter.notifyDataSetChanged();
    }
  }

  /**
   * Upper bound on the adapter's item count; initWithData() uses the same 10 as a literal for the
   * More link.
   */
  private final int DEFAULT_COUNT = 10;

  public BrandsCarousalSectionView(Context context) {
    super(context);
    init();
  }

  public BrandsCarousalSectionView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  private void init() {
    inflate(getContext(), R.layout.brands_carousal_section_view, this);
    mTitleTextView = (TextView) findViewById(R.id.brands_header_tv);
    mMoreTextView = (TextView) findViewById(R.id.brand_header_more);
    mMoreTextView.setTextColor(JewelfieThemeManager.getManager().getPrimaryColor());
    mTitleTextView.setTextColor(JewelfieThemeManager.getManager().getPrimaryColor());
    mHeaderView = (CardView) findViewById(R.id.headerView);
    mHorizontalRecylerView = (RecyclerView) findViewById(R.id.collection_item_recylerView);
    initView();
  }

  public void setCallbackListener(IBrandsCarousalSectionViewCallbackListener mCallbackListener) {
    this.mCallbackListener = mCallbackListener;
  }

  public void initView() {
    // The RecyclerView's own size does not depend on its content, so adapter changes do not
    // trigger a relayout of it.
    mHorizontalRecylerView.setHasFixedSize(true);
    LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
    layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
    mHorizontalRecylerView.setLayoutManager(layoutManager);
    // Passes 2 dp, converted to pixels with the library manager's context, to
    // HorizontalSpceDecorator.
    mHorizontalRecylerView.addItemDecoration(
        new HorizontalSpceDecorator(
            UIHelper.dpToPx(JFUICommonLibManager.getInstance().getContext(), 2)));
    mHorizontalRecylerView.addOnScrollListener(
        new RecyclerView.OnScrollListener() {
          // Sends true while dragging or settling and false when idle, so the parent can intercept
          // touches again once scrolling stops.
          @Override
          public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // block vertical scroll here, as we don't want user to scroll vertically
            mHorizontalRecylerView
                .getParent()
                .requestDisallowInterceptTouchEvent((newState != RecyclerView.SCROLL_STATE_IDLE));
          }
        });
  }

  /**
   * Creates a new adapter over the section's models each time. The section is kept for later More
   * clicks and for notifyDatasetChanged().
   */
  public void initWithData(BrandsCarousalSection landingPageSection) {
    this.landingPageSection = landingPageSection;
    mTitleTextView.setText(landingPageSection.getDisplayName());
    ArrayList<CatalogItem> models = landingPageSection.getModels();
    mLandingPageSectionAdapter = new BrandsPageSectionAdapter(getContext(), models);
    mHorizontalRecylerView.setAdapter(mLandingPageSectionAdapter);
    // More shows only with more than 10 models: 11 models show it, while 10 hide it.
    if (models.size() > 10) {
      mMoreTextView.setVisibility(VISIBLE);
    } else {
      mMoreTextView.setVisibility(GONE);
    }
    mMoreTextView.setOnClickListener(
        new OnClickListener() {
          @Override
          public void onClick(View view) {
            // Reads the section's name and models when tapped, not when bound.
            mCallbackListener.onBrandMoreClick(
                landingPageSection.getDisplayName(), landingPageSection.getModels());
          }
        });
  }

  /**
   * Lets several carousels share one pool of recycled item views.
   */
  public void setRecycledViewPool(RecyclerView.RecycledViewPool mPool) {
    mHorizontalRecylerView.setRecycledViewPool(mPool);
  }

  public interface IBrandsCarousalSectionViewCallbackListener {

    void loadMore();

    void onBrandMoreClick(String sectionTitle, ArrayList<CatalogItem> collectionItemModels);

    void onBrandClickListener(CatalogItem catalogItem);
  }

  /**
   * Endless adapter whose content rows are brand tiles. It keeps the list returned by getModels()
   * as given.
   */
  private class BrandsPageSectionAdapter extends RecyclerEndlessAdapter {

    private final Context mContext;
    private final ArrayList<CatalogItem> catalogItems;

    public BrandsPageSectionAdapter(Context mContext, ArrayList<CatalogItem> catalogItem) {
      // Registers this view as the adapter's event listener.
      super(BrandsCarousalSectionView.this, mContext);
      this.mContext = mContext;
      this.catalogItems = catalogItem;
    }

    @Override
    protected RecyclerView.ViewHolder getContentViewHolder(ViewGroup viewGroup, int viewType) {
      return new ViewHolder(
          LayoutInflater.from(mContext)
              .inflate(R.layout.landingpage_brands_item, viewGroup, false));
    }

    @Override
    protected void bindContentViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
      CatalogItem catalogItem = catalogItems.get(position);
      final ViewHolder mViewHolder = (ViewHolder) viewHolder;
      mViewHolder.mItemTitleTextView.setText(catalogItem.getCatalogItemName());
      // The price is shown, formatted as currency, only when the item enables it. Otherwise it is
      // hidden, so a recycled row never keeps an old price.
      if (catalogItem.isShowPriceEnable()) {
        mViewHolder.mItemPrice.setVisibility(VISIBLE);
        String formattedPrice = CommonUtil.getCurrencyFormattedPrice(catalogItem.getCatalogItemSellingPrice());
        mViewHolder.mItemPrice.setText(formattedPrice);
      } else {
        mViewHolder.mItemPrice.setVisibility(GONE);
      }
      if (catalogItem.getThumbnail() != null) {
        // Online mode loads through Picasso's default instance, and any other mode uses
        // ImageDownLoader's PRODUCT_IMAGES instance. Both show the default icon until loading
        // finishes and fit the image to the view.
        if (JFUICommonLibManager.getInstance().getAppWorkingMode()
            == AppWorkingMode.AppWorkingModeOnline) {
          Picasso.with(mContext)
              .load(catalogItem.getThumbnail().getMediumImageUrlString())
              .placeholder(R.drawable.catalog_default_icon)
              .fit()
              .into(mViewHolder.mItemImageView);
        } else {
          ImageDownLoader.getInstance()
              .getPicassoForCacheType(PicassoCacheType.PRODUCT_IMAGES)
              .load(catalogItem.getThumbnail().getMediumImageUrlString())
              .placeholder(R.drawable.catalog_default_icon)
              .fit()
              .into(mViewHolder.mItemImageView);
        }
      } else {
        // Without a thumbnail the default icon is set directly.
        mViewHolder.mItemImageView.setImageResource(R.drawable.catalog_default_icon);
      }
      // Stores the item on its image view.
      mViewHolder.mItemImageView.setTag(catalogItem);
      mViewHolder.mItemImageView.setOnClickListener(
          new OnClickListener() {
            @Override
            public void onClick(View v) {
              // Uses the position captured at bind time; onItemClick looks the item up again from
              // the adapter's list.
              if (mCallbackListener != null) BrandsCarousalSectionView.this.onItemClick(position);
            }
          });
    }

    public CatalogItem getItemAtPosition(int position) {
      return catalogItems.get(position);
    }

    @Override
    public int getItemCount() {
      // Caps the count at DEFAULT_COUNT, so 25 items report 10 and 4 items report 4.
      return catalogItems.size() < DEFAULT_COUNT ? catalogItems.size() : DEFAULT_COUNT;
    }

    private class ViewHolder extends RecyclerView.ViewHolder {

      private final ImageView mItemImageView;
      private final TextView mItemTitleTextView;
      private final TextView mItemPrice;

      public ViewHolder(View itemView) {
        super(itemView);
        mItemImageView = (ImageView) itemView.findViewById(R.id.catalogue_item_cover_photo);
        mItemTitleTextView = (TextView) itemView.findViewById(R.id.catalogue_item_name);
        mItemPrice = (TextView) itemView.findViewById(R.id.catalogue_item_price);
      }
    }
  }

  @Override
  public void loadMore() {
    // Passed on only when a callback is set; otherwise ignored.
    if (mCallbackListener != null) mCallbackListener.loadMore();
  }

  @Override
  public void onItemClick(int position) {
    if (mCallbackListener != null) {
      // Turns the position into a CatalogItem before handing it to the callback.
      mCallbackListener.onBrandClickListener(mLandingPageSectionAdapter.getItemAtPosition(position));
    }
  }

}
