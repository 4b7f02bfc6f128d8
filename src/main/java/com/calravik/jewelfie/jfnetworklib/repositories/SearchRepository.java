/*
 * Runs faceted catalog searches. Both public methods substitute EMPTY_GUID for a null customer id
 * and Catalog for a null category type. They then build a paged URL through getSearchApi, post the
 * Gson-serialised SearchCriteria, and start an ApiAsyncTask that parses the reply into
 * SearchResult for the listener. getSearchApi formats the customer id into the path, then adds
 * skip, a fixed take of TAKE_COUNT and the category type's enum name as query parameters.
 */
package com.calravik.jewelfie.jfnetworklib.repositories;

import com.google.gson.Gson;
import com.calravik.jewelfie.jfnetworklib.ApiAsyncTask;
import com.calravik.jewelfie.jfnetworklib.ReqPriority;
import com.calravik.jewelfie.jfnetworklib.RestClient;
import com.calravik.jewelfie.jfnetworklib.apiresponsehandler.IDataResponseListener;
import com.calravik.jewelfie.jfnetworklib.model.CategoryModel;
import com.calravik.jewelfie.jfnetworklib.model.SearchCriteria;
import com.calravik.jewelfie.jfnetworklib.model.SearchResult;
import com.calravik.jewelfie.jfnetworklib.util.HttpMethod;
import com.calravik.jewelfie.jfnetworklib.util.JFNetworkLibAPIHelper;
import com.calravik.jewelfie.jfnetworklib.util.JewelfieQueryParams;
import com.calravik.jewelfie.jfnetworklib.util.JewelfieURIQueryStringEncoder;

public class SearchRepository {
    private static final String SEARCH_API_URL_FMT ="api/v1/search/%s/facetedSearchV2";
    /**
     * Fixed page size sent as TAKE. For example, skipCount 20 gives the query parameters SKIP=20
     * and TAKE=10.
     */
    private final static int TAKE_COUNT = 10;
    private static final String EMPTY_GUID = "00000000-0000-0000-0000-000000000000";

    public static ApiAsyncTask getSearchResults(IDataResponseListener<SearchResult> listener, ReqPriority priority,
                                                String customerId, SearchCriteria model, CategoryModel.CategoryType categoryType, int skipCount) {
        RestClient client;
        // Replacing null here keeps the path segment from becoming the text "null".
        String userId = customerId == null ? EMPTY_GUID: customerId;
        // Defaulting before use keeps categoryType.name() below from throwing on null.
        if(categoryType == null){ categoryType = CategoryModel.CategoryType.Catalog; }
        client = new RestClient(getSearchApi(userId, categoryType.name(), skipCount), HttpMethod.POST);
        client.setBody(new Gson().toJson(model));
        ApiAsyncTask<SearchResult> asyncTask = new ApiAsyncTask<SearchResult>(listener, SearchResult.class);
        // The task returned by startRequestExecution replaces the local one, and that is what the
        // caller receives.
        asyncTask = asyncTask.startRequestExecution(client, priority);
        return asyncTask;
    }

    private static String getSearchApi(String customerId, String catalogType, int skip) {
        // The customer id fills the %s in the path. Paging and category go on as query parameters
        // after the path.
        String url = String.format(JFNetworkLibAPIHelper.getBaseUrl() + SEARCH_API_URL_FMT, customerId);
        JewelfieURIQueryStringEncoder encoder = new JewelfieURIQueryStringEncoder(url);
        encoder.setQueryParam(JewelfieQueryParams.SKIP, String.valueOf(skip));
        encoder.setQueryParam(JewelfieQueryParams.TAKE, String.valueOf(TAKE_COUNT));
        // Sends the enum constant's name() verbatim, so the default case sends "Catalog".
        encoder.setQueryParam(JewelfieQueryParams.CATEGORY_TYPE, catalogType);
        return encoder.build();
    }

    public static ApiAsyncTask getRefreshedFilters(IDataResponseListener<SearchResult> listener, ReqPriority priority,
                                                   String customerId, SearchCriteria model, CategoryModel.CategoryType categoryType, int skipCount){
        RestClient client;
        // Applies the same null defaults and builds the same URL as getSearchResults, including
        // the TAKE_COUNT page size.
        String userId = customerId == null ? EMPTY_GUID: customerId;
        if(categoryType == null){ categoryType = CategoryModel.CategoryType.Catalog; }
        client = new RestClient(getSearchApi(userId, categoryType.name(), skipCount), HttpMethod.POST);
        client.setBody(new Gson().toJson(model));
        ApiAsyncTask<SearchResult> asyncTask = new ApiAsyncTask<SearchResult>(listener, SearchResult.class);
        asyncTask = asyncTask.startRequestExecution(client, priority);
        return asyncTask;
    }


    private static String getRefreshFilterApi(String customerId, String catalogType, int skip){
        String url = JFNetworkLibAPIHelper.getBaseUrl() + SEARCH_API_URL_FMT;
        JewelfieURIQueryStringEncoder encoder = new JewelfieURIQueryStringEncoder(url);
        encoder.setQueryParam(JewelfieQueryParams.SKIP, String.valueOf(skip));
        encoder.setQueryParam(JewelfieQueryParams.TAKE, String.valueOf(0));
        encoder.setQueryParam(JewelfieQueryParams.CATEGORY_TYPE, catalogType);
        return encoder.build();

    }

}
