/*
 * Builds the home screen requests: one for the whole home data payload, one for paged featured
 * items and two for paged item carousels picked by an id. Each public method builds its URL from
 * JFNetworkLibAPIHelper.getBaseUrl(), wraps it in a GET RestClient and starts an ApiAsyncTask with
 * the expected response model. The paged calls send skip plus either TAKE_COUNT or the caller's
 * take. All calls except the home data one switch on response caching on the RestClient.
 */
package com.calravik.jewelfie.jfnetworklib.repositories;

import android.net.Uri;

import com.calravik.jewelfie.jfnetworklib.ApiAsyncTask;
import com.calravik.jewelfie.jfnetworklib.ReqPriority;
import com.calravik.jewelfie.jfnetworklib.RestClient;
import com.calravik.jewelfie.jfnetworklib.apiresponsehandler.IDataResponseListener;
import com.calravik.jewelfie.jfnetworklib.model.HomeMetaDataModel;
import com.calravik.jewelfie.jfnetworklib.model.PagedCatalogItems;
import com.calravik.jewelfie.jfnetworklib.model.PagedDataModel;
import com.calravik.jewelfie.jfnetworklib.util.HttpMethod;
import com.calravik.jewelfie.jfnetworklib.util.JFNetworkLibAPIHelper;
import com.calravik.jewelfie.jfnetworklib.util.JewelfieQueryParams;
import com.calravik.jewelfie.jfnetworklib.util.JewelfieURIQueryStringEncoder;

/**
 * Repository class for getting Landing page data
 */
public class LandingPageRepository {
    /**
     * The %s receives the carousel id only after Uri.encode, so the id forms a single path
     * segment.
     */
    private static final String GET_MORE_CATALOG_ITEM_API = "api/v1/home/itemCarousel/%s";
    private static final String HOME_DATA_URL = "api/v1/home/homeData";
    private static final String FEATURED_ITEM_URL = "api/v1/home/featured";

    /**
     * Page size used by the featured and carousel calls that do not take a size from the caller.
     */
    private static final int TAKE_COUNT = 10;

    // Populate the landing page data
    public static ApiAsyncTask getLandingPageItem(
            IDataResponseListener dataResponseHandler, ReqPriority reqPriority) {
        // The home data URL carries no query parameters and is not marked for caching, unlike the
        // paged calls below.
        String requestUrl = getHomeDataUrl();

        RestClient httpRestClient = new RestClient(requestUrl, HttpMethod.GET);
        ApiAsyncTask apiAsyncTask = new ApiAsyncTask<>(dataResponseHandler, HomeMetaDataModel.class);
        return apiAsyncTask.startRequestExecution(httpRestClient, reqPriority);
    }

    // Get the featured items
    public static ApiAsyncTask getFeaturedItem(IDataResponseListener dataResponseHandler,
                                               ReqPriority reqPriority, int skip) {
        String requestUrl = getItemDetailUrl(skip);
        RestClient httpRestClient = new RestClient(requestUrl, HttpMethod.GET);
        // Caching is switched on per request; what is stored and when it is reused is decided
        // inside RestClient.
        httpRestClient.setmShouldCacheResponse(true);
        ApiAsyncTask apiAsyncTask = new ApiAsyncTask<>(dataResponseHandler, PagedDataModel.class);
        return apiAsyncTask.startRequestExecution(httpRestClient, reqPriority);
    }

    // Get more catalog items
    public static ApiAsyncTask getMoreCatalogItem(IDataResponseListener dataResponseHandler,
                                               ReqPriority reqPriority, String id, int skip) {
        // Carousel page with the fixed TAKE_COUNT; getMoreCatalogItemMax is the variant that takes
        // the page size from the caller.
        String requestUrl = generateUrlForMoreProducts(id, skip);
        RestClient httpRestClient = new RestClient(requestUrl, HttpMethod.GET);
        httpRestClient.setmShouldCacheResponse(true);
        ApiAsyncTask apiAsyncTask = new ApiAsyncTask<>(dataResponseHandler, PagedCatalogItems.class);
        return apiAsyncTask.startRequestExecution(httpRestClient, reqPriority);
    }

    // Get the featured product url
    private static String getItemDetailUrl(int skip) {
        // Builds the featured-items URL with the caller's skip and take fixed at TAKE_COUNT.
        String requestUrl = JFNetworkLibAPIHelper.getBaseUrl() + FEATURED_ITEM_URL;
        JewelfieURIQueryStringEncoder jewelfieURIQueryStringEncoder = new JewelfieURIQueryStringEncoder(requestUrl);
        jewelfieURIQueryStringEncoder.setQueryParam(JewelfieQueryParams.SKIP, String.valueOf(skip));
        jewelfieURIQueryStringEncoder.setQueryParam(JewelfieQueryParams.TAKE, String.valueOf(TAKE_COUNT));
        return jewelfieURIQueryStringEncoder.build();
    }

    // Landing page all data url
    private static String getHomeDataUrl() {
        return JFNetworkLibAPIHelper.getBaseUrl() + HOME_DATA_URL;
    }

    // Generate the url for more products
    private static String generateUrlForMoreProducts(String id, int skip) {
        String requestUrl = JFNetworkLibAPIHelper.getBaseUrl()
                + GET_MORE_CATALOG_ITEM_API;
        // Uri.encode percent-encodes everything outside the unreserved characters, e.g. rings &
        // bands becomes rings%20%26%20bands and a slash becomes %2F, so the id cannot split the
        // path.
        String encodeId = Uri.encode(id);

        String urlstring = String.format(requestUrl, encodeId);
        JewelfieURIQueryStringEncoder jewelfieURIQueryStringEncoder = new JewelfieURIQueryStringEncoder(urlstring);
        jewelfieURIQueryStringEncoder.setQueryParam(JewelfieQueryParams.SKIP, String.valueOf(skip));
        jewelfieURIQueryStringEncoder.setQueryParam(JewelfieQueryParams.TAKE, String.valueOf(TAKE_COUNT));
        return jewelfieURIQueryStringEncoder.build();
    }

    // Get the products with the given page size
    public static ApiAsyncTask getMoreCatalogItemMax(
            IDataResponseListener dataResponseHandler, ReqPriority reqPriority, String id, int skip, int take) {
        // Same request as getMoreCatalogItem, including caching, but the caller chooses the page
        // size.
        String requestUrl = generateUrlForMoreProductsMax(id, skip, take);
        RestClient httpRestClient = new RestClient(requestUrl, HttpMethod.GET);
        httpRestClient.setmShouldCacheResponse(true);
        ApiAsyncTask apiAsyncTask = new ApiAsyncTask<>(dataResponseHandler, PagedCatalogItems.class);
        return apiAsyncTask.startRequestExecution(httpRestClient, reqPriority);
    }

    // Generate the url for more products
    private static String generateUrlForMoreProductsMax(String id, int skip, int take) {
        String requestUrl = JFNetworkLibAPIHelper.getBaseUrl()
                + GET_MORE_CATALOG_ITEM_API;
        String encodeId = Uri.encode(id);

        String urlstring = String.format(requestUrl, encodeId);
        JewelfieURIQueryStringEncoder jewelfieURIQueryStringEncoder = new JewelfieURIQueryStringEncoder(urlstring);
        jewelfieURIQueryStringEncoder.setQueryParam(JewelfieQueryParams.SKIP, String.valueOf(skip));
        // take comes straight from the caller, so skip 0 with take 50 asks for the first fifty
        // items in a single page.
        jewelfieURIQueryStringEncoder.setQueryParam(JewelfieQueryParams.TAKE, String.valueOf(take));
        return jewelfieURIQueryStringEncoder.build();
    }
}
