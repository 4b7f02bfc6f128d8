/*
 * Shows a paged grid of catalog items fetched through SearchRepository, with a filter panel, a
 * sort dialog, a strip of applied filters and a bottom bar. onCreate reads the arguments, builds
 * the default criteria and starts the first request. The repository calls back into onSuccess or
 * onError. Each page is appended to the shared mAdapterDataSet, the page counter i advances, and
 * the load-more flag is recomputed. Filter, sort, category and term changes all call
 * triggerRefresh first and then getSearchResults, so every new query restarts from offset zero. A
 * non-null mSearchTask means a request is in flight, and mSelectedFilters decides both the filter
 * UI and the facet criteria sent.
 */
package com.calravik.jewelfie.jfuicommon.fragments;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;

import com.calravik.jewelfie.jfnetworklib.AppWorkingMode;
import com.calravik.jewelfie.jfnetworklib.ReqPriority;
import com.calravik.jewelfie.jfnetworklib.apiresponsehandler.IDataResponseListener;
import com.calravik.jewelfie.jfnetworklib.exception.ApiException;
import com.calravik.jewelfie.jfnetworklib.model.CatalogItem;
import com.calravik.jewelfie.jfnetworklib.model.CategoryModel;
import com.calravik.jewelfie.jfnetworklib.model.Facet;
import com.calravik.jewelfie.jfnetworklib.model.FacetGroup;
import com.calravik.jewelfie.jfnetworklib.model.FacetValue;
import com.calravik.jewelfie.jfnetworklib.model.FacetValueModel;
import com.calravik.jewelfie.jfnetworklib.model.PagedDataModel;
import com.calravik.jewelfie.jfnetworklib.model.SearchCriteria;
import com.calravik.jewelfie.jfnetworklib.model.SearchResult;
import com.calravik.jewelfie.jfnetworklib.repositories.SearchRepository;
import com.calravik.jewelfie.jfnetworklib.util.IDataAsyncTask;
import com.calravik.jewelfie.jfnetworklib.util.NetworkUtils;
import com.calravik.jewelfie.jfuicommon.JFUICommonLibManager;
import com.calravik.jewelfie.jfuicommon.R;
import com.calravik.jewelfie.jfuicommon.adapters.CatalogItemListAdapter;
import com.calravik.jewelfie.jfuicommon.adapters.IRecyclerViewEventListener;
import com.calravik.jewelfie.jfuicommon.listeners.RecyclerViewScrollListener;
import com.calravik.jewelfie.jfuicommon.views.FilterView;
import com.calravik.jewelfie.jfuicommon.views.GridRecyclerView;
import com.calravik.jewelfie.jfuicommon.views.jewelfiesnackbar.JewelFieSnackBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The fragment is its own listener for the filter panel, the sort dialog, adapter events,
 * repository responses, clicks and the applied-filter strip. All of those callbacks therefore read
 * and write the shared fields below.
 */
public abstract class SearchFragment extends BaseFragment implements MultiFilterFragment.IMultiFilterListener, SortDialogFragment.ISortByCallbackListener, IRecyclerViewEventListener, IDataResponseListener<SearchResult>, View.OnClickListener, FilterView.IFilterListener,SortDialogFragment.ISortByDataSource {

    public static String FRAGMENT_TAG = "SearchFragment";
    /**
     * Read only once, in onCreate, when it is handed to the adapter. It must be set before
     * onCreate runs for the adapter to see it.
     */
    public boolean mIsTryOnEnabled;

    /**
     * Argument keys that readBundle reads from the fragment's arguments.
     */
    protected static final String TITLE = "title";
    protected static final String ID = "id";
    protected static final String CATEGORY_TYPE = "category_type";
    protected static final String SEARCH_MODE = "mode";
    protected static final String SEARCH_STRING = "search_term";

    /**
     * Search mode taken from the arguments. It selects the default sort order and the empty-result
     * behaviour in onSuccess.
     */
    public enum MODE {
        TAG("Tag"),
        SEARCH("Search"),
        CATALOG("Catalog"),
        NONE("None");

        private String value = "None";

        private MODE(String s) {
            value = s;
        }

        /**
         * Matches without regard to case, so "search" gives SEARCH. Any unknown text, such as
         * "foo", gives NONE. s must not be null, because equalsIgnoreCase is called on it.
         */
        public static MODE getMode(String s) {
            if (s.equalsIgnoreCase(TAG.getValue())) {
                return TAG;
            } else if (s.equalsIgnoreCase(SEARCH.getValue())) {
                return SEARCH;
            } else if (s.equalsIgnoreCase(CATALOG.getValue())) {
                return CATALOG;
            } else {
                return NONE;
            }
        }

        public String getValue() {
            return value;
        }
    }

    protected static final String FILTER_FRAGMENT_TAG = "filter_fragment";
    protected static final String SORT_FRAGMENT_TAG = "sort_fragment";

    /**
     * Page counter. The request offset is i * TAKE_COUNT, so after two pages i is 2 and the next
     * request skips 20. notifyDataChanged increments it and triggerRefresh resets it to 0.
     */
    protected int i = 0;
    /**
     * Page size used both for the skip offset and for deciding in notifyDataChanged whether more
     * pages remain.
     */
    protected int TAKE_COUNT = 10;
    protected int totalCount = 0;
    /**
     * The same list instance is handed to the adapter. It is cleared and appended in place, never
     * replaced, so the adapter always sees the current items.
     */
    protected ArrayList<CatalogItem> mAdapterDataSet;
    protected MODE mMode;
    protected String mCategoryId;
    protected CategoryModel.CategoryType mCategoryType;
    protected String mToolBarTitle;
    protected boolean mCanLoadMore;
    protected ISearchListener mListener;
    protected String mSearchTerm;
    protected CatalogItemListAdapter mRecyclerViewAdapter;
    /**
     * Insertion-ordered selection of facets per group. A non-empty map means filters are applied,
     * which drives the dot, the FilterView and the facet criteria.
     */
    protected LinkedHashMap<FacetGroup, List<Facet>> mSelectedFilters = new LinkedHashMap<>();
    protected GridRecyclerView mRecyclerView = null;
    protected TextView mFilterTextView = null;
    protected TextView mSortByTextView = null;
    /**
     * Mutated in place by sort and filter changes. It is replaced with defaults on a new category
     * or term, and replaced by the panel's object in onFilterClear.
     */
    protected SearchCriteria mSearchCriteria;
    protected String mDisplaySortString;
    protected View mBottomBar;

    protected boolean mIsEcommerceEnable;
    public interface ISearchListener {
        public void onItemClicked(SearchResult searchResult, int position);
        public void loadMore();
    }

    public void setmListener(ISearchListener mListener) {
        this.mListener = mListener;
    }

    protected SearchResult mSearchResult;
    /**
     * Non-null only while a request is outstanding. onSuccess, onError and cancellation clear it,
     * and loadMore and checkViewsVisibility rely on that.
     */
    protected IDataAsyncTask mSearchTask;
    /**
     * Set from the HTTP status in onError and cleared on each new request. When the list is empty,
     * checkViewsVisibility shows it with a retry listener.
     */
    protected String mErrorMessage;
    /**
     * The filter panel launched last. It is kept after closing, so a non-null value does not mean
     * the panel is still showing.
     */
    protected MultiFilterFragment fragment = null;
    /**
     * True while the filter panel is open. It stops the bottom bar coming back on scroll, makes
     * back close the panel, and lets responses be forwarded to it.
     */
    protected boolean isFilterFragmentVisible = false;
    protected FacetGroup mSelectedFacetGroup = null;
    /**
     * When non-null after a page loads, notifyDataChanged calls removeItemFromUI, which resets it
     * to null.
     */
    protected Facet mFacet = null;
    private LinearLayout mFilterContainer;
    protected FilterView mFilterView;
    private TextView mFilterApppliedDotTv;
    /**
     * Last position reported through onItemClick, exposed by getPosition.
     */
    private int mCurrentPosition;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // Retaining the instance keeps the loaded list, criteria and running task across
            // configuration changes. Any exception from the call is ignored.
            setRetainInstance(true);
        } catch (Exception e) {
        }

        // Initialize dataset
        if (mAdapterDataSet == null) {
            mAdapterDataSet = new ArrayList<>();
        }

        // Initialize adapter with empty data set
        mRecyclerViewAdapter = new CatalogItemListAdapter(getCurrentActivity(), this, mAdapterDataSet);
        // The adapter is created before any view exists, so results arriving early already have
        // somewhere to go.
        mRecyclerViewAdapter.setTryonEnabled(mIsTryOnEnabled);
        // Must run before getDefaultSearchCriteria, which switches on mMode. Without a mode
        // argument, getMode receives null and throws.
        readBundle();

        mSearchCriteria = getDefaultSearchCriteria();
        // The first page is requested before the view exists. Results may therefore already be
        // loaded by onViewCreated, which is why checkViewsVisibility runs there.
        getSearchResults();
    }

    private void readBundle() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            mCategoryId = (String) bundle.get(ID);
            String catTypeStr = (String) bundle.get(CATEGORY_TYPE);
            if (catTypeStr != null) {
                // valueOf needs the exact enum constant name, or it throws
                // IllegalArgumentException.
                mCategoryType = CategoryModel.CategoryType.valueOf(catTypeStr);
            }
            mSearchTerm = (String) bundle.get(SEARCH_STRING);

            String strMode = (String) bundle.get(SEARCH_MODE);
            mMode = MODE.getMode(strMode);

            // The title is overwritten only when the argument is present, so a value set earlier
            // survives a missing key.
            if (bundle.get(TITLE) != null) {
                mToolBarTitle = (String) bundle.get(TITLE);
            }
        }
    }

    /**
     * CATALOG sorts by Popularity, and SEARCH and every other mode by ModifiedDate. A null or
     * empty term is sent as "".
     */
    private SearchCriteria getDefaultSearchCriteria() {
        SearchCriteria searchCriteria = SearchCriteria.defaultSearchCriteria();
        switch (mMode) {
            case SEARCH:
                searchCriteria.setOrderBy(SearchCriteria.OrderBy.ModifiedDate);
                break;
            case CATALOG:
                searchCriteria.setOrderBy(SearchCriteria.OrderBy.Popularity);
                break;
            default:
                searchCriteria.setOrderBy(SearchCriteria.OrderBy.ModifiedDate);
        }
        String effectiveSearchTerm = TextUtils.isEmpty(mSearchTerm) ? "" : mSearchTerm;
        searchCriteria.setSearchTerm(effectiveSearchTerm);
        return searchCriteria;
    }

    /**
     * Any in-flight request is cancelled first, so only the newest query delivers results. The
     * offset is i * TAKE_COUNT, for example i = 3 gives skip 30, and this fragment receives the
     * onSuccess or onError callback.
     */
    public void getSearchResults() {
        if (mSearchTask != null) {
            mSearchTask.cancel(true);
        }
        mErrorMessage = null;
        mSearchTask = SearchRepository.getSearchResults(this, ReqPriority.HIGH, mCategoryId, mSearchCriteria, mCategoryType, i * TAKE_COUNT);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search, container, false);
    }

    /**
     * initViews must come first, because initRecyclerView and handleScrolling use the views it
     * finds. checkViewsVisibility runs last so it reflects data already loaded.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        initRecyclerView();
        setClickListeners(view);
        handleScrolling();
        checkViewsVisibility();
    }

    @Override
    protected String getTitle(){
        // Every branch returns an empty string.
        if(!TextUtils.isEmpty(mSearchTerm)){
            return "";
        }else if(!TextUtils.isEmpty(mToolBarTitle)){
            return "";
        }else{

        }
        return "";
    }

    /**
     * With no items and no request, an error shows with this fragment as click listener, whose
     * onClick reloads on refreshIcon; without an error, "no data" shows. With no items and a
     * request pending, loading shows. With items, content shows, and the bottom bar appears only
     * if the last result has facet groups.
     */
    private void checkViewsVisibility() {
        if (mAdapterDataSet.size() <= 0) {
            if (mSearchTask == null) {
                if (mErrorMessage != null) {
                    showMessage(mErrorMessage, this);
                    hideBottomBar();
                } else {
                    showMessage(getResources().getString(R.string.no_data_available));
                }
            } else {
                showView(VIEW_MODES.LOADING_VIEW);
            }
        } else {
            showView(VIEW_MODES.CONTENT_VIEW);
            if (mSearchResult != null && mSearchResult.getFacetGroups() != null && mSearchResult.getFacetGroups().size() > 0) {
                showBottomBar();
            }
        }
    }

    /**
     * Registers a one-shot layout listener. After the next layout, it sets the list's top padding
     * to the filter strip's height, or 0 when the strip is hidden, so the first row is not
     * covered. Each call adds a new listener.
     */
    private void handleScrolling() {
        mFilterView.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        mRecyclerView.setPadding(0, mFilterView.getVisibility() == View.VISIBLE ? mFilterView.getHeight() : 0, 0, 0);
                        // Before Jelly Bean only the older removal method name exists.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            mRecyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        } else {
                            mRecyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    }
                });
    }

    private void setClickListeners(View view) {
        view.findViewById(R.id.sortLl).setOnClickListener(this);
        view.findViewById(R.id.filterLl).setOnClickListener(this);
    }

    private void initViews(View view) {
        mRecyclerView = view.findViewById(R.id.searchFragmentRecyclerView);
        mFilterTextView = view.findViewById(R.id.filters_textView);
        mSortByTextView = view.findViewById(R.id.sort_textView);
        mBottomBar = view.findViewById(R.id.quick_return_bottombar);
        mFilterApppliedDotTv = view.findViewById(R.id.catalogFilterAppliedDotTv);
        hideBottomBar();
        mFilterContainer = view.findViewById(R.id.filter_container);
        mFilterView = (FilterView) view.findViewById(R.id.applied_filter_layout);
        mFilterView.setListener(this);
        if (isFilterApplied()) {
            mFilterView.setVisibility(View.VISIBLE);
        } else {
            mFilterView.setVisibility(View.GONE);
        }

        updateFilterDot();

        if(mDisplaySortString != null){
            mSortByTextView.setText(mDisplaySortString);
        }

    }

    private void updateFilterDot(){
        if(isFilterApplied()){
            mFilterApppliedDotTv.setVisibility(View.VISIBLE);
        }else {
            mFilterApppliedDotTv.setVisibility(View.GONE);
        }
    }

    private void initRecyclerView() {

        // Assumes the layout's manager is a GridLayoutManager, because it is cast below without a
        // check.
        mRecyclerView.setHasFixedSize(true);

        //Sync span size look up of recycler view with grid layout for having footer occupy entire row
        final GridLayoutManager gridLayoutManager = (GridLayoutManager) mRecyclerView.getLayoutManager();
        attachSpanSizelookUp(gridLayoutManager);
        mRecyclerView.addOnScrollListener(new RecyclerViewScrollListener() {

            @Override
            public void onHide() {
                mRecyclerView.setPadding(0, 0, 0, 0);
                if (mRecyclerView.canScrollVertically(View.SCROLL_INDICATOR_BOTTOM)) {
                    mFilterView.animate().translationY(-mFilterView.getHeight())
                            .setInterpolator(new AccelerateInterpolator(2.0f)).start();
                    mBottomBar.animate().translationY(mBottomBar.getHeight())
                            .setInterpolator(new AccelerateInterpolator(2.0f)).start();
                } else {
                    if (mRecyclerView.getPaddingBottom() != mBottomBar.getHeight()) {
                        mRecyclerView.setPadding(0, mFilterView.getHeight(), 0, mBottomBar.getHeight());
                    }
                }
            }

            @Override
            public void onShow() {
                mFilterView.animate().translationY(0).setInterpolator(new AccelerateInterpolator(2.0f)).start();
                if (!isFilterFragmentVisible) {
                    mBottomBar.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2.0f)).start();
                }
                mRecyclerView.setPadding(0, mFilterView.getVisibility() == View.VISIBLE ? mFilterView.getHeight() : 0, 0,
                        mBottomBar.getHeight());
            }
        });

        mRecyclerView.setAdapter(mRecyclerViewAdapter);
    }

    private void attachSpanSizelookUp(final GridLayoutManager gridLayoutManager) {
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The footer takes the whole row. With a span count of 2, the footer returns 2 and
                // every item returns 1.
                return mRecyclerViewAdapter.isFooterPosition(position) ? gridLayoutManager.getSpanCount() : 1;
            }
        });
    }

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.search_recycler_view, container);
    }


    @Override
    public void loadMore() {
        if (mSearchTask == null) {
            getSearchResults();
        }
    }

    @Override
    public void onItemClick(int position) {
        mCurrentPosition = position;
    }

    /**
     * Called when a view has been clicked.
     *
     * @param v The view that was clicked.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.filterLl) {
            launchFiltersFragment();
        } else if (id == R.id.sortLl) {
            showSortByDialog();
        } else if (id == R.id.refreshIcon) {
            showView(VIEW_MODES.LOADING_VIEW);
            getSearchResults();
        }
    }

    /**
     * Reuses a dialog already registered under the tag, or makes a new one. It wires this fragment
     * as callback and data source and preselects the current order before showing.
     */
    private void showSortByDialog() {
        SortDialogFragment sortDialogFragment = (SortDialogFragment) getChildFragmentManager().findFragmentByTag(SORT_FRAGMENT_TAG);
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        if (sortDialogFragment != null) {
            fragmentTransaction.remove(sortDialogFragment);
        } else {
            sortDialogFragment = new SortDialogFragment();
        }
        fragmentTransaction.addToBackStack(null);
        sortDialogFragment.setCallbackListener(this);
        sortDialogFragment.setDataSource(this);
        sortDialogFragment.setEcommerceEnable(mIsEcommerceEnable);
        sortDialogFragment.setDefaultOrderBy(mSearchCriteria.getOrderBy());
        sortDialogFragment.show(getChildFragmentManager(), SORT_FRAGMENT_TAG);
    }

    @Override
    public ArrayList<SortDialogFragment.SortCriteria> getSortCriteria() {
        return null;
    }

    /**
     * Requires a loaded mSearchResult, whose facet groups are passed in along with the current
     * selection. The bottom bar is hidden while the panel fills filter_container.
     */
    private void launchFiltersFragment() {
        hideBottomBar();
        fragment = MultiFilterFragment.getInstance(mCategoryId, mCategoryType, mSearchCriteria, mSearchResult.getFacetGroups(), mSelectedFilters, this);
        getChildFragmentManager().beginTransaction().replace(R.id.filter_container, fragment, FILTER_FRAGMENT_TAG).addToBackStack(null).commit();
        isFilterFragmentVisible = true;
    }

    @Override
    public void onFiltersApplied(LinkedHashMap<FacetGroup, List<Facet>> selectedValues) {
        getChildFragmentManager().popBackStack();
        showBottomBar();
        handleScrolling();
        if (selectedValues.size() > 0) {
            mFilterView.setVisibility(View.VISIBLE);
        } else {
            mFilterView.setVisibility(View.GONE);
        }
        mSelectedFilters = selectedValues;
        // The criteria's facet list is cleared and refilled in place rather than replaced.
        mSearchCriteria.getFacetsCriterias().clear();
        mSearchCriteria.getFacetsCriterias().addAll(extractSelectedFilters(mSelectedFilters));

        triggerRefresh();
        getSearchResults();
        isFilterFragmentVisible = false;
    }

    @Override
    public void onFilterClear(String categoryID, SearchCriteria searchCriteria, CategoryModel.CategoryType catType) {
        triggerRefresh();
        showBottomBar();
        mCategoryId = categoryID;
        mSearchCriteria = searchCriteria;
        mCategoryType = catType;
        getSearchResults();
    }

    @Override
    public void onOrderByChanged(SearchCriteria.OrderBy orderBy, SearchCriteria.Order order, String displayString) {

        // The label always updates, but a new request is made only when the field or the direction
        // actually changes.
        mDisplaySortString = displayString;
        mSortByTextView.setText(displayString);
        SearchCriteria.OrderBy currentOrderBy = mSearchCriteria.getOrderBy();
        SearchCriteria.Order currentOrder = mSearchCriteria.getOrder();

        //No change in ordering, request not required
        if (currentOrderBy == orderBy && currentOrder == order) {
            return;
        }

        mSearchCriteria.setOrderBy(orderBy);
        mSearchCriteria.setOrder(order);
        triggerRefresh();
        getSearchResults();
    }

    /**
     * Resets the paging counters and empties the shared list in place, then shows loading. It does
     * not fetch anything, so callers follow it with getSearchResults.
     */
    protected void triggerRefresh() {
        totalCount = 0;
        mAdapterDataSet.clear();
        i = 0;

        showView(VIEW_MODES.LOADING_VIEW);
    }

    /**
     * Builds one FacetValue per group in map order, carrying the group's key, attributes and range
     * plus each selected facet's value. A group with two facets gives one FacetValue with two
     * search values.
     */
    protected ArrayList<FacetValue> extractSelectedFilters(HashMap<FacetGroup, List<Facet>> current) {
        ArrayList<FacetValue> listForAPI = new ArrayList<>();

        for (FacetGroup facetGroup : current.keySet()) {
            FacetValue facetValue = new FacetValue();
            facetValue.setKey(facetGroup.getKey());
            facetValue.setSearchCategoryType(facetGroup.getCatalogItemAttributes());
            facetValue.setMaxValue(facetGroup.getMaxValue());
            facetValue.setMinValue(facetGroup.getMinValue());

            ArrayList<FacetValueModel> list = new ArrayList<>();
            List<Facet> facetList = current.get(facetGroup);
            int size = facetList.size();
            // This loop's i is local and shadows the page counter field, which stays untouched.
            for (int i = 0; i < size; i++) {
                Facet facet = facetList.get(i);
                list.add(facet.getFacetValue());
            }
            facetValue.setSearchValues(list);
            listForAPI.add(facetValue);
        }
        return listForAPI;
    }

    @Override
    public boolean shouldGoBack() {
        if (isFilterFragmentVisible) {
            showBottomBar();
            {
                isFilterFragmentVisible = false;
                getChildFragmentManager().popBackStack();
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * Callback method to be invoked when a request for data succeeds.
     *
     * @param result       request result.
     * @param responseMode data response mode of the request
     */
    @Override
    public void onSuccess(SearchResult result, DataResponseMode responseMode) {
        // Cleared before the detach check, so loadMore works again even if this result is dropped.
        mSearchTask = null;
        if (getCurrentActivity() == null) {
            return;
        }
        mSearchResult = result;
        // An open filter panel refreshes its groups and options from the same response.
        if (isFilterFragmentVisible && fragment != null) {
            // The open panel refreshes its groups from the same response, before any early return
            // below.
            fragment.onSuccess(result, responseMode);
        }
        PagedDataModel pagedResult = mSearchResult.getItems();
        List<CatalogItem> list;
        if (pagedResult != null) {
            list = pagedResult.getItems();
        } else {
            // A response without a page is treated as a failure and nothing is appended.
            showMessage(getResources().getString(R.string.generic_error_message));
            return;
        }

        if(mMode.equals(MODE.SEARCH)) {
            if (getView() != null && !TextUtils.isEmpty(mSearchTerm)) {
                // Skip 0 means the first page, so the count snackbar shows once per new search and
                // not on every further page.
                if(mSearchResult.getItems().getPageSettings().getSkip() == 0) {
                    new JewelFieSnackBar.Builder(getCurrentActivity(), getView().findViewById(R.id.catalogueItemsScrollContainer)).withSnackMessage("Found " + pagedResult.getTotalCount() + " results for " + mSearchTerm + ".").withBackgroundColorId(R.color.white_overlay).withTextColorId(R.color.colorPrimary).shouldHideOnTouch(true).withDuration(1500).show();
                }
            }

            /**
             * If the list is empty then show toast that no catalog items found and pull back to previous fragment.
             */
            if (!isFilterApplied() && list.size() == 0) {
                if (mAdapterDataSet == null || mAdapterDataSet.size() == 0) {
                    Toast.makeText(getActivity(), "No catalog items found", Toast.LENGTH_LONG).show();
                    getActivity().getSupportFragmentManager().popBackStackImmediate();
                    return;
                }
            }
        }

        // A non-empty page is appended. An empty page with filters applied still goes through
        // notifyDataChanged, which advances i and recomputes the load-more flag.
        if (list != null && list.size() != 0) {
            notifyDataChanged();
        } else {
            if (isFilterApplied()) {
                showBottomBar();
                notifyDataChanged();
            } else {
                hideBottomBar();
            }
            if (mAdapterDataSet == null || mAdapterDataSet.size() == 0) {
                // Online, only a message shows. In any other working mode, the message carries an
                // action that drops filters, restores default criteria and sort label, reloads and
                // closes any launched panel.
                if(JFUICommonLibManager.getInstance().getAppWorkingMode() == AppWorkingMode.AppWorkingModeOnline) {
                    showMessage("No catalog items found");
                }else{
                    showMessage("No catalog items found", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hideBottomBar();

                            //Clear the UI and other stuff
                            clearPreviouslySelectedFilters();
                            triggerRefresh();
                            mSearchCriteria = getDefaultSearchCriteria();
                            updateSortLabelForDefaultSearchCriteria();
                            getSearchResults();

                            if(fragment != null){
                                getChildFragmentManager().popBackStack();
                                isFilterFragmentVisible = false;
                            }
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onError(ApiException e) {
        // The message comes from the HTTP status, and the task is cleared before the detach check,
        // so a retry can start later.
        mErrorMessage = NetworkUtils.getErrorMessage(e.getHttpStatusCode());
        mSearchTask = null;

        if (getCurrentActivity() == null) {
            return;
        }
        if (isValidAuthenticationFailure(e)) {
            onAuthenticationFailure();
        } else if (mAdapterDataSet.size() == 0) {
            handleError(e, this);
        } else {
            // Not the first time, just show toast
            Toast.makeText(getCurrentActivity(), NetworkUtils.getErrorMessage(e.getHttpStatusCode()), Toast.LENGTH_SHORT).show();
            mRecyclerViewAdapter.setErrorOccurred(true);
            // The footer sits right after the last item, so with 20 items it is index 20.
            mRecyclerViewAdapter.notifyItemChanged(mAdapterDataSet.size());
            if (mFacet != null) {
                processErrorRemovingFilter();
            }
        }
    }

    private void processErrorRemovingFilter() {
    }

    /**
     * Appends the latest page and then sets mCanLoadMore to i * TAKE_COUNT < totalCount. With 25
     * results, i = 2 gives 20 < 25, so more can load, while i = 3 gives 30 ≥ 25, so loading stops.
     */
    public void notifyDataChanged() {
        //updating dataset
        showBottomBar();
        totalCount = mSearchResult.getItems().getTotalCount();
        mAdapterDataSet.addAll(mSearchResult.getItems().getItems());
        i++;
        if (i * TAKE_COUNT < totalCount) {
            mCanLoadMore = true;
        } else {
            mCanLoadMore = false;
        }

        mRecyclerViewAdapter.setCanLoadMore(mCanLoadMore);
        showView(VIEW_MODES.CONTENT_VIEW);
        mRecyclerViewAdapter.notifyDataSetChanged();
        if (mFacet != null) {
            removeItemFromUI();
        }
    }

    protected void showBottomBar() {
        // The null check matters because a response to the request started in onCreate can arrive
        // before initViews has found the bar.
        if (mBottomBar != null) {
            mBottomBar.setVisibility(View.VISIBLE);
            // The dot and the strip follow the filter state every time the bar is shown.
            if (isFilterApplied()) {
                mFilterApppliedDotTv.setVisibility(View.VISIBLE);
                mFilterView.setVisibility(View.VISIBLE);
            } else {
                mFilterApppliedDotTv.setVisibility(View.GONE);
                mFilterView.setVisibility(View.GONE);
            }
        }
    }

    protected void hideBottomBar() {
        // Has no null check, so it must only be called once initViews has set mBottomBar.
        mBottomBar.setVisibility(View.GONE);
    }

    /**
     * Changes the category id and overwrites the default search criteria to default search criteria.
     *
     * @param categoryId
     * @param categoryType
     */
    public void refreshSearchForId(String categoryId, CategoryModel.CategoryType categoryType) {
        // Acts only when the id differs without regard to case, or none is set yet. It drops
        // filters, resets the sort label and criteria, reloads from offset zero and closes any
        // launched panel.
        if (mCategoryId == null || !mCategoryId.equalsIgnoreCase(categoryId)) {
            //Clear the UI and other stuff
            hideBottomBar();
            clearPreviouslySelectedFilters();
            mCategoryId = categoryId;
            mCategoryType = categoryType;
            triggerRefresh();
            mSearchCriteria = getDefaultSearchCriteria();
            updateSortLabelForDefaultSearchCriteria();
            getSearchResults();

            if(fragment != null){
                getChildFragmentManager().popBackStack();
                isFilterFragmentVisible = false;
            }
        }
    }


    /**
     * Changes the search term and overwrites the default search criteria to default search criteria.
     *
     * @param searchTerm
     */
    public void refreshSearchForNewTerm(String searchTerm){
        // Acts only for a different term, compared without regard to case. It also forces SEARCH
        // mode before the defaults are rebuilt, while the toolbar is set up on every call.
        if (mSearchTerm == null || !mSearchTerm.equalsIgnoreCase(searchTerm)) {
            //Clear the UI and other stuff
            hideBottomBar();
            clearPreviouslySelectedFilters();
            mSearchTerm = searchTerm;
            mMode = MODE.SEARCH;
            triggerRefresh();
            mSearchCriteria = getDefaultSearchCriteria();
            updateSortLabelForDefaultSearchCriteria();
            getSearchResults();
        }

        setupToolBar();
    }

    protected void updateSortLabelForDefaultSearchCriteria() {
        // Skipped before the views exist, in which case mDisplaySortString also stays as it was.
        if(mSortByTextView != null) {
            mSortByTextView.setText(getString(R.string.sort_by));
            mDisplaySortString = null;
        }
    }

    private void clearPreviouslySelectedFilters(){

        //If offline filter selected then clear it
        clearOfflineFilter();

        //Clear other network based filters
        if(mSelectedFilters != null){
            mSelectedFilters.clear();
        }
    }

    private boolean isFilterApplied() {
        return mSelectedFilters != null && mSelectedFilters.size() > 0;
    }

    @Override
    public void onDestroy() {
        // Cancels any outstanding request and drops the handle.
        super.onDestroy();
        if (mSearchTask != null) {
            mSearchTask.cancel(true);
            mSearchTask = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The retained fragment outlives its view, and the next onViewCreated adds a fresh scroll
        // listener.
        mRecyclerView.clearOnScrollListeners();
    }

    @Override
    public String getDrawerTitle() {
        // Returns null in SEARCH mode and a fixed placeholder string in every other mode.
        if (mMode == MODE.SEARCH) {
            return null;
        } else {
            return "invalid drawer item";
        }
    }

    @Override
    public void onFilterRemove(FacetGroup facetToUpdate) {
        mSelectedFacetGroup = facetToUpdate;
        mSelectedFilters.remove(mSelectedFacetGroup);
        if (mSelectedFilters.size() == 0) {
            mFilterView.setVisibility(View.GONE);
        } else {
            mFilterView.setVisibility(View.VISIBLE);
        }
        handleScrolling();
        mSearchCriteria.getFacetsCriterias().clear();
        mSearchCriteria.getFacetsCriterias().addAll(extractSelectedFilters(mSelectedFilters));
        triggerRefresh();
        getSearchResults();

    }

    private void removeItemFromUI() {
        // Drops the removed filter's view, then syncs the dot and strip with whatever filters
        // remain, and clears mFacet.
        mFilterView.removeFilterView();
        if (isFilterApplied()) {
            mFilterApppliedDotTv.setVisibility(View.VISIBLE);
            mFilterView.setVisibility(View.VISIBLE);
        } else {
            mFilterApppliedDotTv.setVisibility(View.GONE);
            mFilterView.setVisibility(View.GONE);
        }


        mFacet = null;
    }

    public int getPosition() {
        return mCurrentPosition;
    }

    @Override
    protected void cancelRunningTasks() {
        if (mSearchTask != null) {
            mSearchTask.cancel(true);
            mSearchTask = null;
        }
    }


    /**
     * Empty here, and subclasses override it to drop any offline filter when filters are reset.
     */
    protected void clearOfflineFilter(){}
}
