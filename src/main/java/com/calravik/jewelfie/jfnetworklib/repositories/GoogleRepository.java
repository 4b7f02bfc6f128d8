/*
 * Sends Google sign-in tokens to the server for authentication. Each method POSTs a JSON body to
 * one of two endpoints and starts an ApiAsyncTask that parses the reply as a
 * LoginAuthenticatedResponse for the caller's listener. The plain Google flow sends only the
 * token, serialized with Gson as a single JSON string. The Firebase flow sends a JSON object
 * holding the token together with the user's id, email and name.
 */
package com.calravik.jewelfie.jfnetworklib.repositories;

import com.google.gson.Gson;
import com.calravik.jewelfie.jfnetworklib.ApiAsyncTask;
import com.calravik.jewelfie.jfnetworklib.ReqPriority;
import com.calravik.jewelfie.jfnetworklib.RestClient;
import com.calravik.jewelfie.jfnetworklib.apiresponsehandler.IDataResponseListener;
import com.calravik.jewelfie.jfnetworklib.model.LoginAuthenticatedResponse;
import com.calravik.jewelfie.jfnetworklib.util.HttpMethod;
import com.calravik.jewelfie.jfnetworklib.util.JFNetworkLibAPIHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * This Repository provides methods to interact with server for getting user details like authorization token.
 *
 */
public class GoogleRepository {
    private static final String AUTHENTICATE_GOOGLE_USER_API = "api/v1/authenticateGoogleUser";
    private static final String AUTHENTICATE_FIREBASE_GOOGLE_USER_API = "api/v1/authenticateFirebaseGoogleUser";

    public static ApiAsyncTask authenticateGoogleUser(IDataResponseListener iDataResponseListener,ReqPriority mReqPriority, String apiTokenId) {
        RestClient mRestClient = new RestClient(getGoogleUserAuthenticationUrl(), HttpMethod.POST);
        // Gson turns the token into a quoted JSON string literal, not an object, so the whole body
        // is just that string.
        mRestClient.setBody(new Gson().toJson(apiTokenId));
        ApiAsyncTask mApiAsyncTask = new ApiAsyncTask<>(iDataResponseListener, LoginAuthenticatedResponse.class);
        return mApiAsyncTask.startRequestExecution(mRestClient, mReqPriority);

    }

    public static ApiAsyncTask authenticateFirebaseGoogleUser(IDataResponseListener iDataResponseListener, ReqPriority reqPriority,
                                                              final String idToken, final String googleUserId, final String googleEmailId, final String googleUserName) {
        RestClient mRestClient = new RestClient(getFirebaseGoogleUserAuthenticationUrl() , HttpMethod.POST);
        Gson mGson=new Gson();
        // The keys are the field names of the JSON object. HashMap fixes no key order, which a
        // JSON object does not need.
        Map<String, String> map = new HashMap<String, String>();
        map.put("accessToken", idToken);
        map.put("name", googleUserName);
        map.put("emailId", googleEmailId);
        map.put("userId", googleUserId);
        mGson.toJson(map);
        // Serializes the map into the request body, so the four entries become one JSON object
        // with the keys accessToken, name, emailId and userId.
        mRestClient.setBody(mGson.toJson(map));
        ApiAsyncTask mApiAsyncTask = new ApiAsyncTask<>(iDataResponseListener, LoginAuthenticatedResponse.class);
        return mApiAsyncTask.startRequestExecution(mRestClient,reqPriority);
    }

    /**
     * returns the URL for Google user authentication
     */
    private static String getGoogleUserAuthenticationUrl() {
        return JFNetworkLibAPIHelper.getBaseUrl() + AUTHENTICATE_GOOGLE_USER_API;
    }

    /**
     * Uses the same base URL as the plain Google endpoint and differs only in the path.
     */
    private static String getFirebaseGoogleUserAuthenticationUrl() {
        return JFNetworkLibAPIHelper.getBaseUrl() + AUTHENTICATE_FIREBASE_GOOGLE_USER_API;
    }

}
