/*
 * Pushes data collected while the user was offline to the server. Each public method formats a
 * per-user URL from the HTTPS base URL and a path template, and sends the payload as a
 * Gson-serialised POST body. It then starts a new ApiAsyncTask that asks for the reply as a String
 * and reports it to the listener. The started task is returned to the caller.
 */
package com.calravik.jewelfie.jfnetworklib.repositories;

import com.google.gson.Gson;
import com.calravik.jewelfie.jfnetworklib.ApiAsyncTask;
import com.calravik.jewelfie.jfnetworklib.ReqPriority;
import com.calravik.jewelfie.jfnetworklib.RestClient;
import com.calravik.jewelfie.jfnetworklib.apiresponsehandler.IDataResponseListener;
import com.calravik.jewelfie.jfnetworklib.model.CatalogItemActionModel;
import com.calravik.jewelfie.jfnetworklib.model.UserCart;
import com.calravik.jewelfie.jfnetworklib.util.HttpMethod;
import com.calravik.jewelfie.jfnetworklib.util.JFNetworkLibAPIHelper;

import java.util.ArrayList;

public class OfflineUserSyncRepository {

    /**
     * The %s takes the user id. The template is appended to the HTTPS base URL before formatting,
     * so the id lands in the path.
     */
    private static final String OFFLINE_USER_CART_SYNC = "api/v1/users/%s/carts/offline";
    private static final String OFFLINE_USER_ACTION_SYNC = "api/v1/users/%s/actions/offline";


    /**
     * Sends the whole UserCart as JSON in one request. A null userId formats into the path as the
     * text "null".
     */
    public static ApiAsyncTask syncUserCart(IDataResponseListener<String> listener, ReqPriority priority,
                                                    String userId,  UserCart userCart) {
        RestClient client = new RestClient(getUrlForCartSync(userId), HttpMethod.POST);
        client.setBody(new Gson().toJson(userCart));
        ApiAsyncTask<String> asyncTask = new ApiAsyncTask<String>(listener, String.class);
        asyncTask.startRequestExecution(client, priority);
        return asyncTask;
    }


    /**
     * The list is serialised as a single JSON array, so every queued action goes up in one POST.
     */
    public static ApiAsyncTask syncUserActions(IDataResponseListener<String> listener, ReqPriority priority,
                                                                String userId, ArrayList<CatalogItemActionModel> model) {
        RestClient client = new RestClient(getUrlForCartActionSync(userId), HttpMethod.POST);
        client.setBody(new Gson().toJson(model));
        // The caller does not need the value returned by startRequestExecution: the same task
        // object created here is what this method returns.
        ApiAsyncTask<String> asyncTask = new ApiAsyncTask<String>(listener, String.class);
        asyncTask.startRequestExecution(client, priority);
        return asyncTask;
    }

    private static String getUrlForCartSync(String userId){
        return String.format(JFNetworkLibAPIHelper.getHTTPSBaseUrl() + OFFLINE_USER_CART_SYNC, userId);
    }

    private static String getUrlForCartActionSync(String userId){
        return String.format(JFNetworkLibAPIHelper.getHTTPSBaseUrl() + OFFLINE_USER_ACTION_SYNC, userId);
    }

}
