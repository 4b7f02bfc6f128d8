/*
 * Shows a vertically scrolling brand page: a RecyclerView whose first row is an image carousel
 * ViewPager with a circle indicator, followed by an optional category description row, then brand
 * sections, then carousel sections. The RecyclerView is found in onFinishInflate, and
 * initialiseView must then be called with the data lists. Those lists are kept by reference, so
 * callers change them and call the two notify methods. A page listener records the carousel index,
 * which is saved and restored through a Bundle, and the listener is re-added on each attach
 * because detaching clears it.
 */
package com.calravik.jewelfie.ui.views;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.calravik.jewelfie.R;
import com.calravik.jewelfie.jfnetworklib.model.BrandsCarousalSection;
import com.calravik.jewelfie.jfnetworklib.model.BrandsSection;
import com.calravik.jewelfie.jfnetworklib.model.CategoryModel;
import com.calravik.jewelfie.jfnetworklib.model.PromotionalPictureModel;
import com.calravik.jewelfie.jfuicommon.utils.JewelfieThemeManager;
import com.calravik.jewelfie.jfuicommon.views.BrandsCarousalSectionView;
import com.calravik.jewelfie.jfuicommon.views.BrandsSectionView;
import com.calravik.jewelfie.jfuicommon.views.JewelfieImageView;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

public class BrandPageVerticalScrollContainer extends FrameLayout {

    private CategoryModel mCategoryModel;
    private RecyclerView mRecyclerView ;
    private BrandPageAdapter mLandingPageAdapter;
    private PagerAdapter mCarouselAdapter;
    private ArrayList<BrandsCarousalSection> mAdapterDataSet;
    /**
     * Read directly by the carousel adapter on each count, page creation and click, so edits to
     * the caller's list show after notifyCarouselDataChanged.
     */
    private ArrayList<PromotionalPictureModel>  mCarouselData;
    private ViewPager viewPager;
    /**
     * Set to true in onAttachedToWindow and read through isAttachedWithWindow;
     * onDetachedFromWindow does not change it.
     */
    private boolean isAttachedToWindow;
    private IBrandCarouselPictureClickListener mListener;
    /**
     * Last page chosen in the carousel, starting at 0; saved by onSaveInstanceState and applied to
     * the ViewPager on restore.
     */
    private int selectedCarouselIndex=0;
    private final String SAVECAROUSELINDEX="carousleIndex";
    private ArrayList<BrandsSection> mBrandsAdapterDataSet;
    /**
     * Kept as a field so onAttachedToWindow can register the same listener again after
     * onDetachedFromWindow clears all listeners.
     */
    private ViewPager.OnPageChangeListener mCarouselPageListener;

    public interface IBrandCarouselPictureClickListener {
        void onBrandCarouselPictureClick(PromotionalPictureModel pictureModel);
    }

    public BrandPageVerticalScrollContainer(Context context) {
        super(context);
    }

    public BrandPageVerticalScrollContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrandPageVerticalScrollContainer(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // initialiseView uses this RecyclerView as the inflation parent and sets its adapter, so
        // it must be called only after inflation has finished.
        mRecyclerView =(RecyclerView) findViewById(R.id.brandPageRecyclerView);
        initRecyclerView();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        isAttachedToWindow = true;
        if (viewPager != null && mCarouselPageListener != null) {
            // initialiseView already adds this listener, so removing it first keeps the first
            // attach after initialiseView from registering it twice; after a detach the remove
            // does nothing and the add restores it.
            viewPager.removeOnPageChangeListener(mCarouselPageListener);
            viewPager.addOnPageChangeListener(mCarouselPageListener);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // This removes every page listener, including the one added in initialiseView. That one
        // is added back in onAttachedToWindow.
        if (viewPager != null) {
            viewPager.clearOnPageChangeListeners();
        }
    }

    public boolean isAttachedWithWindow() {
        return this.isAttachedToWindow;
    }

    private void initRecyclerView() {
        // Tells RecyclerView that adapter changes do not alter its own size, so it can skip
        // relayout of the container on updates.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
    }

    /**
     * Wires the carousel header and the list adapter. The lists are stored, not copied, and
     * categoryModel must be non-null because the adapter constructor reads its description and
     * name. Calling it again builds a new pager, adapter and listener and replaces the fields.
     */
    public void initialiseView(CategoryModel categoryModel,ArrayList<BrandsSection> brandsAdapterDataSet,ArrayList<BrandsCarousalSection> dataSetData
            , ArrayList<PromotionalPictureModel> carouselData,BrandsCarousalSectionView.IBrandsCarousalSectionViewCallbackListener callbackListener
            ,IBrandCarouselPictureClickListener listener,BrandsSectionView.IBrandsSectionViewCallbackListener brandsSectionViewCallbackListener) {
        mAdapterDataSet = dataSetData;
        mCarouselData = carouselData;
        mCategoryModel = categoryModel;
        mBrandsAdapterDataSet = brandsAdapterDataSet;
        mListener = listener;

        LayoutInflater inflater = LayoutInflater.from(this.getContext());

        // Inflated with the RecyclerView as layout parent but not attached, so the adapter can
        // later place it as the header row.
        View brandsCategoryHeaderCarouselView = inflater.inflate(R.layout.landingpage_images_carousel_pager, mRecyclerView, false);
        viewPager = (ViewPager) brandsCategoryHeaderCarouselView.findViewById(R.id.imagesCarouselViewPager);
        mCarouselAdapter = new BrandPageVerticalScrollContainer.ImagesCarouselAdapter(mListener);
        viewPager.setAdapter(mCarouselAdapter);
        // Keeps one page on each side of the current page alive, so neighbours already exist when
        // swiping.
        viewPager.setOffscreenPageLimit(1);
        final CirclePageIndicator circlePageIndicator = (CirclePageIndicator) brandsCategoryHeaderCarouselView.findViewById(R.id.circlePageIndicator);
        circlePageIndicator.setViewPager(viewPager);
        circlePageIndicator.setStrokeColor(JewelfieThemeManager.getManager().getPrimaryColor());
        circlePageIndicator.setFillColor(JewelfieThemeManager.getManager().getPrimaryColor());
        // Stores the chosen page for state saving and moves the indicator dots to match.
        mCarouselPageListener = new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectedCarouselIndex = position;
                circlePageIndicator.setCurrentItem(position);
            }
        };
        viewPager.addOnPageChangeListener(mCarouselPageListener);

        mLandingPageAdapter = new BrandPageAdapter(getContext(),mCategoryModel,brandsCategoryHeaderCarouselView,mCarouselData,mAdapterDataSet,mBrandsAdapterDataSet,callbackListener,brandsSectionViewCallbackListener);
        mRecyclerView.setAdapter(mLandingPageAdapter);
    }

    /**
     * Call after changing the carousel list; because getItemPosition returns POSITION_NONE every
     * page is rebuilt. The adapter is null until initialiseView runs, so calling earlier throws a
     * NullPointerException.
     */
    public void notifyCarouselDataChanged(){
        mCarouselAdapter.notifyDataSetChanged();
    }

    /**
     * Rebinds every row after changes to the brand or carousel section lists; like the carousel
     * method it needs initialiseView to have run.
     */
    public void notifyMainDatasetChanges() {
        mLandingPageAdapter.notifyDataSetChanged();
    }

    /**
     * Lays rows out as the header at 0, then the description row if present, then one row per
     * brand section, then one per carousel section. With a description, 3 brand sections and 2
     * carousel sections there are 7 rows: 0 header, 1 description, 2 to 4 brand rows, 5 and 6
     * carousel rows.
     */
    private class BrandPageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private static final int HEADER_VIEWTYPE = 0;
        private static final int SECTION_VIEWTYPE = 2;
        private static final int PROMOTIONAL_VIEWTYPE = 3;
        private static final int DESCRIPTION_VIEWTYPE = 1;
        private final BrandsCarousalSectionView.IBrandsCarousalSectionViewCallbackListener mCallbackListener;
        private final BrandsSectionView.IBrandsSectionViewCallbackListener mListener;
        private final View mHeaderView;
        private final Context mContext;
        private CategoryModel mCategoryModel;
        private ArrayList<BrandsCarousalSection> mLandingPageSections;
        private ArrayList<BrandsSection> mBrandPageSections;
        /**
         * Either 0 or 1; it is both the description row count and the offset it adds to every
         * later position.
         */
        private int mBrandsDescriptionExist=0;
        /**
         * One pool handed to every nested section view, so their inner lists draw recycled child
         * views from the same place.
         */
        private RecyclerView.RecycledViewPool mRecycledViewPool;
        public BrandPageAdapter(Context context, CategoryModel categoryModel, View carouselView, ArrayList<PromotionalPictureModel> promotionalPictureModels, ArrayList<BrandsCarousalSection> landingPageSections,ArrayList<BrandsSection> brandsPageSections, BrandsCarousalSectionView.IBrandsCarousalSectionViewCallbackListener callbackListener, BrandsSectionView.IBrandsSectionViewCallbackListener listener) {
            mRecycledViewPool= new RecyclerView.RecycledViewPool();
            mHeaderView = carouselView;
            mContext = context;
            mBrandPageSections = brandsPageSections;
            mLandingPageSections = landingPageSections;
            mCallbackListener = callbackListener;
            mListener = listener;
            // The description row exists only when both description and name are non-null and
            // non-empty. Otherwise mCategoryModel stays null, which does no harm because no
            // description row is then bound.
            if ((categoryModel.getcategoryDescription() != null && !categoryModel.getcategoryDescription().isEmpty()) && categoryModel.getCategoryName() != null && !categoryModel.getCategoryName().isEmpty()) {
                mCategoryModel = categoryModel;
                mBrandsDescriptionExist = 1;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == HEADER_VIEWTYPE) {
                // Wraps the single carousel view built in initialiseView; binding skips it because
                // it is already set up.
                return new RecyclerView.ViewHolder(mHeaderView) {
                };
            } else if(viewType == DESCRIPTION_VIEWTYPE){
                return new BrandsDescriptionHolder(LayoutInflater.from(getContext()).inflate(R.layout.brand_desc_item_view, parent, false));
            } else if (viewType == SECTION_VIEWTYPE) {
                SectionViewHolder sectionViewHolder = new SectionViewHolder(LayoutInflater.from(mContext).inflate(R.layout.brands_carousal_sections_view, parent, false));
                sectionViewHolder.mLandingPageSectionView.setRecycledViewPool(mRecycledViewPool);
                return sectionViewHolder;
            } else {
                // Any type other than header, description and section, that is
                // PROMOTIONAL_VIEWTYPE, gets a brand section row.
                BrandsViewHolder brandsViewHolder = new BrandsViewHolder(LayoutInflater.from(mContext).inflate(R.layout.brandspage_section_view, parent, false));
                brandsViewHolder.mBrandsSectionView.setRecycledViewPool(mRecycledViewPool);
                return brandsViewHolder;
            }

        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            int holderType = getItemViewType(position);
            if (holderType == HEADER_VIEWTYPE) {
                return;
            } else if(holderType == DESCRIPTION_VIEWTYPE){
                BrandsDescriptionHolder descriptionHolder=(BrandsDescriptionHolder)holder;
                // The title is built from the category name, and the description is parsed as HTML
                // so its markup renders as styled text.
                descriptionHolder.about.setText("About "+mCategoryModel.getCategoryName());
                descriptionHolder.brandDescription.setText(Html.fromHtml(mCategoryModel.getcategoryDescription()));

            } else if (holderType == SECTION_VIEWTYPE) {
                // Subtracts the header, description and brand rows to index the carousel sections;
                // with 3 brand sections and a description, position 5 maps to 5 - (3+1+1) = 0.
                BrandsCarousalSection section = mLandingPageSections.get(position - (mBrandPageSections.size()+mBrandsDescriptionExist+1));
                SectionViewHolder sectionViewHolder = (SectionViewHolder) holder;
                sectionViewHolder.mLandingPageSectionView.initWithData(section);
                sectionViewHolder.mLandingPageSectionView.setCallbackListener(mCallbackListener);
            } else {
                // Subtracts the header and description rows; with a description, position 2 maps
                // to brand section 0, and without one position 1 does.
                BrandsSection section=mBrandPageSections.get(position-(mBrandsDescriptionExist+1));
                BrandsViewHolder brandsViewHolder = (BrandsViewHolder)holder;
                brandsViewHolder.mBrandsSectionView.initWithData(section,false);
                brandsViewHolder.mBrandsSectionView.setCallbackListener(mListener);
            }

        }

        @Override
        public int getItemViewType(int position) {
            // Position 0 always returns the header first. The next test can therefore only match
            // position 1 when a description exists; with none, mBrandsDescriptionExist is 0 and
            // that test never matches.
            if(position==0){
                return HEADER_VIEWTYPE;
            }
            else if(position==mBrandsDescriptionExist){
                return DESCRIPTION_VIEWTYPE;
            }
            else if(position<mBrandPageSections.size()+(mBrandsDescriptionExist+1)){
                return PROMOTIONAL_VIEWTYPE;
            }
            else{
                return SECTION_VIEWTYPE;
            }
        }

        @Override
        public int getItemCount() {
            // The 1 counts the header row, which is present even when both section lists are
            // empty.
            return mBrandsDescriptionExist + mLandingPageSections.size() + 1+mBrandPageSections.size();
        }

        private class BrandsDescriptionHolder extends RecyclerView.ViewHolder {
            private TextView about,brandDescription;
            public BrandsDescriptionHolder(View itemView) {
                super(itemView);
                about=(TextView)itemView.findViewById(R.id.about);
                brandDescription=(TextView)itemView.findViewById(R.id.brandDesc);
                about.setTextColor(JewelfieThemeManager.getManager().getPrimaryColor());
            }
        }

        private class SectionViewHolder extends RecyclerView.ViewHolder {

            private final BrandsCarousalSectionView mLandingPageSectionView;

            public SectionViewHolder(View itemView) {

                super(itemView);
                mLandingPageSectionView = (BrandsCarousalSectionView) itemView.findViewById(R.id.brandcarousalPageSectionView);
            }
        }

        private class BrandsViewHolder extends RecyclerView.ViewHolder {

            private final BrandsSectionView mBrandsSectionView;

            public BrandsViewHolder(View itemView) {

                super(itemView);
                mBrandsSectionView = (BrandsSectionView) itemView.findViewById(R.id.brandsPageSectionView);
            }
        }
    }

    private class ImagesCarouselAdapter extends PagerAdapter {

        LayoutInflater mLayoutInflater;
        private final IBrandCarouselPictureClickListener mCallbackListener;

        public ImagesCarouselAdapter(IBrandCarouselPictureClickListener callbackListener) {
            mCallbackListener = callbackListener;
            mLayoutInflater = LayoutInflater.from(getContext());
        }

        @Override
        public int getCount() {
            // Read on each call, so the page count follows the shared list; an empty list shows no
            // pages.
            return mCarouselData.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes ViewPager treat every existing page as gone on
            // notifyDataSetChanged, so all pages are destroyed and recreated from the current
            // list.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page view itself is the key returned from instantiateItem, so identity
            // comparison finds it.
            return view == object;
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {

            final JewelfieImageView imageView = new JewelfieImageView(getContext());
            // FIT_XY stretches the image to fill the page without keeping its aspect ratio.
            imageView.getImageView().setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setImageUrl(mCarouselData.get(position).getPictureUrl());
            container.addView(imageView);

            // Without a listener the pages are not clickable; with one, a click reports the
            // picture model at this page's position, read from the list at click time.
            if (mListener != null) {
                imageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mListener.onBrandCarouselPictureClick(mCarouselData.get(position));
                    }
                });
            }

            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((JewelfieImageView)object).removeImageOnImageView();
            container.removeView((View) object);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        //begin boilerplate code that allows parent classes to save state
        Parcelable superState = super.onSaveInstanceState();

        // Wraps the parent's state and the carousel index in a Bundle; onRestoreInstanceState
        // unwraps it under the same keys.
        Bundle ss = new Bundle();
        ss.putParcelable("instanceState", superState);
        ss.putInt(SAVECAROUSELINDEX, selectedCarouselIndex);
        //end
        return ss;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {

        // Anything that is not a Bundle goes to the parent unchanged.
        if(state instanceof Bundle) { //implicit null check
            Bundle bundle = (Bundle) state;
            // getInt returns 0 when the key is absent, which selects the first page.
            int carouselIndex = bundle.getInt(SAVECAROUSELINDEX);
            selectedCarouselIndex = carouselIndex;
            state = bundle.getParcelable("instanceState");
            // When no pager exists yet the index is only stored in selectedCarouselIndex; false
            // moves the pager without a scroll animation.
            if(viewPager != null){
                viewPager.setCurrentItem(selectedCarouselIndex,false);
            }
        }
        // The parent must get its own unwrapped state, because View rejects a Bundle here with an
        // IllegalArgumentException.
        super.onRestoreInstanceState(state);
    }
}
