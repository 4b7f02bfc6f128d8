/*
 * Hosts the landing page as one vertical grid list whose rows come, in order, from an image
 * carousel header, a chat row, an optional metal-rate row, the catalogue sections and the
 * promotional pictures. initialiseView must be called with the data lists and listeners. It builds
 * the carousel pager and the list adapter, and both adapters then read the container's list fields
 * directly, so callers edit those lists and then call notifyCarouselDataChanged or
 * notifyMainDatasetChanges. The window attach and detach callbacks add and remove the carousel
 * page listener. The selected carousel page is saved and restored through the view's instance
 * state.
 */
package com.calravik.jewelfie.ui.views;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.calravik.jewelfie.R;
import com.calravik.jewelfie.jfnetworklib.model.CarouselPictureModel;
import com.calravik.jewelfie.jfnetworklib.model.CatalogueSection;
import com.calravik.jewelfie.jfuicommon.utils.JewelfieThemeManager;
import com.calravik.jewelfie.jfuicommon.utils.SharedPreferencesUtil;
import com.calravik.jewelfie.jfuicommon.views.CatalogueSectionView;
import com.calravik.jewelfie.jfuicommon.views.JewelfieImageView;
import com.calravik.jewelfie.util.CarouselPictureNavigationHelper;
import com.squareup.picasso.Picasso;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

/**
 * View can show the landingpage we other product sections
 */

public class LandingPageVerticalScrollContainer extends FrameLayout {

    // datasource
    private ArrayList<CatalogueSection> mAdapterDataSet = new ArrayList<>();
    /**
     * Read by ImagesCarouselAdapter for every count and page. initialiseView swaps in the caller's
     * list by reference, so later edits to that list appear after notifyCarouselDataChanged.
     */
    private ArrayList<CarouselPictureModel> mCarouselData = new ArrayList<>();
    //Quick promotions List
    private ArrayList<CarouselPictureModel> mPromotionalPictures = new ArrayList<>();

    /**
     * Set in onAttachedToWindow and cleared in onDetachedFromWindow; isAttachedWithWindow reports
     * it.
     */
    private boolean isAttachedToWindow;

    // views
    private RecyclerView mRecyclerView;
    private ViewPager viewPager;
    /**
     * Created once in initialiseView. The same instance is removed and re-added on attach and
     * detach, so removal must pass this exact object.
     */
    private ViewPager.OnPageChangeListener mCarouselPageChangeListener;
    private LandingPageAdapter mLandingPageAdapter;
    private View rateView;
    private View whatsAppChatView;


    // state data
    private int selectedCarouselIndex = 0;
    /**
     * Bundle key for the selected carousel page, written in onSaveInstanceState and read in
     * onRestoreInstanceState.
     */
    private final String SAVECAROUSELINDEX = "carousleIndex";

    public LandingPageVerticalScrollContainer(@NonNull Context context) {
        super(context);
    }

    public LandingPageVerticalScrollContainer(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The layout must contain a view with this id. The grid is configured now, but no adapter
        // is set until initialiseView runs.
        this.mRecyclerView = findViewById(R.id.landingPageRecyclerView);
        initRecyclerView();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        isAttachedToWindow = true;
        if (viewPager != null) {
            // Removing before adding keeps a single registration. initialiseView has already added
            // the listener, and without the removal a later attach would make it fire twice per
            // page change.
            viewPager.removeOnPageChangeListener(mCarouselPageChangeListener);
            viewPager.addOnPageChangeListener(mCarouselPageChangeListener);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        isAttachedToWindow = false;
        // viewPager is only assigned in initialiseView, so it may still be null here.
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(mCarouselPageChangeListener);
        }
    }

    public boolean isAttachedWithWindow() {
        return isAttachedToWindow;
    }

    private void initRecyclerView() {
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // Two columns: most rows fill both, and the span lookup below gives a single column only
        // to the quick promotion tiles.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Asks the adapter assigned in initialiseView for the row type, so the grid must
                // not lay out rows before that call.
                int viewType = mLandingPageAdapter.getItemViewType(position);
                // 5 is LandingPageAdapter.QUICK_PROMOTIONAL_VIEWTYPE. Those tiles take one of the
                // two columns, so four quick promotions form two rows of two.
                if (viewType == 5) {
                    return 1;
                } else {
                    return 2;
                }
            }
        });
        mRecyclerView.setLayoutManager(gridLayoutManager);
    }

    /**
     * Stores the three lists by reference, builds the carousel header, the optional rate view and
     * the chat view, and hands them to a new LandingPageAdapter. It relies on onFinishInflate
     * having already found mRecyclerView.
     */
    public void initialiseView(ArrayList<CatalogueSection> mAdapterDataSet,
                               ArrayList<CarouselPictureModel> mCarouselData,
                               ArrayList<CarouselPictureModel> mPromotionalPictures,
                               CatalogueSectionView.ICatalogSectionViewCallbackListener callbackListener,
                               ICarouselPictureClickListener carouselPictureClickListener) {
        this.mAdapterDataSet = mAdapterDataSet;
        this.mCarouselData = mCarouselData;
        this.mPromotionalPictures = mPromotionalPictures;

        this.mListener = carouselPictureClickListener;

        // Inflated with the list as parent but not attached, so the list's layout params apply.
        // The adapter later wraps this single view as the header row.
        View headerView = LayoutInflater.from(getContext()).inflate(R.layout.landingpage_images_carousel_pager, mRecyclerView, false);

        viewPager = headerView.findViewById(R.id.imagesCarouselViewPager);
        mCarouselAdapter = new ImagesCarouselAdapter(carouselPictureClickListener);
        viewPager.setAdapter(mCarouselAdapter);
        // Keeps one page on each side of the current one alive, so a swipe to a neighbour shows an
        // already loaded image.
        viewPager.setOffscreenPageLimit(1);

        final CirclePageIndicator circlePageIndicator = headerView.findViewById(R.id.circlePageIndicator);
        circlePageIndicator.setViewPager(viewPager);
        circlePageIndicator.setStrokeColor(JewelfieThemeManager.getManager().getPrimaryColor());
        circlePageIndicator.setFillColor(JewelfieThemeManager.getManager().getPrimaryColor());

        // Records the current page for onSaveInstanceState and keeps the dot indicator in step
        // with the pager.
        mCarouselPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectedCarouselIndex = position;
                circlePageIndicator.setCurrentItem(position);
            }
        };
        viewPager.addOnPageChangeListener(mCarouselPageChangeListener);

        // When the preference is off, rateView stays null, and the adapter then has no rate row
        // and only two fixed cells.
        if (SharedPreferencesUtil.isMetalPriceVisible(getContext()))
            rateView = new MaterialRateView(getContext());

        whatsAppChatView= new WhatsAppChatView(getContext());

        // The adapter gets this.mAdapterDataSet, the same list object the container holds, so
        // notifyMainDatasetChanges reflects edits made to it.
        mLandingPageAdapter = new LandingPageAdapter(getContext(), headerView, rateView, whatsAppChatView,
                this.mAdapterDataSet, callbackListener);
        mRecyclerView.setAdapter(mLandingPageAdapter);
    }

    // carousel pagerAdapter
    private class ImagesCarouselAdapter extends PagerAdapter {

        LayoutInflater mLayoutInflater;
        private final ICarouselPictureClickListener mCallbackListener;

        public
        ImagesCarouselAdapter(ICarouselPictureClickListener callbackListener) {
            this.mCallbackListener = callbackListener;
            this.mLayoutInflater = LayoutInflater.from(getContext());
        }

        @Override
        public int getCount() {
            // Reads the container's mCarouselData field at call time, so after that list is
            // replaced or edited the pager needs notifyCarouselDataChanged to resync.
            return mCarouselData.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Each page is a new image view built in code and added to the container here. The
            // pager uses the returned view itself as the page key, as isViewFromObject compares by
            // identity.
            JewelfieImageView jewelfieImageView = new JewelfieImageView(getContext());
            jewelfieImageView.getImageView().setScaleType(ImageView.ScaleType.FIT_XY);
            jewelfieImageView.setImageUrl(mCarouselData.get(position).getPictureUrl());

            container.addView(jewelfieImageView);

            // A page can be tapped only when a listener was given and the helper allows navigation
            // for that picture; otherwise the image gets no click handler.
            if (mCallbackListener != null && CarouselPictureNavigationHelper.canNavigate(mCarouselData.get(position))) {
                jewelfieImageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mCallbackListener.onCarouselPictureClick(mCarouselData.get(position));
                    }
                });
            }

            return jewelfieImageView;
        }

        /**
         * The object is the view returned by instantiateItem, so both casts match it. The image is
         * cleared before the view leaves the container.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((JewelfieImageView) object).removeImageOnImageView();
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged,
            // so changed pictures or a shorter list leave no old pages behind.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Assigned in initialiseView.
     */
    private PagerAdapter mCarouselAdapter;

    /**
     * Requires initialiseView to have run, since mCarouselAdapter is null before it.
     */
    public void notifyCarouselDataChanged() {
        mCarouselAdapter.notifyDataSetChanged();
    }

    /**
     * Requires initialiseView to have run, since mLandingPageAdapter is null before it.
     */
    public void notifyMainDatasetChanges() {
        mLandingPageAdapter.notifyDataSetChanged();
    }

    // recyclerview adapter for all the lowerViews
    private class LandingPageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Row order is fixed: header at 0, chat at 1, rate at 2 when a rate view exists, then the
         * sections, then up to QUICK_PROMOTION_COUNT quick promotions, then the remaining
         * promotional pictures.
         */
        private final static int HEADER_VIEWTYPE = 0;
        private final static int WHATSAPP_CHAT_VIEWTYPE = 1;
        private final static int SECTION_VIEWTYPE = 2;
        private final static int PROMOTIONAL_VIEWTYPE = 3;
        private final static int RATE_VIEWTYPE = 4;
        private final static int QUICK_PROMOTIONAL_VIEWTYPE = 5;
        /**
         * Number of leading promotional pictures drawn as half-width square tiles; the rest are
         * full-width rows.
         */
        private final static int QUICK_PROMOTION_COUNT = 4;

        private final View mHeaderView;
        private final View mRateView;
        private final View mWhatsAppChatView;
        private final Context mContext;
        private ArrayList<CatalogueSection> mLandingPageSections;
        /**
         * Number of fixed cells ahead of the sections. It is 2, or 3 when mRateView exists.
         */
        private int mExtraCells = 2;
        private final CatalogueSectionView.ICatalogSectionViewCallbackListener mCallbackListener;
        /**
         * Shared by every section view's inner list, so item views can be reused across sections.
         */
        private RecyclerView.RecycledViewPool mRecycledViewPool = new RecyclerView.RecycledViewPool();

        public LandingPageAdapter(Context context, View headerView, View rateView, View chatView,
                                  ArrayList<CatalogueSection> landingPageSections,
                                  CatalogueSectionView.ICatalogSectionViewCallbackListener callbackListener) {
            this.mHeaderView = headerView;
            this.mRateView= rateView;
            // Example: with a rate view, 5 sections and 6 promotional pictures, getItemCount gives
            // 3 + 5 + 6 = 14 rows.
            this.mExtraCells = rateView != null ? 3 : 2;
            this.mWhatsAppChatView=chatView;
            this.mContext = context;
            this.mLandingPageSections = landingPageSections;
            this.mCallbackListener = callbackListener;

        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // The header, chat and rate rows wrap single existing views, so each can back only one
            // holder. Each of them has its own view type and appears at only one position.
            if (viewType == HEADER_VIEWTYPE) {
                return new RecyclerView.ViewHolder(mHeaderView) {
                };
            } else if (viewType== WHATSAPP_CHAT_VIEWTYPE)
                return new RecyclerView.ViewHolder(mWhatsAppChatView) {
                };
             else if (viewType == RATE_VIEWTYPE) {
                return new RecyclerView.ViewHolder(mRateView) {
                };
            } else if (viewType == SECTION_VIEWTYPE) {
                SectionViewHolder sectionViewHolder = new SectionViewHolder(LayoutInflater.from(mContext).inflate(R.layout.landingpage_section_view, parent, false));
                sectionViewHolder.mLandingPageSectionView.setRecycledViewPool(mRecycledViewPool);
                return sectionViewHolder;
            } else if (viewType == QUICK_PROMOTIONAL_VIEWTYPE) {
                return new QuickPromotionalPictureViewHolder(LayoutInflater.from(mContext).inflate(R.layout.promotional_picture_item_square_cell, parent, false));
            } else {
                return new PromotionalPictureViewHolder(LayoutInflater.from(mContext).inflate(R.layout.promotional_picture_item_cell, parent, false));
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            Log.d("MS","Size"+mPromotionalPictures.size()+" ,Position"+position+" , index"+(position - (mLandingPageSections.size() + mExtraCells)));
            // Fixed rows need no binding, because their views were built and filled before the
            // adapter was created.
            int viewType = getItemViewType(position);
            if (viewType == HEADER_VIEWTYPE) {
                return;

        }else if (viewType == WHATSAPP_CHAT_VIEWTYPE){
                return;
            } else if (viewType == RATE_VIEWTYPE) {
                return;

            } else if (viewType == SECTION_VIEWTYPE) {
                // Sections start after the fixed cells. With a rate row, position 3 binds section
                // 0.
                CatalogueSection catalogueSection = mLandingPageSections.get(position - mExtraCells);
                SectionViewHolder viewHolder = (SectionViewHolder) holder;
                viewHolder.mLandingPageSectionView.initWithData(catalogueSection, false);
                viewHolder.mLandingPageSectionView.setCallbackListener(mCallbackListener);
            } else if (viewType == QUICK_PROMOTIONAL_VIEWTYPE) {
                ((QuickPromotionalPictureViewHolder) holder).configureView(mPromotionalPictures.get(position - (mLandingPageSections.size() + mExtraCells)));
            } else {
                ((PromotionalPictureViewHolder) holder).configureView(mPromotionalPictures.get(position - (mLandingPageSections.size() + mExtraCells)));
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Decides the row type from the position alone. Example with a rate row, 3 sections
            // and 6 promotional pictures: 0 is the header, 1 chat, 2 rate, 3 to 5 sections, 6 to 9
            // quick promotions, 10 and 11 full promotions. onBindViewHolder maps both promotion
            // kinds to picture index position minus (sections + extra cells), so position 6 reads
            // picture 0 and position 10 reads picture 4.
            if (position == 0) {
                return HEADER_VIEWTYPE;
            } else if (position == 1) {
                return WHATSAPP_CHAT_VIEWTYPE;

            } else if (position == 2 && mRateView != null) {
                // mExtraCells is already 3 here, set in the constructor.
                mExtraCells = 3;
                return RATE_VIEWTYPE;
            } else if (position < (mLandingPageSections.size() + mExtraCells)) {
                return SECTION_VIEWTYPE;
            } else if (position < (mLandingPageSections.size() + QUICK_PROMOTION_COUNT + mExtraCells)) {
                return QUICK_PROMOTIONAL_VIEWTYPE;
            } else {
                return PROMOTIONAL_VIEWTYPE;
            }
        }

        @Override
        public int getItemCount() {

            // Empty lists are allowed. With no sections and no pictures, only the two or three
            // fixed rows remain.
            int totalCount = mLandingPageSections.size() + mExtraCells + mPromotionalPictures.size();
            Log.d("Count 2","total - "+totalCount+" LandingPageSections"+mLandingPageSections.size()+" ExtraCells"+mExtraCells+" PromotionalPictures"+mPromotionalPictures.size());
            return totalCount;
            }

        private class PromotionalPictureViewHolder extends RecyclerView.ViewHolder {
            private ImageView mPicture;

            public PromotionalPictureViewHolder(@NonNull View itemView) {
                super(itemView);
                mPicture = itemView.findViewById(R.id.brandPicture_view);
            }

            public void configureView(final CarouselPictureModel carouselPictureModel) {
                // Loads the image and replaces the click handler on every bind, so a recycled
                // holder always reports the picture it currently shows.
                Picasso.with(mContext).load(carouselPictureModel.getPictureUrl()).into(mPicture);
                mPicture.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mListener.onCarouselPictureClick(carouselPictureModel);
                    }
                });
            }
        }

        private class QuickPromotionalPictureViewHolder extends RecyclerView.ViewHolder {
            private ImageView mPicture;

            public QuickPromotionalPictureViewHolder(@NonNull View itemView) {
                super(itemView);
                mPicture = itemView.findViewById(R.id.brand_picture_square_view);
            }

            public void configureView(final CarouselPictureModel carouselPictureModel) {
                Picasso.with(mContext).load(carouselPictureModel.getPictureUrl()).into(mPicture);
                mPicture.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mListener.onCarouselPictureClick(carouselPictureModel);
                    }
                });

            }
        }

        private class SectionViewHolder extends RecyclerView.ViewHolder {
            private final CatalogueSectionView mLandingPageSectionView;

            public SectionViewHolder(@NonNull View itemView) {
                super(itemView);
                this.mLandingPageSectionView = itemView.findViewById(R.id.landingPageSectionView);
            }
        }
    }

    /**
     * Set in initialiseView. Both promotional picture holders report taps to it, while carousel
     * pages use the listener held by ImagesCarouselAdapter.
     */
    private ICarouselPictureClickListener mListener;

    public interface ICarouselPictureClickListener {
        void onCarouselPictureClick(CarouselPictureModel carouselPictureModel);
    }

    // saved and restore state from viewpager
    @Override
    protected Parcelable onSaveInstanceState() {
        // Wraps the superclass state together with the carousel index. onRestoreInstanceState
        // expects this Bundle layout and unwraps it before calling super.
        Bundle bundle = new Bundle();
        bundle.putParcelable("instanceState", super.onSaveInstanceState());
        bundle.putInt(SAVECAROUSELINDEX, selectedCarouselIndex);
        return bundle;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            // Falls back to 0 when the key is absent.
            selectedCarouselIndex = bundle.getInt(SAVECAROUSELINDEX);
            state = bundle.getParcelable("instanceState");
            // The pager exists only after initialiseView, so a restore before that call keeps just
            // the index. Passing false skips the scroll animation.
            if (viewPager != null) {
                viewPager.setCurrentItem(selectedCarouselIndex, false);
            }
        }
        // Super receives the inner state it saved, not the wrapping Bundle.
        super.onRestoreInstanceState(state);
    }
}
