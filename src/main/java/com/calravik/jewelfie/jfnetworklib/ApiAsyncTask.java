/*
 * Runs an AbstractRestClient request off the main thread, parses the reply into a model of type T
 * with Gson, and delivers it to an IDataResponseListener on the main thread. startRequestExecution
 * posts execution to the main looper and chooses an executor by priority. doInBackground records
 * the client and calls executeConnection, which turns missing network, HTTP errors, timeouts, I/O
 * failures and JSON failures into an AsyncApiResponse carrying an ApiException, and reads or
 * writes the API cache according to the client's flags. onPostExecute then routes 401 to token
 * renewal, 410 to a force-upgrade broadcast, and everything else to the listener.
 */
package com.calravik.jewelfie.jfnetworklib;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.calravik.jewelfie.jfnetworklib.apimanager.RenewAccessTokenManager;
import com.calravik.jewelfie.jfnetworklib.apiresponsehandler.AsyncApiResponse;
import com.calravik.jewelfie.jfnetworklib.apiresponsehandler.IDataResponseListener;
import com.calravik.jewelfie.jfnetworklib.cache.CacheConfig;
import com.calravik.jewelfie.jfnetworklib.cache.CacheFactory;
import com.calravik.jewelfie.jfnetworklib.exception.ApiException;
import com.calravik.jewelfie.jfnetworklib.util.IDataAsyncTask;
import com.calravik.jewelfie.jfnetworklib.util.NetworkUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.util.Date;

public class ApiAsyncTask<T> extends AsyncTask<AbstractRestClient, Float, AsyncApiResponse> implements IDataAsyncTask {

    /**
     * Cleared after delivery or on cancellation, so the listener gets at most one callback from
     * this task; on a 401 it is left in place and getCallbackListener still returns it.
     */
    private IDataResponseListener mCallbackRef;
    private Class<T> mClassType;
    /**
     * Set at the start of doInBackground; processSuccessResponse and createLog read it, so they
     * assume doInBackground has already run.
     */
    private AbstractRestClient restClientInExecution;
    /**
     * Last known status for this task: 0 until a response code is read and 601 when no network is
     * found. getErrorMessage and onPostExecute's fallback error both read it, so an I/O failure
     * before any response yields an ApiException with status 0.
     */
    int statusCode = 0;

    public ApiAsyncTask(IDataResponseListener dataResponseCallback, Class<T> type) {
        mCallbackRef = dataResponseCallback;
        mClassType = type;
    }

    public Class<T> getmClassType() {
        return mClassType;
    }

    public AbstractRestClient getRestClientInExecution() {
        return restClientInExecution;
    }

    public IDataResponseListener getCallbackListener(){
        return mCallbackRef;
    }

    /**
     * The task is started from a post to the main looper because AsyncTask must be executed on the
     * main thread. The method returns this at once, before the task is queued. HIGH goes to
     * ForegroundReqExecutor, and any other priority, including null, goes to
     * BackgroundReqExecutor.
     */
    public ApiAsyncTask startRequestExecution(final AbstractRestClient restClient, final ReqPriority reqPriority) {

        Handler  mainHandler = new Handler(JFNetworkLibManager.getInstance().getContext().getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if(reqPriority == ReqPriority.HIGH) {
                    ApiAsyncTask.this.executeOnExecutor(ForegroundReqExecutor.getInstance(), restClient);
                } else {
                    ApiAsyncTask.this.executeOnExecutor(BackgroundReqExecutor.getInstance(), restClient);
                }
            }
        });

        return this;
    }

    @Override
    protected AsyncApiResponse doInBackground(AbstractRestClient... args) {
        // Only the first client is used; further arguments are ignored.
        restClientInExecution = args[0];
        return executeConnection(args[0]);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // Drop the listener so no callback is delivered after cancellation.
        mCallbackRef = null;
    }

    /**
     * The network check runs before any connection is opened. Its 601 ApiException falls into the
     * ApiException handler below, where a cached response can be returned instead.
     */
    private AsyncApiResponse executeConnection(AbstractRestClient restClient) {
        AsyncApiResponse asyncApiResponse = null;
        HttpURLConnection connection = null;
        String error = null;
        try {
            if (!NetworkUtils.isNetworkAvaliable(JFNetworkLibManager.getInstance().getContext())) {
                // 601 marks a missing network connection
                statusCode = 601;
                error = JFNetworkLibManager.getInstance().getContext().getResources().getString(R.string.no_connection);
                throw new ApiException(statusCode, ApiException.API_EXCEPTION_TYPE.HTTP_EXCEPTION, error);
            }
            connection = getUrlConnection(restClient);
            if (connection != null) {
                // Cancellation is checked between blocking steps; the null returned then is never
                // delivered, because AsyncTask calls onCancelled instead of onPostExecute for a
                // cancelled task.
                if (isCancelled()) {
                    return null;
                }
                statusCode = connection.getResponseCode();
                if (isCancelled()) {
                    return null;
                }
                // Only 200 counts as success; any other code, including 201 or 204, is read from
                // the error stream and raised as an ApiException with that code.
                if (statusCode == HttpURLConnection.HTTP_OK) {
                    if (isCancelled()) {
                        return null;
                    }
                    asyncApiResponse = processSuccessResponse(connection.getInputStream(), restClient.mUrl);
                } else {
                    // statusCode already holds the response code here, so getErrorMessage's
                    // fallback text matches it.
                    error = getErrorMessage(connection.getErrorStream());
                    if (isCancelled()) {
                        return null;
                    }
                    throw new ApiException(statusCode,
                            ApiException.API_EXCEPTION_TYPE.HTTP_EXCEPTION,
                            error);
                }
            }

        } catch (SocketTimeoutException ex) {
            // With an open connection the error body becomes the message; otherwise a generic
            // server-connection string is used. The status is whatever was set before the failure,
            // often 0.
            error = (connection != null)?getErrorMessage(connection.getErrorStream()):JFNetworkLibManager.getInstance().getContext().getResources().getString(R.string.server_conn_error);
            asyncApiResponse = new AsyncApiResponse(new ApiException(statusCode, ApiException.API_EXCEPTION_TYPE.HTTP_EXCEPTION , error));
            String errorMsg = createLog(ex, statusCode, "Can not connect to server.");
            logException(errorMsg);
            Log.i("TimeoutException - " , "status code - "+statusCode);
        }catch (IOException ex) {
            error = (connection != null)?getErrorMessage(connection.getErrorStream()):JFNetworkLibManager.getInstance().getContext().getResources().getString(R.string.server_conn_error);
            asyncApiResponse = new AsyncApiResponse(new ApiException(statusCode, ApiException.API_EXCEPTION_TYPE.HTTP_EXCEPTION , error));
            String errorMsg = createLog(ex, statusCode, "Can not connect to server.");
            logException(errorMsg);
            Log.i("IOException - " , "status code - "+statusCode);
        } catch (JsonSyntaxException ex){
            error = JFNetworkLibManager.getInstance().getContext().getResources().getString(R.string.parsing_error);
            asyncApiResponse = new AsyncApiResponse(new ApiException(statusCode, ApiException.API_EXCEPTION_TYPE.HTTP_EXCEPTION , error));
            String errorMsg = createLog(ex, statusCode, "Error while parsing JSON body.") ;
            logException(errorMsg);
            Log.i("JsonSyntaxException - " , "status code - "+statusCode);

        } catch (ApiException e) {
            // Offline with caching enabled, the last saved response for this URL is parsed and
            // returned in cache mode. If no cached text exists, asyncApiResponse stays null and
            // onPostExecute reports the generic HTTP error with status 601. If the cached text
            // fails to parse, the original 601 exception is returned.
            if (e.getHttpStatusCode() == 601 && restClient.ismShouldCacheResponse()) {

                // Return Cached Response. If present.
                String cachedResponse = CacheFactory.getAPICache(CacheConfig.getDefaultCacheConfig())
                        .getCachedResponse(restClient.mUrl);
                if (!TextUtils.isEmpty(cachedResponse)) {
                    Gson gson = new Gson();
                    try {
                        T model = gson.fromJson(cachedResponse, this.mClassType);
                        asyncApiResponse = new AsyncApiResponse<>(model);
                        asyncApiResponse.setApiResponseMode(IDataResponseListener.DataResponseMode.API_RESPONSE_MODE_CACHE);
                    } catch (JsonSyntaxException jse) {
                        asyncApiResponse = new AsyncApiResponse<>(e);
                    }
                    Log.i("ApiException - " , "status code - "+statusCode);
                }
            } else {
                asyncApiResponse = new AsyncApiResponse<>(e);
                String errorMsg = createLog(e, statusCode, (e.getHttpStatusCode() == 601) ? "No network connection." : "Server exception");
                logException(errorMsg);
                Log.i("ApiException - " , "status code - "+statusCode);
            }
        } catch (Exception e) {
            // Any other failure, such as a runtime exception thrown while writing the body,
            // becomes an IO_EXCEPTION with a generic message.
            asyncApiResponse = new AsyncApiResponse(new ApiException(ApiException.API_EXCEPTION_TYPE.IO_EXCEPTION, JFNetworkLibManager.getInstance().getContext().getResources().getString(R.string.something_went_wrong)));
            String errorMsg = createLog(e, statusCode, "Some error has occurred.");
            logException(errorMsg);
            Log.i("Exception - " , "status code - "+statusCode);
        } finally {
            // Runs on every path, including the early null returns after cancellation.
            if (connection != null) connection.disconnect();
        }
        return asyncApiResponse;
    }
    /**
     * Depends on statusCode being set first; a null stream, an empty body or a read failure all
     * fall back to NetworkUtils' message for that code.
     */
    private String getErrorMessage(InputStream errorStream) {
        String error = null;
        try {
                if (errorStream != null) {
                    error = convertToString(errorStream);
                    if(error == null || error.isEmpty()){
                        error = NetworkUtils.getErrorMessage(statusCode);
                    }
                } else {
                error = NetworkUtils.getErrorMessage(statusCode);
            }
        }
        catch (IOException io) {
            error = NetworkUtils.getErrorMessage(statusCode);
        }
        return error;
    }


    /**
     * Overridable hook; by default the client opens and configures a fresh connection.
     */
    protected HttpURLConnection getUrlConnection(AbstractRestClient restClient)
            throws IOException, SocketTimeoutException {
        return restClient.getUrlConnection();
    }

    @Override
    protected void onPostExecute(AsyncApiResponse response) {
        // A 401 hands this task to RenewAccessTokenManager and delivers nothing to the listener
        // here. A 410 sends a local broadcast whose action is the force_upgrade_action string
        // resource, and the listener gets no callback either.
        if(response != null && response.getException() != null&& response.getException().getHttpStatusCode()==HttpURLConnection.HTTP_UNAUTHORIZED)
        {
            RenewAccessTokenManager.getInstance().refresh(this);
        }
        else if(response != null && response.getException() != null && response.getException().getHttpStatusCode() == HttpURLConnection.HTTP_GONE)
        {
            Intent intent = new Intent();
            intent.setAction(JFNetworkLibManager.getInstance().getContext().getResources().getString(R.string.force_upgrade_action));
            LocalBroadcastManager.getInstance(JFNetworkLibManager.getInstance().getContext()).sendBroadcast(intent);

        }
        else if (mCallbackRef != null) {
            // Success requires a response with no exception. A null response, for example from the
            // offline path with an empty cache, becomes a generic HTTP error carrying the current
            // statusCode.
            if(mCallbackRef != null && response != null && response.getException() == null){
                mCallbackRef.onSuccess(response.getResultModel(), response.getApiResponseMode());
            } else if (mCallbackRef != null) {
                if (response == null){
                    mCallbackRef.onError(new ApiException(statusCode, ApiException.API_EXCEPTION_TYPE.HTTP_EXCEPTION , JFNetworkLibManager.getInstance().getContext().getResources().getString(R.string.http_generic)));
                } else {
                    mCallbackRef.onError(response.getException());
                }
            }
            // Cleared so that no second delivery can reach the listener.
            mCallbackRef = null;
        }
    }

    @Override
    public void addListener(IDataResponseListener listener) {
        // Not using for API request
    }

    @Override
    public IDataAsyncTask execute(ReqPriority priority) {
        return null;
    }

    protected AsyncApiResponse processErrorResponse(HttpURLConnection connection)
            throws Exception {
        AsyncApiResponse asyncApiResponse = null;

        if (connection != null) {
            String response = convertToString(connection.getErrorStream());
            if (response != null) { //handle error state
                asyncApiResponse = new AsyncApiResponse(null);
            }
        }

        return asyncApiResponse;
    }

    /**
     * Reads the whole body, parses it into T and updates the cache. Invalidation runs before
     * saving, so with both flags set the URL ends up holding the new body. A null stream or null
     * read result returns null, which onPostExecute turns into a generic error, and Gson syntax
     * errors propagate to executeConnection's JsonSyntaxException handler.
     */
    private AsyncApiResponse processSuccessResponse(InputStream inputStream, String requestUrl) throws JsonSyntaxException {
        AsyncApiResponse asyncApiResponse = null;

        if (inputStream != null) {
            try {
                String result = convertToString(inputStream);

                if (result != null) {
                    Gson gson = new Gson();
                    T model = gson.fromJson(result, this.mClassType);
                    asyncApiResponse = new AsyncApiResponse<>(model);

                    if (restClientInExecution.shouldInvalidateCacheOnSuccess()) {
                        CacheFactory.getAPICache(CacheConfig.getDefaultCacheConfig()).clearCacheForUrl(requestUrl);
                    }

                    if (restClientInExecution.ismShouldCacheResponse()) {
                        CacheFactory.getAPICache(CacheConfig.getDefaultCacheConfig()).saveResponse(requestUrl, result);
                    }
                }
            } catch (IOException ioe) {
                asyncApiResponse = new AsyncApiResponse(new ApiException(ApiException.API_EXCEPTION_TYPE.IO_EXCEPTION, JFNetworkLibManager.getInstance().getContext().getResources().getString(R.string.parsing_error)));
            }
        }
        return asyncApiResponse;
    }

    /**
     * Reads in 1024-byte chunks until end of stream and decodes with the platform default charset;
     * a null stream returns null rather than an empty string.
     */
    private String convertToString(InputStream inputStream) throws IOException {
        String response = null;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

        try {

            byte[] buffer = new byte[1024];

            if (inputStream != null) {

                int count;

                while ((count = inputStream.read(buffer)) != -1) {
                    byteArrayOutputStream.write(buffer, 0, count);
                }

                byte[] data = byteArrayOutputStream.toByteArray();

                response = new String(data);
            }

        } catch (IOException e) {
            // A failed read yields a null response
        } finally {
            byteArrayOutputStream.close();
        }

        return response;
    }

    /**
     * Builds a multi-line diagnostic text from the client's request summary, the current time, the
     * status code, the message and the exception's localized message; the message and exception
     * lines are omitted when their text is null.
     */
    private String createLog(Exception exception, int statusCode, String errorMsg){
        StringBuilder print = new StringBuilder();
        String printRequest = restClientInExecution.getPrintableRequest();
        print.append("\n Request : ").append(printRequest == null ? "Did not execute Request." : printRequest) ;
        Date date = new Date();
        print.append("\n Time : ").append(date.toString()) ;
        print.append("\n Status Code : ").append(statusCode);
        if(errorMsg!=null){
            print.append("\n Error Message : ").append(errorMsg);
        }
        if(exception!=null && exception.getLocalizedMessage()!=null) {
            print.append("\n Exception : ").append(exception.getLocalizedMessage());
        }
        return print.toString();
    }

    private void logException(String errorMessage){
        // No-op
    }
}
