/*
 * Starts asynchronous requests for sign-in, registration, token refresh, tenant validation and
 * store selection. Each method builds a RestClient for one endpoint, may attach a Gson JSON body,
 * and passes it to either ApiAsyncTask or HttpsApiAsyncTask together with the class the reply is
 * parsed into. Credential bodies bundle the user name and password with the device model from
 * JFNetworkLibManager's data source; when that source is null, no body is set on the client. Most
 * endpoints use getHTTPSBaseUrl; anonymous authentication and store association use getBaseUrl.
 * Nothing is stored between calls.
 */
package com.calravik.jewelfie.jfnetworklib.repositories;

import com.google.gson.Gson;
import com.calravik.jewelfie.jfnetworklib.AbstractRestClient;
import com.calravik.jewelfie.jfnetworklib.ApiAsyncTask;
import com.calravik.jewelfie.jfnetworklib.HttpsApiAsyncTask;
import com.calravik.jewelfie.jfnetworklib.JFNetworkLibManager;
import com.calravik.jewelfie.jfnetworklib.ReqPriority;
import com.calravik.jewelfie.jfnetworklib.RestClient;
import com.calravik.jewelfie.jfnetworklib.apiresponsehandler.HttpsApiResponseListener;
import com.calravik.jewelfie.jfnetworklib.apiresponsehandler.IDataResponseListener;
import com.calravik.jewelfie.jfnetworklib.model.LoginAuthenticatedResponse;
import com.calravik.jewelfie.jfnetworklib.model.LoginRequestModel;
import com.calravik.jewelfie.jfnetworklib.model.StoreModel;
import com.calravik.jewelfie.jfnetworklib.model.TenantAuthResponseModel;
import com.calravik.jewelfie.jfnetworklib.model.User;
import com.calravik.jewelfie.jfnetworklib.util.HttpMethod;
import com.calravik.jewelfie.jfnetworklib.util.JFNetworkLibAPIHelper;
import com.calravik.jewelfie.jfnetworklib.util.JewelfieQueryParams;
import com.calravik.jewelfie.jfnetworklib.util.JewelfieURIQueryStringEncoder;

public class AuthenticationRepository  {

    private static final String REGISTER_USER_API = "api/v1/users";
    private static final String REGISTER_ANONYMOUS_USER_API = "api/v1/registerAnonymousUser";
    private static final String AUTHENTICATE_REGISTERED_USER_API = "api/v1/authenticate";
    private static final String AUTHENTICATE_ANONYMOUS_USER_API = "api/v1/authenticateAnonymousUser";
    private static final String REFRESH_ACCESS_TOKEN_API = "api/v1/accessToken";
    private static final String VALIDATE_AUTH_TOKEN_URL = "api/v1/validateTenantDeviceToken";
    private static final String STORE_LIST_URL = "api/v1/stores";
    private static final String AUTHENTICATE_TENANT_DEVICE_API = "api/v1/authenticateTenantDevice";
    private static final String AUTHENTICATE_BUSINESS_USER = "api/v1/authenticateBusiness";
    private static final String ASSOCIATE_USER_WITH_STORE_API = "api/v1/associateStoreWithTenantDevice";

    /**
     * The body is only the serialized device model, with no credentials. The task is started and
     * then the same object is returned, typed for LoginAuthenticatedResponse.
     */
    public static ApiAsyncTask<LoginAuthenticatedResponse> authenticateAnonymousUser(IDataResponseListener authenticateAnonymousUserListener,
                                                                                     ReqPriority priority) {
        RestClient client = new RestClient(getAnonymousUserAuthenticationUrl(), HttpMethod.POST);
        Gson gson = new Gson();
        JFNetworkLibManager.JFNetworkLibDataSource dataSource = JFNetworkLibManager.getInstance().getDataSource();
        // Without a data source the POST is sent with no body set on the client.
        if (dataSource != null) {
            String json = gson.toJson(dataSource.getDeviceModel());
            client.setBody(json);
        }
        ApiAsyncTask<LoginAuthenticatedResponse> apiAsyncTask =
                new ApiAsyncTask<>(authenticateAnonymousUserListener, LoginAuthenticatedResponse.class);
        apiAsyncTask.startRequestExecution(client, priority);
        return apiAsyncTask;
    }

    /**
     * A GET with no body. setShouldUseRefreshToken(true) flags the client, and how that changes
     * the request is decided inside RestClient. The reply is parsed as LoginAuthenticatedResponse.
     */
    public static ApiAsyncTask<LoginAuthenticatedResponse> refreshAccessToken(IDataResponseListener dataResponseListener,
                                                                              ReqPriority reqPriority) {
        RestClient client = new RestClient(getRefreshAccessTokenUrl(), HttpMethod.GET);
        client.setShouldUseRefreshToken(true);
        ApiAsyncTask<LoginAuthenticatedResponse> apiAsyncTask
                = new ApiAsyncTask<>(dataResponseListener, LoginAuthenticatedResponse.class);
        apiAsyncTask.startRequestExecution(client, reqPriority);
        return apiAsyncTask;
    }

    /**
     * Unlike the other methods here, it takes no ReqPriority and starts the task with execute on a
     * one-element AbstractRestClient array instead of startRequestExecution.
     */
    public static ApiAsyncTask authenticateUser(String userName,
                                                String password,
                                                HttpsApiResponseListener dataResponseListener) {
        RestClient client = new RestClient(getAuthenticationUrl(), HttpMethod.POST);
        Gson gson = new Gson();
        JFNetworkLibManager.JFNetworkLibDataSource dataSource = JFNetworkLibManager.getInstance().getDataSource();
        if (dataSource != null) {
            // LoginRequestModel bundles user name, password and device model into one JSON object.
            String json = gson.toJson(new LoginRequestModel(userName, password, dataSource.getDeviceModel()));
            client.setBody(json);
        }
        HttpsApiAsyncTask asyncTask = new HttpsApiAsyncTask<>(dataResponseListener, LoginAuthenticatedResponse.class);
        asyncTask.execute(new AbstractRestClient[]{client});
        return asyncTask;
    }

    /**
     * Serializes the entire User as the body. The reply is parsed as LoginAuthenticatedResponse,
     * the same type the login calls use.
     */
    public static ApiAsyncTask registerUser(User user,
                                            HttpsApiResponseListener dataResponseListener,
                                            ReqPriority priority) {

        RestClient client = new RestClient(getRegistrationUrl(), HttpMethod.POST);
        Gson gson = new Gson();
        String json = gson.toJson(user);
        client.setBody(json);
        HttpsApiAsyncTask asyncTask = new HttpsApiAsyncTask<>(dataResponseListener, LoginAuthenticatedResponse.class);
        asyncTask.startRequestExecution(client, priority);

        return asyncTask;
    }

    /**
     * Same flow as registerUser, but posted to the anonymous-registration endpoint.
     */
    public static ApiAsyncTask registerAnonymousUser(User user, HttpsApiResponseListener dataResponseListener, ReqPriority priority) {
        RestClient client = new RestClient(getAnonymousRegistrationUser(), HttpMethod.POST);
        Gson gson = new Gson();
        String json = gson.toJson(user);
        client.setBody(json);
        HttpsApiAsyncTask asyncTask = new HttpsApiAsyncTask<>(dataResponseListener, LoginAuthenticatedResponse.class);
        asyncTask.startRequestExecution(client, priority);

        return asyncTask;
    }

    /**
     * Builds the same credential body as authenticateUser but posts to the tenant-device endpoint
     * and starts with the caller's priority.
     */
    public static ApiAsyncTask authenticateTenantDevice(String userName,
                                                        String password,
                                                        HttpsApiResponseListener dataResponseListener,
                                                        ReqPriority priority) {
        RestClient client = new RestClient(getAuthenticateTenantDeviceUrl(), HttpMethod.POST);
        Gson gson = new Gson();
        JFNetworkLibManager.JFNetworkLibDataSource dataSource = JFNetworkLibManager.getInstance().getDataSource();
        if (dataSource != null) {
            String json = gson.toJson(new LoginRequestModel(userName, password, dataSource.getDeviceModel()));
            client.setBody(json);
        }
        HttpsApiAsyncTask asyncTask = new HttpsApiAsyncTask<>(dataResponseListener, LoginAuthenticatedResponse.class);
        asyncTask.startRequestExecution(client, priority);
        return asyncTask;
    }

    /**
     * A GET with no body, whose reply is parsed into TenantAuthResponseModel.
     */
    public static ApiAsyncTask validateTenantWithAccessToken(HttpsApiResponseListener apiResponseListener, ReqPriority priority) {
        RestClient client = new RestClient(getValidateAuthTokenUrl(), HttpMethod.GET);
        HttpsApiAsyncTask removeDeviceFromListAsyncTask = new HttpsApiAsyncTask<>(apiResponseListener, TenantAuthResponseModel.class);
        removeDeviceFromListAsyncTask.startRequestExecution(client, priority);
        return removeDeviceFromListAsyncTask;
    }

    public static ApiAsyncTask getStoreList(HttpsApiResponseListener apiResponseListener, ReqPriority priority){
        RestClient client = new RestClient(getStoreListUrl(), HttpMethod.GET);
        // Parsing into StoreModel[] means the reply is read as a JSON array of stores.
        HttpsApiAsyncTask removeDeviceFromListAsyncTask = new HttpsApiAsyncTask<>(apiResponseListener, StoreModel[].class);
        removeDeviceFromListAsyncTask.startRequestExecution(client, priority);
        return removeDeviceFromListAsyncTask;
    }
    /**
     * Same credential body and response type as authenticateTenantDevice, but aimed at the
     * business-authentication endpoint.
     */
    public static ApiAsyncTask authenticateBusinessUser(String userName, String password, HttpsApiResponseListener httpsApiResponseListener, ReqPriority priority) {
        RestClient client = new RestClient(getAuthenticateBusinessUserUrl(), HttpMethod.POST);
        Gson gson = new Gson();
        JFNetworkLibManager.JFNetworkLibDataSource dataSource = JFNetworkLibManager.getInstance().getDataSource();

        if (dataSource != null) {
            String json = gson.toJson(new LoginRequestModel(userName, password, dataSource.getDeviceModel()));
            client.setBody(json);
        }
        HttpsApiAsyncTask asyncTask = new HttpsApiAsyncTask<>(httpsApiResponseListener, LoginAuthenticatedResponse.class);
        asyncTask.startRequestExecution(client, priority);
        return asyncTask;
    }
    /**
     * A POST with no body, where the store id travels only as a query parameter on the URL.
     */
    public static ApiAsyncTask<StoreModel> associateStoreWithUser(String storeId,HttpsApiResponseListener httpsApiResponseListener, ReqPriority priority){
        RestClient client = new RestClient(getAssociateWithStoreModelUrl(storeId),HttpMethod.POST);
        HttpsApiAsyncTask asyncTask = new HttpsApiAsyncTask<>(httpsApiResponseListener,StoreModel.class);
        asyncTask.startRequestExecution(client,priority);
        return asyncTask;
    }

    private static String getAssociateWithStoreModelUrl(String storeId){
        // The encoder wraps the base URL and path, and setQueryParam adds STORE_ID before build
        // returns the final string.
        JewelfieURIQueryStringEncoder builder = new JewelfieURIQueryStringEncoder(String.format(JFNetworkLibAPIHelper.getBaseUrl() +
                ASSOCIATE_USER_WITH_STORE_API));
        builder.setQueryParam(JewelfieQueryParams.STORE_ID,storeId);
        return builder.build();
    }
    /**
     * The HTTPS base URL is used here and in every remaining helper except
     * getAnonymousUserAuthenticationUrl.
     */
    private static String getAuthenticationUrl() {
        return JFNetworkLibAPIHelper.getHTTPSBaseUrl() + AUTHENTICATE_REGISTERED_USER_API;
    }

    /**
     * Uses the plain base URL, unlike the registered-user authentication URL above.
     */
    private static String getAnonymousUserAuthenticationUrl() {
        return JFNetworkLibAPIHelper.getBaseUrl() + AUTHENTICATE_ANONYMOUS_USER_API;
    }


    private static String getRegistrationUrl() {
        return JFNetworkLibAPIHelper.getHTTPSBaseUrl() + REGISTER_USER_API;
    }

    private static String getAnonymousRegistrationUser() {
        return JFNetworkLibAPIHelper.getHTTPSBaseUrl() + REGISTER_ANONYMOUS_USER_API;
    }

    private static String getRefreshAccessTokenUrl() {
        return JFNetworkLibAPIHelper.getHTTPSBaseUrl() + REFRESH_ACCESS_TOKEN_API;
    }

    private static String getAuthenticateTenantDeviceUrl() {
        return JFNetworkLibAPIHelper.getHTTPSBaseUrl() + AUTHENTICATE_TENANT_DEVICE_API;
    }
    private static String getValidateAuthTokenUrl() {
        return JFNetworkLibAPIHelper.getHTTPSBaseUrl() + VALIDATE_AUTH_TOKEN_URL;
    }

    private static String getStoreListUrl() {
        return JFNetworkLibAPIHelper.getHTTPSBaseUrl() + STORE_LIST_URL;
    }

    private static String getAuthenticateBusinessUserUrl() {
        return JFNetworkLibAPIHelper.getHTTPSBaseUrl() + AUTHENTICATE_BUSINESS_USER;
    }

}
