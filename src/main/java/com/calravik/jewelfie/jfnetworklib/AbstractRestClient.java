/*
 * Builds and configures an HttpURLConnection for one REST request, while subclasses write the
 * payload by implementing addBodyContent. Callers set the URL, method, body, content type, trust
 * managers and cache flags, then call getUrlConnection. That call opens the connection, applies
 * the custom trust managers to https URLs, sets timeouts and headers from JFNetworkLibAPIHelper,
 * and writes the body only when one is set. The refresh-token flag is consumed by that call: it
 * picks which authorization header is sent and is then reset to false. A text summary of the
 * request is kept, and ApiAsyncTask reads it for error logs.
 */
package com.calravik.jewelfie.jfnetworklib;

import android.util.Log;

import com.calravik.jewelfie.jfnetworklib.util.HttpMethod;
import com.calravik.jewelfie.jfnetworklib.util.JFNetworkLibAPIHelper;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

public abstract class AbstractRestClient<T> {

    public String mUrl = null;
    /**
     * When true, the next connection asks JFNetworkLibAPIHelper for the refresh-token variant of
     * the authorization header; initializeHttpUrlConnectionRequest resets it to false afterwards,
     * so it applies to one request only.
     */
    public Boolean shouldUseRefreshToken = false;

    private HttpMethod mHttpMethod = HttpMethod.GET;
    /**
     * Sent as the Content-Type header on every request unless replaced through setContentType.
     */
    protected String mContentType = "text/json";
    protected T mBody;
    private static final String HEADER_ACCEPT = "accept";
    private static final String HEADER_AUTHORIZATION = "Authorization";
    /**
     * Used only for https URLs; while null, the connection keeps the platform's default trust
     * handling.
     */
    private TrustManager[] mTrustManagers;
    protected boolean mShouldCacheResponse = false;
    /**
     * Read by ApiAsyncTask after a 200 response to clear this URL's cached entry before any new
     * response is saved.
     */
    private boolean mInvalidateCacheOnSuccess = false;

    /**
     * Null until a connection has been initialized; ApiAsyncTask.createLog prints a placeholder in
     * that case.
     */
    private String printableRequest;

    public AbstractRestClient() {
    }

    public AbstractRestClient(String url, HttpMethod httpMethod) {
        this.mUrl = url;
        this.mHttpMethod = httpMethod;
        this.mShouldCacheResponse = false;
    }

    public String getmUrl() {
        return mUrl;
    }

    public Boolean getShouldUseRefreshToken() {
        return shouldUseRefreshToken;
    }

    public void setShouldUseRefreshToken(Boolean shouldUseRefreshToken) {
        this.shouldUseRefreshToken = shouldUseRefreshToken;
    }

    public HttpMethod getmHttpMethod() {
        return mHttpMethod;
    }

    public T getmBody() {
        return mBody;
    }

    public void setCustomTrustManagers(TrustManager[] trustManager) {
        this.mTrustManagers = trustManager;
    }

    public void setmShouldCacheResponse(boolean cacheResponse) {
        this.mShouldCacheResponse = cacheResponse;
    }

    public void setInvalidateCacheOnSuccess(boolean invalidateCache) {
        this.mInvalidateCacheOnSuccess = invalidateCache;
    }

    public boolean shouldInvalidateCacheOnSuccess() {
        return this.mInvalidateCacheOnSuccess;
    }

    public void setBody(T mBody) {
        this.mBody = mBody;
    }

    public void setContentType(String contentType) {
        mContentType = contentType;
    }

    public boolean isUrlHttps() {
        return mUrl != null ? mUrl.startsWith("https://") : false;
    }

    public boolean ismShouldCacheResponse() {
        return this.mShouldCacheResponse;
    }

    /**
     * Implementations write mBody to the connection; it is invoked last, after the method,
     * timeouts and headers are set, and only when mBody is non-null.
     */
    public abstract void addBodyContent(HttpURLConnection connection) throws IOException;

    public HttpURLConnection initializeHttpUrlConnectionRequest()
            throws IOException, SocketTimeoutException {

        StringBuilder print = new StringBuilder();

        URL url = new URL(mUrl);
        print.append("\n Url : ").append(mUrl);
        HttpURLConnection connection =
                (HttpURLConnection) url.openConnection();

        // The URL prefix and the runtime connection type must both match before a custom socket
        // factory is installed.
        if (isUrlHttps() && connection instanceof HttpsURLConnection) {
            initializeHttpsConnection((HttpsURLConnection) connection);
        }

        connection.setUseCaches(true);
        connection.setRequestMethod(mHttpMethod.getHttpMethodString());
        print.append("\n Method : ").append(mHttpMethod.getHttpMethodString());
        connection.setConnectTimeout(JFNetworkLibAPIHelper.getConnectionTimeOut());
        connection.setReadTimeout(JFNetworkLibAPIHelper.getSessionTimeOut());
        connection.setRequestProperty("Content-Type", mContentType);
        connection.setRequestProperty(HEADER_ACCEPT, JFNetworkLibAPIHelper.getAcceptHeader());

        // A null header from the helper means no Authorization header is sent at all.
        if(JFNetworkLibAPIHelper.getAuthorizationHeader(shouldUseRefreshToken)!=null){
            String authHeader = JFNetworkLibAPIHelper.getAuthorizationHeader(shouldUseRefreshToken);
            connection.setRequestProperty(HEADER_AUTHORIZATION, authHeader);
            print.append("\n Header - ").append(HEADER_AUTHORIZATION).append(" : ").append(authHeader);
        }
        // Reset here so that a later request on the same client sends the normal header unless the
        // flag is set again.
        shouldUseRefreshToken = false;
        if (mBody != null) {
            addBodyContent(connection);
        }

        // The summary shows a String body in full and any other body type as a file upload.
        if (mBody != null) {
            print.append("\n Body : ");
            if(mBody instanceof String){
                print.append((String)mBody);
            }
            else{
                print.append("File upload Request");
            }
        }
        printableRequest = print.toString();

        // For Basic logging only
        Log.i("RestClient : URL - " , mUrl);
        // Only the body length is logged, not its content.
        if(getmBody()!=null&& getmBody() instanceof String) {
            Log.i("RestClient : Body - " , "length " + ((String) getmBody()).length());
        }
        Log.i("RestClient : Req Type -" , getmHttpMethod().name());

        return connection;
    }

    private void initializeHttpsConnection(HttpsURLConnection connection) {
        if (mTrustManagers != null) {
            try {
                // A new TLS context per connection, built with the caller's trust managers; the
                // two null arguments keep the default key managers and random source.
                SSLContext sslContext = SSLContext.getInstance("TLS");
                sslContext.init(null, mTrustManagers, null);
                connection.setSSLSocketFactory(sslContext.getSocketFactory());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Each call opens a new connection and consumes the refresh-token flag, so a second call for
     * the same request sends the normal header even if the flag was set for the first.
     */
    public HttpURLConnection getUrlConnection()
            throws IOException, SocketTimeoutException {
        return initializeHttpUrlConnectionRequest();
    }

    public String getPrintableRequest(){
        return printableRequest;
    }
}
