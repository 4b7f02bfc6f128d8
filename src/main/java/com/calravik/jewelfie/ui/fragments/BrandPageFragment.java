/*
 * Shows a brand page for one category: banner pictures in a carousel, named carousels of catalog
 * items, and a section of sub-brands. All of these come from the CategoryModel given through
 * setCategoryModel before the view is created. onCreate retains the instance and prepares empty
 * lists. onViewCreated hands those lists and this fragment, as listener, to the scroll container,
 * then on the first view creation fills them through fetchData and createSections and tells the
 * container to refresh. Taps on items, sub-brands, more links and carousel pictures replace the
 * container with product detail, search or brand result screens, or open a web page.
 */
package com.calravik.jewelfie.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.calravik.jewelfie.R;
import com.calravik.jewelfie.jfnetworklib.model.BrandsCarousalSection;
import com.calravik.jewelfie.jfnetworklib.model.BrandsSection;
import com.calravik.jewelfie.jfnetworklib.model.CatalogItem;
import com.calravik.jewelfie.jfnetworklib.model.CategoryModel;
import com.calravik.jewelfie.jfnetworklib.model.LandingPageCarouselModel;
import com.calravik.jewelfie.jfnetworklib.model.PromotionalPictureModel;
import com.calravik.jewelfie.jfuicommon.fragments.BaseFragment;
import com.calravik.jewelfie.jfuicommon.fragments.SearchFragment;
import com.calravik.jewelfie.jfuicommon.views.BrandsCarousalSectionView;
import com.calravik.jewelfie.jfuicommon.views.BrandsSectionView;
import com.calravik.jewelfie.ui.activities.BaseActivity;
import com.calravik.jewelfie.ui.activities.SimpleWebViewActivity;
import com.calravik.jewelfie.ui.views.BrandPageVerticalScrollContainer;

import java.util.ArrayList;

public class BrandPageFragment extends BaseFragment implements View.OnClickListener,
        BrandsCarousalSectionView.IBrandsCarousalSectionViewCallbackListener,
        BrandsSectionView.IBrandsSectionViewCallbackListener,
        BrandPageVerticalScrollContainer.IBrandCarouselPictureClickListener {


    private static final String QUICK_START_FRAGMENT_TAG = "QUICKBRANDS_TITLE";
    private static final String Product_FRAGMENT_TAG = "product";

    /**
     * These lists go to mScrollContainer in onViewCreated and are filled later by createSections,
     * after which the container is notified.
     */
    private ArrayList<BrandsCarousalSection> mAdapterDataSet;
    private ArrayList<BrandsSection> mBrandsAdapterDataSet;
    private ArrayList<PromotionalPictureModel> mCarouselData;
    private ArrayList<PromotionalPictureModel> mBrandPageBanners;
    private BrandPageVerticalScrollContainer mScrollContainer;

    private String errorMessage=null;

    private CategoryModel mCategoryModel;
    /**
     * Set in onCreate and cleared on the first onViewCreated, so data is loaded once per instance.
     * Because the instance is retained, a view rebuilt after a configuration change reuses the
     * filled lists without loading again.
     */
    private boolean fragmentLoaded = false;

    public void setCategoryModel(CategoryModel mSelectedCategoryModel) {
        this.mCategoryModel = mSelectedCategoryModel;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        fragmentLoaded = true;
        initialiseFields();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mScrollContainer = (BrandPageVerticalScrollContainer) view.findViewById(R.id.brandPageScrollContainer);
        mScrollContainer.initialiseView(mCategoryModel, mBrandsAdapterDataSet, mAdapterDataSet, mCarouselData,
                this, this, this);
        // Chooses the starting view: content if either section list has data, the error message if
        // one is set, otherwise the loading view. On first creation the lists are empty, so
        // loading shows until fetchData switches to content.
        if (mAdapterDataSet != null && mAdapterDataSet.size() > 0) {
            showView(VIEW_MODES.CONTENT_VIEW);
        } else if (mBrandsAdapterDataSet != null && mBrandsAdapterDataSet.size() > 0) {
            showView(VIEW_MODES.CONTENT_VIEW);
        } else if (errorMessage != null) {
            showMessage(errorMessage, this);
        } else {
            showView(VIEW_MODES.LOADING_VIEW);
        }
        if (fragmentLoaded){
            fragmentLoaded = false;
            fetchData();
        }
        ((BaseActivity) getActivity()).setUpToolbar();

    }

    private void initialiseFields() {
        if (mAdapterDataSet == null) {
            mAdapterDataSet = new ArrayList<>();
        }
        if (mBrandsAdapterDataSet == null) {
            mBrandsAdapterDataSet = new ArrayList<>();
        }
        if (mCarouselData == null) {
            mCarouselData = new ArrayList<>();
        }
        if (mBrandPageBanners == null) {
            mBrandPageBanners = new ArrayList<>();
        }
    }

    private void fetchData() {

        if (getActivity() == null) {
            return; // Activity is not ready, discard the data
        }

        // Nothing is loaded before onViewCreated has found the scroll container. createSections
        // reads mCategoryModel directly, so setCategoryModel must already have been called with a
        // non-null model.
        if (mScrollContainer != null) {

            showView(VIEW_MODES.CONTENT_VIEW);

            // apply data to the view
            createSections(mCategoryModel);

            mScrollContainer.notifyCarouselDataChanged();

            //catalog data
            mScrollContainer.notifyMainDatasetChanges();

            // The offline snackbar message is shown after every fill.
            showOfflineSnackWithMessage(getResources().getString(R.string.snack_bar_message));

        }
    }

    /**
     * Appends to the existing lists rather than replacing them. Only pictures of type Banner go
     * into the carousel data.
     */
    private void createSections(CategoryModel mCategoryModel) {

        // create banner Sections
        if (mCategoryModel.getBrandPageBanners() != null) {
            for (PromotionalPictureModel model : mCategoryModel.getBrandPageBanners()) {
                if (model.getPromotionalPictureType().equals(PromotionalPictureModel.
                        PromotionalPictureType.Banner)) {
                    mCarouselData.add(model);
                }
            }
        }

        //Carousal Section
        if (mCategoryModel.getBrandPageCarousels() != null) {
            for (LandingPageCarouselModel brandsCarousal : mCategoryModel.getBrandPageCarousels()) {
                // A carousel becomes a section only if it has a name and at least one item, and
                // the name serves as both section name and tag. For example, two named carousels,
                // one with zero items, yield one BrandsCarousalSection.
                if (brandsCarousal.getName() != null && brandsCarousal.getCatalogItems().size() > 0) {
                    mAdapterDataSet.add(generateSectionModel(brandsCarousal.getName(),
                            brandsCarousal.getName(),
                            brandsCarousal.getCatalogItems(), brandsCarousal.getTotalCount()));
                }
            }
        }

        //Quick Start Brands
        if (mCategoryModel.getCategories() != null) {
            // All sub-categories form one BrandsSection, titled with the category title and named
            // "Brands".
            mBrandsAdapterDataSet.add(generateBrandsSectionModel(mCategoryModel.getTitle(),
                    "Brands", mCategoryModel.getCategories(),
                    mCategoryModel.getPublishedItemsCount()));
        }
    }

    private BrandsCarousalSection generateSectionModel(String sectionName, String Tag, ArrayList<CatalogItem> items, int count) {
        return new BrandsCarousalSection(sectionName, Tag, items, count);
    }

    private BrandsSection generateBrandsSectionModel(String title, String sectionName, ArrayList<CategoryModel> mCategoryModel, int count) {
        return new BrandsSection(title, sectionName, mCategoryModel, count);
    }

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup viewGroup) {
        return inflater.inflate(R.layout.fragment_brand_page, viewGroup);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void loadMore() {

    }

    /**
     * Acts as the retry listener passed to showMessage: it shows loading and runs fetchData, which
     * calls createSections again.
     */
    @Override
    public void onClick(View v) {
        showView(VIEW_MODES.LOADING_VIEW);
        fetchData();
    }

    @Override
    protected void cancelRunningTasks() {

    }

    @Override
    public void onBrandMoreClick(String title, ArrayList<CatalogItem> mItems) {

        // The result screen replaces the container under QUICK_START_FRAGMENT_TAG with an unnamed
        // back stack entry, so Back returns to this page.
        Fragment fragment = QuickStartBrandResultFragment.getInstance(title, mItems);
        getCurrentActivity().getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container, fragment, QUICK_START_FRAGMENT_TAG)
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onBrandClickListener(CatalogItem mItem) {

        // Names the back stack entry with Product_FRAGMENT_TAG instead of tagging the fragment.
        Fragment fragment = ProductDetailFragment.newInstance(mItem);
        getCurrentActivity().getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container, fragment)
                .addToBackStack(Product_FRAGMENT_TAG)
                .commit();
    }

    @Override
    public void onBrandClickListener(CategoryModel mItem) {

        // Opens search in catalog mode for the tapped sub-brand's category id and title.
        Fragment fragment = SearchViewFragment.newInstance(mItem.getCategoryId(), CategoryModel.CategoryType.Catalog, SearchFragment.MODE.CATALOG, mItem.getTitle());
        getCurrentActivity().getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container, fragment)
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onBrandCarouselPictureClick(PromotionalPictureModel carouselPicture) {
        // A null result means either that there is nowhere to go or, for a Custom link, that an
        // activity has already been started, so no transaction is made.
        final Fragment fragment = getCarouselNavigatableFragmentForCarouselPicture(carouselPicture);
        if (fragment != null) {
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).addToBackStack(null).commit();
        }
    }

    private Fragment getCarouselNavigatableFragmentForCarouselPicture(PromotionalPictureModel carouselPicture) {
        Fragment fragment = null;
        // Each link type needs a non-null value. Tag and Catalog open search in SEARCH mode with
        // the value as the id, and Item builds a CatalogItem holding only that id for the product
        // detail screen. Custom opens SimpleWebViewActivity with the user-friendly URL and display
        // name and returns null.
        if (carouselPicture.getType() == PromotionalPictureModel.LinkType.Tag) {
            if (carouselPicture.getValue() != null) {
                fragment = SearchViewFragment.newInstance(carouselPicture.getValue(), CategoryModel.CategoryType.Tag, SearchFragment.MODE.SEARCH);
            }
        } else if (carouselPicture.getType() == PromotionalPictureModel.LinkType.Catalog) {
            if (carouselPicture.getValue() != null) {
                fragment = SearchViewFragment.newInstance(carouselPicture.getValue(), CategoryModel.CategoryType.Catalog, SearchFragment.MODE.SEARCH);
            }
        } else if (carouselPicture.getType() == PromotionalPictureModel.LinkType.Item) {
            if (carouselPicture.getValue() != null) {
                CatalogItem mItem = new CatalogItem();
                mItem.setCatalogItemId(carouselPicture.getValue());
                fragment = ProductDetailFragment.newInstance(mItem);
            }
        } else if (carouselPicture.getType() == PromotionalPictureModel.LinkType.Custom) {
            if (carouselPicture.getValue() != null) {
                Intent intent = new Intent(getActivity(), SimpleWebViewActivity.class);
                intent.putExtra("url", carouselPicture.getUserFriendlyUrl());
                intent.putExtra("title", carouselPicture.getDisplayName());
                startActivity(intent);
            }
        }
        return fragment;
    }

    @Override
    public String getDrawerTitle() {
        return "";
    }
}
