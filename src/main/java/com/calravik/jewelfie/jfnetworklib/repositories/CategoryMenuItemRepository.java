/*
 * Fetches the category menu and paged faceted-search results for a category. Each method builds a
 * URL and starts an ApiAsyncTask that hands the parsed model to the caller's listener. The menu is
 * a cached GET with no query parameters. Search results come from a POST to the search path
 * carrying SKIP, TAKE and category-type parameters, so each call returns one page of up to
 * TAKE_COUNT items.
 */
package com.calravik.jewelfie.jfnetworklib.repositories;

import com.calravik.jewelfie.jfnetworklib.ApiAsyncTask;
import com.calravik.jewelfie.jfnetworklib.ReqPriority;
import com.calravik.jewelfie.jfnetworklib.RestClient;
import com.calravik.jewelfie.jfnetworklib.apiresponsehandler.IDataResponseListener;
import com.calravik.jewelfie.jfnetworklib.model.CategoryModel;
import com.calravik.jewelfie.jfnetworklib.model.SearchResult;
import com.calravik.jewelfie.jfnetworklib.util.HttpMethod;
import com.calravik.jewelfie.jfnetworklib.util.JFNetworkLibAPIHelper;
import com.calravik.jewelfie.jfnetworklib.util.JewelfieQueryParams;
import com.calravik.jewelfie.jfnetworklib.util.JewelfieURIQueryStringEncoder;

/**
 * This Repository provides methods to interact with server for getting details of category menu items.
 *
 */
public class CategoryMenuItemRepository {
    private static final String CATEGORY_ITEM_LIST_API = "api/v1/categories";
    /**
     * The %s placeholder takes the search id passed by the caller.
     */
    private static final String SEARCH_LIST_API = "api/v1/search/%s/facetedSearch";
    private static final int TAKE_COUNT = 10;

    public static ApiAsyncTask getCategoryMenuItems( IDataResponseListener<CategoryModel[]> iDataResponseListener,ReqPriority mReqPriority) {
        RestClient mRestClient = new RestClient(getCategoryItemMenuUrl(),HttpMethod.GET);
        // The menu response is cached; the search request below does not set this flag.
        mRestClient.setmShouldCacheResponse(true);
        // The reply is parsed as an array, one CategoryModel per menu entry.
        ApiAsyncTask mApiAsyncTask = new ApiAsyncTask<>(iDataResponseListener, CategoryModel[].class);
        return mApiAsyncTask.startRequestExecution(mRestClient, mReqPriority);
    }

    public static ApiAsyncTask getAllItemDetails(IDataResponseListener<SearchResult> iDataResponseListener,ReqPriority mReqPriority, String searchid, String mCategoryType, int mLastFetchedItemIndex) {
        RestClient mRestClient = new RestClient(getCategoryDetailsAPI(searchid, mCategoryType, mLastFetchedItemIndex), HttpMethod.POST);
        ApiAsyncTask mApiAsyncTask = new ApiAsyncTask<>(iDataResponseListener, SearchResult.class);
        return mApiAsyncTask.startRequestExecution(mRestClient, mReqPriority);
    }

    /*
     * returns the URL for fetching all Category List
     * */
    private static String getCategoryItemMenuUrl() {
        // Plain concatenation of the base URL and the fixed path, with no query string.
        return JFNetworkLibAPIHelper.getBaseUrl() + CATEGORY_ITEM_LIST_API;
    }

    /*
     * returns the URL for all Grid view
     * */
    private static String getCategoryDetailsAPI(String searchid, String mCategoryType, int mLastFetchedItemIndex) {
        JewelfieURIQueryStringEncoder mQueryEncoder = new JewelfieURIQueryStringEncoder(String.format(JFNetworkLibAPIHelper.getBaseUrl() + SEARCH_LIST_API, searchid));
        // Example: an index of 0 asks for the first 10 results, and an index of 10 asks for the
        // next 10.
        mQueryEncoder.setQueryParam(JewelfieQueryParams.SKIP, String.valueOf(mLastFetchedItemIndex));
        mQueryEncoder.setQueryParam(JewelfieQueryParams.TAKE, String.valueOf(TAKE_COUNT));
        mQueryEncoder.setQueryParam(JewelfieQueryParams.CATEGORY_TYPE, mCategoryType);
        return mQueryEncoder.build();
    }
}
