/*
 * Starts wishlist requests for a user: fetch a page of items, remove several items, or add one.
 * Each public method builds its URL through a private or public helper, wraps it in a RestClient
 * with the right HTTP method, starts an ApiAsyncTask and returns that task. The add and remove
 * URLs also carry the user-specific extra parameter that NetworkUtils.getExtraApiConfig reads from
 * the data source. A null userId falls back to "me" in every helper.
 */
package com.calravik.jewelfie.jfnetworklib.repositories;

import com.calravik.jewelfie.jfnetworklib.ApiAsyncTask;
import com.calravik.jewelfie.jfnetworklib.ReqPriority;
import com.calravik.jewelfie.jfnetworklib.RestClient;
import com.calravik.jewelfie.jfnetworklib.apiresponsehandler.IDataResponseListener;
import com.calravik.jewelfie.jfnetworklib.model.PagedCatalogItems;
import com.calravik.jewelfie.jfnetworklib.util.ApiConfigType;
import com.calravik.jewelfie.jfnetworklib.util.HttpMethod;
import com.calravik.jewelfie.jfnetworklib.util.JFNetworkLibAPIHelper;
import com.calravik.jewelfie.jfnetworklib.util.JewelfieQueryParams;
import com.calravik.jewelfie.jfnetworklib.util.JewelfieURIQueryStringEncoder;
import com.calravik.jewelfie.jfnetworklib.util.NetworkUtils;

import java.util.ArrayList;

public class WishlistRepository {

    /**
     * Public page size; getWishListUrl sends it as take, so each page asks for 10 items.
     */
    public static final int TAKE_COUNT = 10;
    private static final String USER_ID = "me";

    /**
     * Same path as WISHLIST_GET_API; adding an item and fetching the list differ only in POST
     * versus GET.
     */
    private static final String ADD_ITEM_API = "api/v1/users/%s/wishList";

    private static final String REMOVE_ITEM_API = "api/v1/users/%s/wishList/items";
    private static final String WISHLIST_GET_API = "api/v1/users/%s/wishList";


    /**
     * Private, so the class is used only through its static methods.
     */
    private WishlistRepository() {

    }


    public static ApiAsyncTask getWishlistDetails(int skipCount, ReqPriority priority,
                                                  IDataResponseListener iDataResponseListener, String userId) {

        ApiAsyncTask task;
        RestClient restClient = new RestClient(getWishListUrl(skipCount, userId), HttpMethod.GET);
        // Every page response is cached; when skipCount is 0 (the first page), the client is also
        // told to invalidate the cache on success.
        restClient.setmShouldCacheResponse(true);
        if(skipCount == 0) {
            restClient.setInvalidateCacheOnSuccess(true);
        }
        task = new ApiAsyncTask<>(iDataResponseListener, PagedCatalogItems.class);
        // The value startRequestExecution returns is ignored; the task itself is returned to the
        // caller.
        task.startRequestExecution(restClient,priority);
        return task;
    }

    public static ApiAsyncTask removeItemFromWishlist(ArrayList<String> items, ReqPriority priority,
                                                  IDataResponseListener iDataResponseListener, String userId, String sessionId) {
        ApiAsyncTask task;
        RestClient restClient = new RestClient(getUrlToRemoveItem(items, userId, sessionId), HttpMethod.DELETE);
        task = new ApiAsyncTask<>(iDataResponseListener, String.class);
        task.startRequestExecution(restClient,priority);
        return task;
    }

     public static ApiAsyncTask addToWishlist(String itemId, ReqPriority priority, IDataResponseListener iDataResponseListener, String userId, String sessionId) {

        ApiAsyncTask task;

        RestClient restClient = new RestClient(getUrlToAddItem(itemId, userId, sessionId), HttpMethod.POST);
        task = new ApiAsyncTask<>(iDataResponseListener, String.class);
        task.startRequestExecution(restClient,priority);
        return task;
    }

    public static String getWishListUrl(int skipCount, String userId) {
        // userId goes into the path without encoding; skip and take are added as query parameters,
        // for example skip=10&take=10 for the second page.
        JewelfieURIQueryStringEncoder jewelfieURIQueryStringEncoder= new JewelfieURIQueryStringEncoder(String.format(JFNetworkLibAPIHelper.getBaseUrl()+WISHLIST_GET_API,userId==null ? USER_ID : userId));
        jewelfieURIQueryStringEncoder.setQueryParam(JewelfieQueryParams.SKIP, String.valueOf(skipCount));
        jewelfieURIQueryStringEncoder.setQueryParam(JewelfieQueryParams.TAKE,String.valueOf(TAKE_COUNT));
        return jewelfieURIQueryStringEncoder.build();
    }

    private static String getUrlToRemoveItem(ArrayList<String> items, String userId, String sessionId) {
        String URL = String.format(JFNetworkLibAPIHelper.getBaseUrl()+REMOVE_ITEM_API,userId == null ? USER_ID : userId);
        JewelfieURIQueryStringEncoder jewelfieURIQueryStringEncoder= new JewelfieURIQueryStringEncoder(URL);
        StringBuilder stringBuilder = new StringBuilder();

        // Joins the ids with a comma after each one, so ["a","b"] becomes "a,b," and an empty list
        // becomes "", which is still sent as itemIds= because the value is not null.
        for (int i=0;i<items.size();i++) {
            stringBuilder.append(String.valueOf(items.get(i)));
            stringBuilder.append(",");
        }
        // Only null is skipped here; an empty sessionId is still sent, unlike
        // UserTagsRepository.createTag, which also skips "".
        if(sessionId!=null) {
            jewelfieURIQueryStringEncoder.setQueryParam(JewelfieQueryParams.SESSION_ID, String.valueOf(sessionId));
        }
        // Uri.encode in the encoder percent-encodes the commas, so the sent value is "a%2Cb%2C".
        jewelfieURIQueryStringEncoder.setQueryParam(JewelfieQueryParams.ITEM_IDS, stringBuilder.toString());

        // getExtraApiConfig is called twice, once for the name and once for the value. When the
        // data source has no extra config, both are "" and the encoder adds "=" as an empty pair.
        jewelfieURIQueryStringEncoder.setQueryParam(NetworkUtils.getExtraApiConfig(ApiConfigType.APIConfigTypeUserSpecific).getConfigName(), NetworkUtils.getExtraApiConfig(ApiConfigType.APIConfigTypeUserSpecific).getConfigValue());

        return jewelfieURIQueryStringEncoder.build();
    }

    private static String getUrlToAddItem(String itemId, String userId, String sessionId) {
        JewelfieURIQueryStringEncoder jewelfieURIQueryStringEncoder= new JewelfieURIQueryStringEncoder(String.format(JFNetworkLibAPIHelper.getBaseUrl()+ADD_ITEM_API,userId == null ? USER_ID : userId));
        // A null itemId is dropped by the encoder, so the request then carries no itemId
        // parameter.
        jewelfieURIQueryStringEncoder.setQueryParam(JewelfieQueryParams.ITEM_ID, itemId);
        if(sessionId!=null) {
            jewelfieURIQueryStringEncoder.setQueryParam(JewelfieQueryParams.SESSION_ID, String.valueOf(sessionId));
        }
        jewelfieURIQueryStringEncoder.setQueryParam(NetworkUtils.getExtraApiConfig(ApiConfigType.APIConfigTypeUserSpecific).getConfigName(), NetworkUtils.getExtraApiConfig(ApiConfigType.APIConfigTypeUserSpecific).getConfigValue());
        return jewelfieURIQueryStringEncoder.build();
    }

}
