/*
 * Builds the REST URLs for try-cart requests and starts each request through ApiAsyncTask. Each
 * public method pairs one endpoint template with an HTTP method and a response class, and returns
 * the task so the caller can keep or cancel it. Private helpers fill the user id into the path and
 * add the query parameters through JewelfieURIQueryStringEncoder. Only the GET requests turn on
 * response caching. The user id falls back to USER_ID when it is null, except in recordTriedItem.
 */
package com.calravik.jewelfie.jfnetworklib.repositories;

import android.net.Uri;

import com.calravik.jewelfie.jfnetworklib.ApiAsyncTask;
import com.calravik.jewelfie.jfnetworklib.ReqPriority;
import com.calravik.jewelfie.jfnetworklib.RestClient;
import com.calravik.jewelfie.jfnetworklib.apiresponsehandler.IDataResponseListener;
import com.calravik.jewelfie.jfnetworklib.model.PagedCatalogItems;
import com.calravik.jewelfie.jfnetworklib.model.TryCartTag;
import com.calravik.jewelfie.jfnetworklib.util.ApiConfigType;
import com.calravik.jewelfie.jfnetworklib.util.HttpMethod;
import com.calravik.jewelfie.jfnetworklib.util.JFNetworkLibAPIHelper;
import com.calravik.jewelfie.jfnetworklib.util.JewelfieQueryParams;
import com.calravik.jewelfie.jfnetworklib.util.JewelfieURIQueryStringEncoder;
import com.calravik.jewelfie.jfnetworklib.util.NetworkUtils;

import java.util.ArrayList;

public class TryCartRepository {


    /**
     * Path template for reading the try cart. The %s takes the user id.
     */
    private static final String TRY_CART_URL = "api/v1/users/%s/tryCart";

    /**
     * Substituted into a path template whenever the caller passes a null userId.
     */
    private static final String USER_ID = "me";
    private static final String ADD_TO_TRY_CART = "api/v1/users/%s/tryCart";
    private static final String REMOVE_ITEM_API = "api/v1/users/%s/trycart/items";
    private static final String TRY_CART_TAGS_API = "api/v1/trycarttags";
    private static final String TRY_CART_TAGS_ITEMS_API = "api/v1/trycarttags/%s/items";
    /**
     * Page size sent as the take parameter on every paged GET. For example, skip=20 asks for items
     * 21 to 30.
     */
    private static final int TAKE_COUNT = 10;
    /**
     * Unlike the other templates, this one carries its query string inline, so the values go into
     * the URL exactly as passed, with no encoder step.
     */
    private static final String ITEM_TRIED_API = "api/v1/users/%s/tried?itemId=%s&sessionId=%s";

    public static ApiAsyncTask recordTriedItem(String userId, String itemId, String sessionId,
                                               ReqPriority mReqPriority, IDataResponseListener
                                                       mRequestListener) {
        // The arguments are applied in template order (user, item, session). A null userId is
        // formatted as the text "null" rather than replaced with USER_ID.
        final String urlEndPoint = String.format(ITEM_TRIED_API, userId, itemId, sessionId);
        // Uses the HTTPS base URL, while every other request here is built on getBaseUrl.
        final String url = JFNetworkLibAPIHelper.getHTTPSBaseUrl() + urlEndPoint;
        final RestClient api = new RestClient(url, HttpMethod.POST);
        return new ApiAsyncTask<>(mRequestListener, String.class).startRequestExecution(api,
                mReqPriority);
    }

    public static ApiAsyncTask getTryCartTags(ReqPriority mReqPriority,
                                              IDataResponseListener mRequestListener) {

        final String url = JFNetworkLibAPIHelper.getBaseUrl() + TRY_CART_TAGS_API;
        final RestClient api = new RestClient(url, HttpMethod.GET);
        // Tag lists are requested with caching on, as are the other GET calls in this class. The
        // POST and DELETE calls leave caching at its default.
        api.setmShouldCacheResponse(true);
        // The response body is parsed as an array of TryCartTag.
        return new ApiAsyncTask<TryCartTag[]>(mRequestListener, TryCartTag[].class)
                .startRequestExecution(api, mReqPriority);

    }

    public static ApiAsyncTask<PagedCatalogItems>
    getTryCartTagItems
            (String tagId, int skip, ReqPriority mReqPriority,
             IDataResponseListener<PagedCatalogItems>
                     mRequestListener) {
        final String url = getTryCartTagItemsUrl(tagId, skip);
        final RestClient api = new RestClient(url, HttpMethod.GET);
        // Each (tagId, skip) pair yields a distinct URL, so each page is cached separately.
        api.setmShouldCacheResponse(true);
        return new ApiAsyncTask<>(mRequestListener, PagedCatalogItems.class)
                .startRequestExecution
                        (api, mReqPriority);

    }

    public static ApiAsyncTask addToTryCart(IDataResponseListener mRequestListener,
                                            ReqPriority mReqPriority,
                                            String productId, String userId, String sessionId) {

        final String url = getProductAddToTryCartUrl(productId, userId, sessionId);
        final RestClient api = new RestClient(url, HttpMethod.POST);
        return new ApiAsyncTask<>(mRequestListener, String.class).startRequestExecution(api,
                mReqPriority);
    }

    public static ApiAsyncTask
    removeItemFromTryCart(ArrayList<String> arrayList, ReqPriority
            mReqPriority, IDataResponseListener mRequestListener, String userId, String sessionId) {

        final String url = getUrlToRemoveItem(arrayList, userId, sessionId);
        final RestClient api = new RestClient(url, HttpMethod.DELETE);
        // The task is built first and then started, and the instance itself is returned rather
        // than the result of startRequestExecution.
        final ApiAsyncTask apiAsyncTask = new ApiAsyncTask<>(mRequestListener,
                String.class);
        apiAsyncTask.startRequestExecution(api,
                mReqPriority);
        return apiAsyncTask;

    }

    public static ApiAsyncTask<PagedCatalogItems> getTryCartItems(int skip, ReqPriority mReqPriority,
                                                                  IDataResponseListener<PagedCatalogItems>
                                                                          mRequestListener, String userId) {
        // The user id and skip value are built into the URL here, which is what keeps cached pages
        // for different users and offsets apart.
        final String url = getTryCartUrl(skip, userId);
        final RestClient api = new RestClient(url, HttpMethod.GET);
        api.setmShouldCacheResponse(true);
        return new ApiAsyncTask<>(mRequestListener, PagedCatalogItems.class)
                .startRequestExecution
                        (api, mReqPriority);
    }

    private static String getTryCartTagItemsUrl(String tagId, int skip) {

        // The tag id is percent-encoded before it goes into the path, so characters such as '/' or
        // spaces cannot change the path segments.
        final String encodedUrl = Uri.encode(tagId);
        final String urlFormat = String.format(JFNetworkLibAPIHelper.getBaseUrl() + TRY_CART_TAGS_ITEMS_API,
                encodedUrl);
        final JewelfieURIQueryStringEncoder jewelfieURIQueryStringEncoder
                = new JewelfieURIQueryStringEncoder
                (urlFormat);
        jewelfieURIQueryStringEncoder.setQueryParam(JewelfieQueryParams.SKIP, String.valueOf(skip));
        jewelfieURIQueryStringEncoder.setQueryParam(JewelfieQueryParams.TAKE,
                String.valueOf(TAKE_COUNT));
        // The user-specific extra config is looked up twice, once for its name and once for its
        // value, and sent as one extra query parameter.
        jewelfieURIQueryStringEncoder.setQueryParam(NetworkUtils.getExtraApiConfig(ApiConfigType.APIConfigTypeUserSpecific).getConfigName(),
                NetworkUtils.getExtraApiConfig(ApiConfigType.APIConfigTypeUserSpecific).getConfigValue());
        return jewelfieURIQueryStringEncoder.build();

    }

    private static String getProductAddToTryCartUrl(String productId, String userId, String
            sessionId) {
        final String urlFormat = String.format(JFNetworkLibAPIHelper.getBaseUrl() + ADD_TO_TRY_CART,
                (userId == null ? "me" : userId));
        final JewelfieURIQueryStringEncoder jewelfieURIQueryStringEncoder
                = new JewelfieURIQueryStringEncoder
                (urlFormat);
        // String.valueOf turns a null productId into the text "null" instead of leaving the
        // parameter out.
        jewelfieURIQueryStringEncoder.setQueryParam(JewelfieQueryParams.ITEM_ID, String.valueOf
                (productId));
        jewelfieURIQueryStringEncoder.setQueryParam(NetworkUtils.getExtraApiConfig(ApiConfigType.APIConfigTypeUserSpecific).getConfigName(),
                NetworkUtils.getExtraApiConfig(ApiConfigType.APIConfigTypeUserSpecific).getConfigValue());
        // The session parameter is left out entirely when sessionId is null, rather than sent
        // empty.
        if (sessionId != null) {
            jewelfieURIQueryStringEncoder.setQueryParam(JewelfieQueryParams.SESSION_ID, String
                    .valueOf(sessionId));
        }
        return jewelfieURIQueryStringEncoder.build();
    }

    private static String getUrlToRemoveItem(ArrayList<String> arrayList, String userId, String
            sessionId) {
        final String urlFormat = String.format(JFNetworkLibAPIHelper.getBaseUrl() + REMOVE_ITEM_API,
                (userId == null ? USER_ID : userId));
        final JewelfieURIQueryStringEncoder jewelfieURIQueryStringEncoder
                = new JewelfieURIQueryStringEncoder(urlFormat);
        // Joins the item ids with a comma after each one, so ["a","b"] becomes "a,b," and an empty
        // list becomes "". The list must not be null, since size() is called on it.
        final StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < arrayList.size(); i++) {
            stringBuilder.append(String.valueOf(arrayList.get(i))).append(",");
        }
        // The session parameter is set before the item ids here, the reverse of the order used in
        // getProductAddToTryCartUrl.
        if (sessionId != null) {
            jewelfieURIQueryStringEncoder.setQueryParam(JewelfieQueryParams.SESSION_ID, String
                    .valueOf(sessionId));
        }
        jewelfieURIQueryStringEncoder.setQueryParam(JewelfieQueryParams.ITEM_IDS, stringBuilder
                .toString());
        jewelfieURIQueryStringEncoder.setQueryParam(NetworkUtils.getExtraApiConfig(ApiConfigType.APIConfigTypeUserSpecific).getConfigName(),
                NetworkUtils.getExtraApiConfig(ApiConfigType.APIConfigTypeUserSpecific).getConfigValue());
        return jewelfieURIQueryStringEncoder.build();
    }

    private static String getTryCartUrl(int skip, String userId) {

        // Paged try-cart listing. Unlike the other helpers, it adds only skip and take, with no
        // user-specific extra config parameter.
        final String urlFormat = String.format(JFNetworkLibAPIHelper.getBaseUrl() + TRY_CART_URL,
                (userId == null ? USER_ID : userId));
        final JewelfieURIQueryStringEncoder jewelfieURIQueryStringEncoder
                = new JewelfieURIQueryStringEncoder
                (urlFormat);
        jewelfieURIQueryStringEncoder.setQueryParam(JewelfieQueryParams.SKIP, String.valueOf(skip));
        jewelfieURIQueryStringEncoder.setQueryParam(JewelfieQueryParams.TAKE,
                String.valueOf(TAKE_COUNT));
        return jewelfieURIQueryStringEncoder.build();
    }
}
