package com.calravik.jewelfie.jfnetworklib.repositories;

import com.google.gson.Gson;
import com.calravik.jewelfie.jfnetworklib.ApiAsyncTask;
import com.calravik.jewelfie.jfnetworklib.ReqPriority;
import com.calravik.jewelfie.jfnetworklib.RestClient;
import com.calravik.jewelfie.jfnetworklib.apiresponsehandler.IDataResponseListener;
import com.calravik.jewelfie.jfnetworklib.model.LoginAuthenticatedResponse;
import com.calravik.jewelfie.jfnetworklib.util.HttpMethod;
import com.calravik.jewelfie.jfnetworklib.util.JFNetworkLibAPIHelper;

/**
 * This Repository provides methods to interact with server for getting user details like authorization token.
 *
 */
public class FacebookRepository {
    private static final String AUTHENTICATE_FACEBOOK_USER_API = "api/v1/authenticateFacebookUser";

    /**
     * method for getting the facebook user details like authorization token
     */

    public static ApiAsyncTask authenticateFacebookUser(IDataResponseListener iDataResponseListener,ReqPriority mReqPriority, String apiTokenId) {
        RestClient mRestClient = new RestClient(getFacebookUserAuthenticationUrl() , HttpMethod.POST);
        // Gson serialises a String as a JSON string literal, so token abc becomes the body "abc"
        // with its quotes. A null token becomes the body null.
        mRestClient.setBody(new Gson().toJson(apiTokenId));
        ApiAsyncTask mApiAsyncTask = new ApiAsyncTask<>(iDataResponseListener, LoginAuthenticatedResponse.class);
        return mApiAsyncTask.startRequestExecution(mRestClient, mReqPriority);
    }

    /*
     * returns the URL for Facebook user authentication
     * */

    private static String getFacebookUserAuthenticationUrl() {
        return JFNetworkLibAPIHelper.getBaseUrl() + AUTHENTICATE_FACEBOOK_USER_API;
    }
}
