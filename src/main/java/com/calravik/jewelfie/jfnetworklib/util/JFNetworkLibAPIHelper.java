/*
 * Static holder for request settings that the repositories and clients read. The two base URLs are
 * built once, on first call, from the HTTPS prefix, the manager's host and the base_url_api string
 * resource, and are cached in static fields. Accept type, content type and both timeouts are fixed
 * values. The authorization header is rebuilt from the data source's current user on every call,
 * so a login or logout is seen at once. A change to the manager's base URL after the first call is
 * not seen.
 */
package com.calravik.jewelfie.jfnetworklib.util;

import com.calravik.jewelfie.jfnetworklib.JFNetworkLibManager;
import com.calravik.jewelfie.jfnetworklib.R;
import com.calravik.jewelfie.jfnetworklib.model.User;

public class JFNetworkLibAPIHelper {

    private static String mHTTPSBaseUrl;

    /**
     * Built exactly as mHTTPSBaseUrl, also with the HTTPS prefix, but cached in a separate field.
     */
    private static String mBaseUrl;

    private static String mAcceptHeader = "text/json";

    private static String mContentType = "application/json";

    /**
     * 120 * 1000 = 120000; only the getter below reads it.
     */
    private static int mSessionTimeOut = 120 * 1000;

    private static int mConnectionTimeOut = 120 * 1000;

    private static String mAuthorizationHeader;

    public static String getBaseUrl() {
        // The first call needs JFNetworkLibManager to have a context; later calls return the
        // cached string without touching the manager.
        if (null == mBaseUrl) {
            mBaseUrl = NetworkUtils.getBaseUrl(NetworkUtils.ProtocolType.HTTPS) +
                    JFNetworkLibManager.getInstance().getContext().getResources().getString(R.string.base_url_api);
        }
        return mBaseUrl;
    }

    public static String getHTTPSBaseUrl() {
        if (null == mHTTPSBaseUrl) {
            mHTTPSBaseUrl = NetworkUtils.getBaseUrl(NetworkUtils.ProtocolType.HTTPS) +
                    JFNetworkLibManager.getInstance().getContext().getResources().getString(R.string.base_url_api);
        }
        return mHTTPSBaseUrl;
    }


    public static int getSessionTimeOut() {
        return mSessionTimeOut;
    }


    public static String getAcceptHeader() {
        return mAcceptHeader;
    }


    public static int getConnectionTimeOut() {
        return mConnectionTimeOut;
    }


    /**
     * When useRefreshToken is true the refresh token is sent; when false the access token is sent.
     * Both use the "accesstoken=" prefix. A null Boolean throws on unboxing.
     */
    public static String getAuthorizationHeader(Boolean useRefreshToken) {
        // Every path assigns the static field before it is returned, so a missing data source,
        // user or token yields null rather than a header left over from an earlier call.
        JFNetworkLibManager.JFNetworkLibDataSource mDataSource = JFNetworkLibManager.getInstance().getDataSource();
        if (null != mDataSource) {
            User user = mDataSource.getAppUser();
            if (user != null) {
                if(useRefreshToken) {
                    String refreshToken = user.getmRefreshToken();
                    if (null != refreshToken) {
                        mAuthorizationHeader = "accesstoken=" + refreshToken;
                    } else {
                        mAuthorizationHeader = null;
                    }
                }else{
                    String accessToken = user.getAccessToken();
                    if (null != accessToken) {
                        mAuthorizationHeader = "accesstoken=" + accessToken;
                    } else {
                        mAuthorizationHeader = null;
                    }
                }
            }else {
                mAuthorizationHeader = null;
            }
        }else {
            mAuthorizationHeader = null;
        }
        return mAuthorizationHeader;
    }

    public static String getContentType() {
        return mContentType;
    }

}
