/*
 * Fetches app-wide settings with parameterless GET requests. Each method appends its path to the
 * plain base URL and passes the result through JewelfieURIQueryStringEncoder without adding query
 * parameters. It then starts an ApiAsyncTask that parses the reply into FacebookSettings, Tenant
 * or a Material array for the listener. The path fields are static but not final, so every caller
 * shares the same values.
 */
package com.calravik.jewelfie.jfnetworklib.repositories;

import com.calravik.jewelfie.jfnetworklib.ApiAsyncTask;
import com.calravik.jewelfie.jfnetworklib.ReqPriority;
import com.calravik.jewelfie.jfnetworklib.RestClient;
import com.calravik.jewelfie.jfnetworklib.apiresponsehandler.IDataResponseListener;
import com.calravik.jewelfie.jfnetworklib.model.FacebookSettings;
import com.calravik.jewelfie.jfnetworklib.model.Material;
import com.calravik.jewelfie.jfnetworklib.model.Tenant;
import com.calravik.jewelfie.jfnetworklib.util.HttpMethod;
import com.calravik.jewelfie.jfnetworklib.util.JFNetworkLibAPIHelper;
import com.calravik.jewelfie.jfnetworklib.util.JewelfieURIQueryStringEncoder;

public class SettingsRepository {

    /**
     * This path has no version segment, unlike the other two.
     */
    private static String FACEBOOK_SETTINGS_API = "api/settings/facebook";
    private static String MATERIALS_SETTINGS_API = "api/v1/settings/materialswithvariants";
    private static String TENANT_SETTINGS_API = "api/v1/tenantInfo";

    public static ApiAsyncTask getFacebookSettingsApi(IDataResponseListener<FacebookSettings> listener, ReqPriority priority){
        String urlString = JFNetworkLibAPIHelper.getBaseUrl() + FACEBOOK_SETTINGS_API;
        // String.format with no arguments returns the text unchanged only while it contains no
        // '%', since a '%' is read as a format specifier.
        JewelfieURIQueryStringEncoder encoder = new JewelfieURIQueryStringEncoder(String.format(urlString));
        RestClient client;
        client = new RestClient(encoder.build(), HttpMethod.GET);
        ApiAsyncTask<FacebookSettings> asyncTask = new ApiAsyncTask<FacebookSettings>(listener, FacebookSettings.class);
        // The task returned by startRequestExecution replaces the local one and is what the caller
        // gets back.
        asyncTask = asyncTask.startRequestExecution(client, priority);
        return asyncTask;
    }

    public static ApiAsyncTask getTenantSettingsApi(IDataResponseListener<Tenant> listener, ReqPriority priority){
        String url_string = JFNetworkLibAPIHelper.getBaseUrl() + TENANT_SETTINGS_API;
        // Built the same way as the Facebook request, with no query parameters added.
        JewelfieURIQueryStringEncoder encoder = new JewelfieURIQueryStringEncoder(String.format(url_string));
        RestClient client;
        client = new RestClient(encoder.build(), HttpMethod.GET);
        ApiAsyncTask<Tenant> asyncTask = new ApiAsyncTask<Tenant>(listener, Tenant.class);
        asyncTask = asyncTask.startRequestExecution(client, priority);
        return asyncTask;


    }

    public static ApiAsyncTask getMaterialsDetails(IDataResponseListener<Material[]> listener,
                                         ReqPriority priority)
    {
        String urlString = JFNetworkLibAPIHelper.getBaseUrl() + MATERIALS_SETTINGS_API;
        JewelfieURIQueryStringEncoder encoder =
                new JewelfieURIQueryStringEncoder(String.format(urlString));

        RestClient client;
        client = new RestClient(encoder.build(), HttpMethod.GET);
        ApiAsyncTask<Material[]> apiAsyncTask
                = new ApiAsyncTask(listener, Material[].class);
        apiAsyncTask = apiAsyncTask.startRequestExecution(client, priority);
        return apiAsyncTask;
    }


}
