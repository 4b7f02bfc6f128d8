/*
 * Sends an offline sales session as a JSON POST and starts the request as an ApiAsyncTask that
 * expects a SalesSessionModel back. The URL comes from getUrlForSessionsync, which builds on the
 * HTTPS base URL rather than the plain base URL used by the other repositories.
 */
package com.calravik.jewelfie.jfnetworklib.repositories;

import com.google.gson.Gson;
import com.calravik.jewelfie.jfnetworklib.ApiAsyncTask;
import com.calravik.jewelfie.jfnetworklib.ReqPriority;
import com.calravik.jewelfie.jfnetworklib.RestClient;
import com.calravik.jewelfie.jfnetworklib.apiresponsehandler.IDataResponseListener;
import com.calravik.jewelfie.jfnetworklib.model.SalesSessionModel;
import com.calravik.jewelfie.jfnetworklib.util.HttpMethod;
import com.calravik.jewelfie.jfnetworklib.util.JFNetworkLibAPIHelper;

import java.util.ArrayList;

/**
 * Repository class for syncing offline sales sessions
 */
public class OfflineSessionSyncRepository {
    /**
     * The single %s is filled in by getUrlForSessionsync.
     */
    private static final String OFFLINE_SESSION_SYNC = "api/v1/users/%s/salesSession/offline";


    public static ApiAsyncTask<SalesSessionModel> syncSalesSessionOffline(IDataResponseListener<SalesSessionModel> dataResponseHandler, ReqPriority reqPriority, String id, SalesSessionModel salesSessionModel) {
        String requestUrl = getUrlForSessionsync(id);
        RestClient httpRestClient = new RestClient(requestUrl, HttpMethod.POST);
        // A null sold-items list is replaced with an empty one so the JSON carries an empty array;
        // Gson leaves null fields out by default. This changes the caller's model object.
        if(salesSessionModel.getSoldItems() == null){
            salesSessionModel.setSoldItems(new ArrayList<>());
        }
        Gson gson = new Gson();
        String jsonSalesSessionModel = gson.toJson(salesSessionModel);
        httpRestClient.setBody(jsonSalesSessionModel);
        ApiAsyncTask apiAsyncTask = new ApiAsyncTask<>(dataResponseHandler, SalesSessionModel.class);
        // The task object itself is returned rather than the value of startRequestExecution.
        apiAsyncTask.startRequestExecution(httpRestClient, reqPriority);
        return apiAsyncTask;
    }

    /*Get url for the offline sales session sync of the current user*/
    public static String getUrlForSessionsync(String userId) {
        // The %s is always filled with the fixed segment me, so the URL is the same whatever
        // userId is passed.
        return String.format(JFNetworkLibAPIHelper.getHTTPSBaseUrl() + OFFLINE_SESSION_SYNC, "me");
    }
}
