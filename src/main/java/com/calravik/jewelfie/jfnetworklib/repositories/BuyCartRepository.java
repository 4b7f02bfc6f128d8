/*
 * Builds buy-cart endpoint URLs for a user and sends them as asynchronous requests. Each public
 * method pairs a URL from one of the private builders with an HTTP verb, wraps it in a RestClient,
 * and starts an ApiAsyncTask that reports the parsed response to the caller's listener. Listing is
 * a paged GET that yields PagedBuyCartItems, while adding, changing quantity and removing are
 * POST, PUT and DELETE requests whose response is read as a String. Each builder puts the user id
 * into the path, using USER_ID when the id is null. The three cart-changing builders also append
 * an optional session id and the user-specific extra API config as query parameters.
 */
package com.calravik.jewelfie.jfnetworklib.repositories;

import com.calravik.jewelfie.jfnetworklib.ApiAsyncTask;
import com.calravik.jewelfie.jfnetworklib.ReqPriority;
import com.calravik.jewelfie.jfnetworklib.RestClient;
import com.calravik.jewelfie.jfnetworklib.apiresponsehandler.IDataResponseListener;
import com.calravik.jewelfie.jfnetworklib.model.PagedBuyCartItems;
import com.calravik.jewelfie.jfnetworklib.util.ApiConfigType;
import com.calravik.jewelfie.jfnetworklib.util.HttpMethod;
import com.calravik.jewelfie.jfnetworklib.util.JFNetworkLibAPIHelper;
import com.calravik.jewelfie.jfnetworklib.util.JewelfieQueryParams;
import com.calravik.jewelfie.jfnetworklib.util.JewelfieURIQueryStringEncoder;
import com.calravik.jewelfie.jfnetworklib.util.NetworkUtils;

import java.util.ArrayList;

/**
 * This Repository provides methods to interact with server for getting details of buy cart items.
 *
 */
public class BuyCartRepository {
    /**
     * The %s placeholder takes the user id; listing and adding share this path and are told apart
     * only by GET versus POST.
     */
    private static final String BUY_CART_URL = "api/v1/users/%s/buyCart";
    private static final String PRODUCT_ADD_TO_BUY_CART="api/v1/users/%s/buyCart";
    /**
     * The first %s takes the user id and the second takes the cart item id being changed.
     */
    private static final String UPDATE_BUY_CART_TO_QUANTITY="api/v1/users/%s/buyCart/%s";
    private static final String REMOVE_ITEM_API="api/v1/users/%s/buyCart/items";
    /**
     * Page size sent as the TAKE parameter of every list request, so each page asks for up to 10
     * items.
     */
    private static final int TAKE_COUNT = 10;
    /**
     * Path segment used in place of the user id whenever the caller passes null.
     */
    private static final String USER_ID = "me";

    /**
     * Fetches one page starting at mLastFetchedItemIndex; to read the next page, the caller passes
     * a larger index, e.g. 10 after a first page fetched from 0.
     */
    public static ApiAsyncTask getCartItemDetail(int mLastFetchedItemIndex, ReqPriority mReqPriority, IDataResponseListener<PagedBuyCartItems> iDataResponseListener, String userId) {
        RestClient mRestClient = new RestClient(getBuyCartUrl(mLastFetchedItemIndex, userId), HttpMethod.GET);
        // Only the list request sets this cache flag; the add, update and remove requests below
        // leave it unset.
        mRestClient.setmShouldCacheResponse(true);
        ApiAsyncTask mApiAsyncTask = new ApiAsyncTask<>(iDataResponseListener, PagedBuyCartItems.class);
        return mApiAsyncTask.startRequestExecution(mRestClient, mReqPriority);
    }

    public static ApiAsyncTask addToBuyCart(IDataResponseListener iDataResponseListener, ReqPriority mReqPriority,
                                                       final String productItemId, final int quantity, String userId, String sessionId) {
        RestClient mRestClient = new RestClient(getProductAddToBuyCartUrl(productItemId, quantity, userId, sessionId), HttpMethod.POST);
        ApiAsyncTask mApiAsyncTask = new ApiAsyncTask<>(iDataResponseListener, String.class);
        return mApiAsyncTask.startRequestExecution(mRestClient, mReqPriority);

    }

    public static ApiAsyncTask updateBuyCartToQuantity(IDataResponseListener iDataResponseListener,
                                                                ReqPriority mReqPriority, final String itemId, final int quantity, String userId, String sessionId) {
        RestClient mRestClient = new RestClient(getUpdateBuyCartToQuantityUrl(itemId, quantity, userId, sessionId), HttpMethod.PUT);
        ApiAsyncTask mApiAsyncTask = new ApiAsyncTask<>(iDataResponseListener, String.class);
        return mApiAsyncTask.startRequestExecution(mRestClient, mReqPriority);
    }

    public  static ApiAsyncTask removeFromBuyCart(ArrayList<String> arrayListItemId,ReqPriority mReqPriority,IDataResponseListener iDataResponseListener, String userId, String sessionId) {
        RestClient mRestClient = new RestClient(getRemoveFromBuyCartUrl(arrayListItemId, userId, sessionId), HttpMethod.DELETE);
        ApiAsyncTask mApiAsyncTask = new ApiAsyncTask<>(iDataResponseListener, String.class);
        // This method returns the task object it built, not the value of startRequestExecution as
        // the other methods do.
        mApiAsyncTask.startRequestExecution(mRestClient, mReqPriority);
        return mApiAsyncTask;
    }

    /*
     * returns the URl for buy cart API
     *
     * */

    private static String getBuyCartUrl(int mLastFetchedItemIndex, String userId) {
        JewelfieURIQueryStringEncoder mQueryEncoder = new JewelfieURIQueryStringEncoder(String.format(JFNetworkLibAPIHelper.getBaseUrl() + BUY_CART_URL, (userId == null)?USER_ID:userId));
        // Example: an index of 20 with TAKE_COUNT 10 yields SKIP=20 and TAKE=10, which asks for
        // items 20 to 29.
        mQueryEncoder.setQueryParam(JewelfieQueryParams.SKIP, String.valueOf(mLastFetchedItemIndex));
        mQueryEncoder.setQueryParam(JewelfieQueryParams.TAKE, String.valueOf(TAKE_COUNT));
        return mQueryEncoder.build();
    }

    /*
     * returns the URL for adding item to buy cart
     *
     * */
    private static String getProductAddToBuyCartUrl(String productItemId, int quantity, String userId, String sessionId) {
        JewelfieURIQueryStringEncoder mQueryEncoder = new JewelfieURIQueryStringEncoder(String.format(JFNetworkLibAPIHelper.getBaseUrl() + PRODUCT_ADD_TO_BUY_CART, userId==null?USER_ID:userId));
        // String.valueOf passes a String through unchanged, and it turns a null productItemId into
        // the text null.
        mQueryEncoder.setQueryParam(JewelfieQueryParams.ITEM_ID, String.valueOf(productItemId));
        mQueryEncoder.setQueryParam(JewelfieQueryParams.QUANTITY, String.valueOf(quantity));
        // The session id is optional; when it is null, the parameter is left out entirely rather
        // than sent empty.
        if(sessionId!=null) {
            mQueryEncoder.setQueryParam(JewelfieQueryParams.SESSION_ID, String.valueOf(sessionId));
        }
        // Looks up the user-specific extra config twice, once for its name and once for its value,
        // and adds that pair as one more query parameter.
        mQueryEncoder.setQueryParam(NetworkUtils.getExtraApiConfig(ApiConfigType.APIConfigTypeUserSpecific).getConfigName(),NetworkUtils.getExtraApiConfig(ApiConfigType.APIConfigTypeUserSpecific).getConfigValue());
        return mQueryEncoder.build();

    }


    /*
     * returns the URL for modifying the required item quantity in buy cart
     *
     * */
    private static String getUpdateBuyCartToQuantityUrl(String itemId, int quantity, String userId, String sessionId) {
        // Here the item id goes into the path rather than the query, so the query carries only the
        // quantity, the extra config and the optional session.
        JewelfieURIQueryStringEncoder mQueryEncoder = new JewelfieURIQueryStringEncoder(String.format(JFNetworkLibAPIHelper.getBaseUrl() + UPDATE_BUY_CART_TO_QUANTITY, userId==null?USER_ID:userId, itemId));
        mQueryEncoder.setQueryParam(JewelfieQueryParams.QUANTITY, String.valueOf(quantity));
        mQueryEncoder.setQueryParam(NetworkUtils.getExtraApiConfig(ApiConfigType.APIConfigTypeUserSpecific).getConfigName(),NetworkUtils.getExtraApiConfig(ApiConfigType.APIConfigTypeUserSpecific).getConfigValue());
        if(sessionId!=null) {
            mQueryEncoder.setQueryParam(JewelfieQueryParams.SESSION_ID, String.valueOf(sessionId));
        }
        return mQueryEncoder.build();
    }

    /*
     * returns the URL for removing items from buy cart
     *
     *
     * */
    private static String getRemoveFromBuyCartUrl(ArrayList<String> arrayItemId, String userId, String sessionId) {
        // The path is formatted first and handed to the encoder, which then appends the query
        // parameters.
        String url = String.format(JFNetworkLibAPIHelper.getBaseUrl() + REMOVE_ITEM_API, userId==null?USER_ID:userId);
        JewelfieURIQueryStringEncoder mQueryEncoder = new JewelfieURIQueryStringEncoder(url);
        StringBuilder arrayString = new StringBuilder();
        // Joins the ids with commas and no trailing comma: [a, b, c] gives a,b,c, a single id
        // gives just that id, and an empty list gives an empty string.
        for(int i=0; i<arrayItemId.size(); i++) {
            arrayString.append(String.valueOf(arrayItemId.get(i)));
            if(i != arrayItemId.size()-1) {
                arrayString.append(",");
            }
        }
        if(sessionId!=null) {
            mQueryEncoder.setQueryParam(JewelfieQueryParams.SESSION_ID, String.valueOf(sessionId));
        }
        // All ids travel in the one ITEM_IDS parameter, so several items are removed by a single
        // DELETE request.
        mQueryEncoder.setQueryParam(JewelfieQueryParams.ITEM_IDS, String.valueOf(arrayString));
        mQueryEncoder.setQueryParam(NetworkUtils.getExtraApiConfig(ApiConfigType.APIConfigTypeUserSpecific).getConfigName(),NetworkUtils.getExtraApiConfig(ApiConfigType.APIConfigTypeUserSpecific).getConfigValue());
        return mQueryEncoder.build();
    }
}
