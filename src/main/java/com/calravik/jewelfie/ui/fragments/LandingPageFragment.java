/*
 * Shows the home screen, which loads carousel pictures, catalogue sections and promotional
 * pictures from the landing-page repository. Because the fragment is retained, its three lists
 * outlive view recreation. onViewCreated hands the same list instances to the scroll container, so
 * later appends only need notify calls. A fetch sets the loading view and keeps the task handle
 * until onSuccess or onError clears it. The help screen is shown only once the task is cleared and
 * sections exist. Clicks on sections, items and banners replace the container with detail
 * fragments or delegate navigation to a helper.
 */
package com.calravik.jewelfie.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.calravik.jewelfie.R;
import com.calravik.jewelfie.jfnetworklib.ApiAsyncTask;
import com.calravik.jewelfie.jfnetworklib.ReqPriority;
import com.calravik.jewelfie.jfnetworklib.apiresponsehandler.IDataResponseListener;
import com.calravik.jewelfie.jfnetworklib.exception.ApiException;
import com.calravik.jewelfie.jfnetworklib.model.CarouselPictureModel;
import com.calravik.jewelfie.jfnetworklib.model.CatalogItem;
import com.calravik.jewelfie.jfnetworklib.model.CatalogueSection;
import com.calravik.jewelfie.jfnetworklib.model.HomeMetaDataModel;
import com.calravik.jewelfie.jfnetworklib.model.ItemCarousels;
import com.calravik.jewelfie.jfnetworklib.repositories.LandingPageRepository;
import com.calravik.jewelfie.jfuicommon.fragments.BaseFragment;
import com.calravik.jewelfie.jfuicommon.utils.CommonUtil;
import com.calravik.jewelfie.jfuicommon.utils.HelpScreenManager;
import com.calravik.jewelfie.jfuicommon.views.CatalogueSectionView;
import com.calravik.jewelfie.ui.activities.BaseActivity;
import com.calravik.jewelfie.ui.views.LandingPageVerticalScrollContainer;
import com.calravik.jewelfie.util.AnswerAnalyticsUtil;
import com.calravik.jewelfie.util.CarouselPictureNavigationHelper;

import java.util.ArrayList;

public class LandingPageFragment extends BaseFragment implements IDataResponseListener<HomeMetaDataModel>,
        View.OnClickListener, CatalogueSectionView.ICatalogSectionViewCallbackListener,
        LandingPageVerticalScrollContainer.ICarouselPictureClickListener {
    private static final String FRAGMENT_TITLE = "Home";

    private static final String QUICK_START_FRAGMENT_TAG = "quick_start";


    /**
     * Set from the HTTP status of the last failed fetch and never cleared afterwards.
     */
    private String errorMessage = null;
    private ArrayList<CarouselPictureModel> mPromotionalPictures;

    /**
     * Each entry is one catalogue section built from an item carousel that has a name and at least
     * one item.
     */
    private ArrayList<CatalogueSection> mAdapterDataSet;

    private ArrayList<CarouselPictureModel> mCarouselData;
    private LandingPageVerticalScrollContainer mScrollContainer;
    /**
     * Non-null only while a fetch is in flight; showHelpScreen treats null as "no pending load".
     */
    private ApiAsyncTask mApiTask = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the lists and task across configuration changes, so a
        // recreated view reuses the data instead of fetching again.
        setRetainInstance(true);
        // Creates only the lists that are still null, so a retained instance keeps its loaded
        // data.
        initialiseFields();
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        MenuItem item = menu.findItem(R.id.search);
        item.setVisible(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.help) {
            HelpScreenManager.displayHelpForScreen(getCurrentActivity().getSupportFragmentManager(), HelpScreenManager.Screen.HomeScreen,"home");
        }
        // Every item is reported as handled, including items other than help.
        return true;
    }

    private void initialiseFields() {
        if (mCarouselData == null) {
            mCarouselData = new ArrayList<>();
        }
        if (mAdapterDataSet == null) {
            mAdapterDataSet = new ArrayList<>();
        }
        if (mPromotionalPictures == null) {
            mPromotionalPictures = new ArrayList<>();
        }
    }

    private void fetchDataFromRepo() {
        showView(VIEW_MODES.LOADING_VIEW);
        // The returned task is kept so onDestroy can cancel it and showHelpScreen can wait for it.
        mApiTask = LandingPageRepository.getLandingPageItem(this, ReqPriority.HIGH);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mScrollContainer = (LandingPageVerticalScrollContainer) view.findViewById(R.id.landingPageScrollContainer);
        // The container gets the fragment's own list objects, so createSections can fill them and
        // the notify calls refresh the display without re-initialising.
        mScrollContainer.initialiseView(mAdapterDataSet, mCarouselData, mPromotionalPictures, this, this);
        // An empty state on every list means nothing has loaded yet, so a fetch starts. Otherwise
        // at least one list holds retained data and the content view is shown.
        if (mAdapterDataSet.size() == 0 && mCarouselData.size() == 0 && mPromotionalPictures.size() == 0) {
            fetchDataFromRepo();
        } else {
            if (mAdapterDataSet.size() <= 0
                    && mCarouselData.size() <= 0
                    && mPromotionalPictures.size() <= 0) {
                if (errorMessage != null) {
                    showMessage(errorMessage, this);
                } else {
                    showView(VIEW_MODES.LOADING_VIEW);
                }
            } else {
                showView(VIEW_MODES.CONTENT_VIEW);
            }
        }
        ((BaseActivity) getActivity()).setUpToolbar();
    }

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.landing_page_frag, parent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Also called from onSuccess, so help appears whichever comes last: the resume or the
        // data.
        showHelpScreen();
    }

    /**
     * Results are appended, not replacing existing entries. For example, a model with three item
     * carousels where one has a null name and one has zero items adds exactly one section.
     */
    private void createSections(HomeMetaDataModel model) {
        if(model.getCourselPictures() != null){
            mCarouselData.addAll(model.getCourselPictures());
        }

        if(model.getItemCarousels() != null){

            for(ItemCarousels itemCarousels : model.getItemCarousels()){
                // A carousel with a null name or an empty item list is dropped, so no empty
                // section is rendered.
                if(itemCarousels.getName() != null && itemCarousels.getItems().getItems().size() > 0) {
                    mAdapterDataSet.add(generateSectionModel(itemCarousels.getName(),
                            itemCarousels.getDisplayName(),
                            itemCarousels.getItems().getItems(),
                            itemCarousels.getItems().getTotalCount()));
                }
            }
        }
        if(model.getPromotionalPictures()!= null){
            mPromotionalPictures.addAll(model.getPromotionalPictures());
        }
    }

    private CatalogueSection generateSectionModel(String name, String displayName, ArrayList<CatalogItem> items, int totalItems) {
        return new CatalogueSection(name, displayName, items, totalItems);
    }

    private void showHelpScreen() {
        // All four conditions must hold: resumed, at least one section, no fetch pending, and the
        // help flag for the home screen still set.
        if(this.isResumed() && mAdapterDataSet.size() > 0 && mApiTask == null
                && HelpScreenManager.shouldDisplayHelpForScreen(getCurrentActivity(), HelpScreenManager.Screen.HomeScreen)) {
            // The flag is set to false before display, so later resumes or successes do not show
            // the help again.
            HelpScreenManager.setVisibility(getCurrentActivity(),false, HelpScreenManager.Screen.HomeScreen);
            HelpScreenManager.displayHelpForScreen(getCurrentActivity().getSupportFragmentManager(), HelpScreenManager.Screen.HomeScreen,"home");
        }
    }

    @Override
    public void onSuccess(HomeMetaDataModel responseData, DataResponseMode dataResponseMode) {
        // Cleared first so that showHelpScreen, called at the end, can pass its pending-task
        // check.
        mApiTask = null;
        // A response arriving after the fragment detached is discarded.
        if (getActivity() == null)
            return;
        // If the view has not been created yet, the response is not stored and the lists stay
        // empty.
        if (mScrollContainer != null) {
            showView(VIEW_MODES.CONTENT_VIEW);
            createSections(responseData);
            mScrollContainer.notifyCarouselDataChanged();
            mScrollContainer.notifyMainDatasetChanges();
            showOfflineSnackWithMessage(getResources().getString(R.string.snack_bar_message));
            showHelpScreen();
        }
    }

    @Override
    public void onError(ApiException exception) {
        if (getActivity() == null)
            return;
        // Stored so that a recreated view with no data can show this message instead of the
        // loading view.
        errorMessage = CommonUtil.getErrorMessage(exception.getHttpStatusCode());
        if (isValidAuthenticationFailure(exception)) {
            onAuthenticationFailure();
        } else {
            handleError(exception, this);
        }
        showView(VIEW_MODES.EMPTY_VIEW);
        // Cleared last, after the empty view is shown. Until this line showHelpScreen would still
        // see a pending task.
        mApiTask = null;
    }

    @Override
    public void onClick(View v) {
        // Used as the retry action, since this fragment is passed as the click listener to
        // showMessage and handleError.
        fetchDataFromRepo();
    }

    @Override
    public void onMoreClick(String title) {
        QuickStartItemsFragment quickStartItemsFragment = QuickStartItemsFragment.getInstance(title);
        // The tag lets the quick-start fragment be found later, and the back-stack entry returns
        // to this home screen.
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, quickStartItemsFragment,QUICK_START_FRAGMENT_TAG).addToBackStack(null).commit();

    }

    @Override
    public void onItemClickListener(CatalogItem clickedCatalogItem) {
        ProductDetailFragment quickStartItemsFragment = ProductDetailFragment.newInstance(clickedCatalogItem);
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, quickStartItemsFragment).addToBackStack(null).commit();
    }

    @Override
    public void onCarouselPictureClick(CarouselPictureModel clickedCarouselPictureModel) {
        CarouselPictureNavigationHelper.startNavigation(getCurrentActivity(),R.id.container, clickedCarouselPictureModel);
           AnswerAnalyticsUtil.logBannerClickEvent(clickedCarouselPictureModel);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mApiTask != null) {
            // Cancels with interruption so a request still running after the fragment ends does
            // not deliver to it.
            mApiTask.cancel(true);
            mApiTask = null;
        }
    }

    @Override
    protected void cancelRunningTasks() {

    }

    @Override
    public void loadMore() {

    }

    @Override
    public String getDrawerTitle() {
        return FRAGMENT_TITLE;
    }
}
