/*
 * Wraps the user and sales-session REST endpoints. Each public request method builds a URL from a
 * path template and a base URL from JFNetworkLibAPIHelper, and may serialise a model with Gson as
 * the body. It then starts an ApiAsyncTask that parses the reply into the class it is given and
 * reports to the listener. URL builders format GUIDs into the %s placeholders and add filters and
 * skip/take paging through JewelfieURIQueryStringEncoder. Only the two registration URLs use the
 * HTTPS base URL. The class holds no state beyond its constants.
 */
package com.calravik.jewelfie.jfnetworklib.repositories;

import com.google.gson.Gson;
import com.calravik.jewelfie.jfnetworklib.ApiAsyncTask;
import com.calravik.jewelfie.jfnetworklib.ReqPriority;
import com.calravik.jewelfie.jfnetworklib.RestClient;
import com.calravik.jewelfie.jfnetworklib.apiresponsehandler.IDataResponseListener;
import com.calravik.jewelfie.jfnetworklib.model.LoginAuthenticatedResponse;
import com.calravik.jewelfie.jfnetworklib.model.PagedListOfSalesSessionModel;
import com.calravik.jewelfie.jfnetworklib.model.PagedSessions;
import com.calravik.jewelfie.jfnetworklib.model.PagedUsers;
import com.calravik.jewelfie.jfnetworklib.model.ProductReview;
import com.calravik.jewelfie.jfnetworklib.model.SalesSessionModel;
import com.calravik.jewelfie.jfnetworklib.model.User;
import com.calravik.jewelfie.jfnetworklib.util.HttpMethod;
import com.calravik.jewelfie.jfnetworklib.util.JFNetworkLibAPIHelper;
import com.calravik.jewelfie.jfnetworklib.util.JewelfieQueryParams;
import com.calravik.jewelfie.jfnetworklib.util.JewelfieURIQueryStringEncoder;

public class SessionRepository {

    private static final String USER_LIST_API = "api/v1/users/search";
    private static final String REGISTER_USER_API = "api/v1/users";
    private static final String REGISTER_ANONYMOUS_USER_API = "api/v1/authenticateAnonymousUser";
    private static final String POST_SESSION_REVIEW_API = "api/v1/salesSessions/%s/review";
    private static final String UPDATE_SESSION_DETAILS_API = "api/v1/salesSessions/%s";
    private static final String START_SESSION_API = "api/v1/users/%s/salesSessions/start";
    private static final String END_SESSION_API = "api/v1/salesSessions/%s/end";
    private static final String FINALISE_SESSION_API = "api/v1/salesSessions/%s/finalize";
    private static final String GET_SALES_SESSION_LIST = "api/v1/users/%s/salesSessions";
    private static final String GET_SALES_SESSION = "api/v1/salesSessions/%s";
    private static final String GET_USER_SESSION = "api/v1/users/%s/purchases";

    /**
     * Page size for the user search and the customer purchase list. The sales-session list sends
     * Integer.MAX_VALUE instead.
     */
    private static final int TAKE_COUNT = 10;


    /**
     * Posts the ProductReview as JSON to the review endpoint of the given session and asks for the
     * reply as a String.
     */
    public static ApiAsyncTask<String> postSessionReview(IDataResponseListener<String> listener, ReqPriority priority,
                                                         String sessionGuid, ProductReview productReview){
        RestClient client;
        client = new RestClient(getPostSessionReviewUrl(sessionGuid), HttpMethod.POST);
        client.setBody(new Gson().toJson(productReview));
        ApiAsyncTask<String> asyncTask = new ApiAsyncTask<String>(listener, String.class);
        asyncTask =  asyncTask.startRequestExecution(client, priority);
        return asyncTask;
    }


    /**
     * Sends the full SalesSessionModel with PUT. The raw ApiAsyncTask is given
     * SalesSessionModel.class as its response class, while the declared return type is
     * ApiAsyncTask<String>.
     */
    public static ApiAsyncTask<String> updateSessionDetails(IDataResponseListener listener, ReqPriority priority,
                                                            String sessionGuid, SalesSessionModel sessionModel){
        RestClient client;
        client = new RestClient(getUpdateSessionUrl(sessionGuid), HttpMethod.PUT);
        client.setBody(new Gson().toJson(sessionModel));
        ApiAsyncTask<String> asyncTask = new ApiAsyncTask(listener, SalesSessionModel.class);
        asyncTask =  asyncTask.startRequestExecution(client, priority);
        return asyncTask;
    }

    /**
     * Searches users by any mix of email, phone and name, paged by skipCount with TAKE_COUNT
     * results per request.
     */
    public static ApiAsyncTask getUserList(String email, String phone, String name, final int skipCount, ReqPriority priority, final IDataResponseListener<PagedUsers> listener){
        RestClient client;
        client = new RestClient(getUserListUrl(skipCount, email, phone, name), HttpMethod.GET);
        // Only this request in the class asks RestClient to cache its response.
        client.setmShouldCacheResponse(true);
        ApiAsyncTask<PagedUsers> asyncTask = new ApiAsyncTask<PagedUsers>(listener, PagedUsers.class);
        asyncTask =  asyncTask.startRequestExecution(client, priority);
        return asyncTask;
    }

    public static ApiAsyncTask startSession(String customerGuid, String userGuid, IDataResponseListener<SalesSessionModel> listener, ReqPriority priority){
        RestClient client;
        // Sends no body. The user GUID goes into the path and the customer GUID into a query
        // parameter, see getStartSessionUrl.
        client = new RestClient(getStartSessionUrl(customerGuid, userGuid), HttpMethod.POST);
        ApiAsyncTask<SalesSessionModel> asyncTask = new ApiAsyncTask<SalesSessionModel>(listener, SalesSessionModel.class);
        asyncTask = asyncTask.startRequestExecution(client, priority);
        return asyncTask;
    }

    public static ApiAsyncTask endSession(String sessionGuid, IDataResponseListener<String> listener, ReqPriority priority){
        RestClient client;
        // Sends no body: the session GUID in the path is the only input.
        client = new RestClient(getEndSessionUrl(sessionGuid), HttpMethod.POST);
        ApiAsyncTask<String> asyncTask = new ApiAsyncTask<String>(listener, String.class);
        asyncTask = asyncTask.startRequestExecution(client, priority);
        return asyncTask;
    }

    public static ApiAsyncTask finaliseSession(String sessionGuid, IDataResponseListener<String> listener, ReqPriority priority){
        RestClient client;
        // Same shape as endSession, but targets the finalize path of the session.
        client = new RestClient(getFinaliseSessionUrl(sessionGuid), HttpMethod.POST);
        ApiAsyncTask<String> asyncTask = new ApiAsyncTask<String>(listener, String.class);
        asyncTask = asyncTask.startRequestExecution(client, priority);
        return asyncTask;
    }

    /**
     * Posts the User as JSON over the HTTPS base URL. The reply is parsed into
     * LoginAuthenticatedResponse.
     */
    public static ApiAsyncTask registerCustomer(User customer, IDataResponseListener<LoginAuthenticatedResponse> listener, ReqPriority priority){
        RestClient client;
        client = new RestClient(getRegistrationUrl(), HttpMethod.POST);
        client.setBody(new Gson().toJson(customer));
        ApiAsyncTask<LoginAuthenticatedResponse> asyncTask = new ApiAsyncTask<LoginAuthenticatedResponse>(listener, LoginAuthenticatedResponse.class);
        asyncTask.startRequestExecution(client, priority);
        return asyncTask;
    }

    /**
     * Sends no body. The reply is parsed into the same LoginAuthenticatedResponse as a full
     * registration.
     */
    public static ApiAsyncTask registerAnonymousUser(IDataResponseListener<LoginAuthenticatedResponse> listener, ReqPriority priority){
        RestClient client;
        client = new RestClient(getAnonymousRegistrationUser(), HttpMethod.POST);
        ApiAsyncTask<LoginAuthenticatedResponse> asyncTask = new ApiAsyncTask<LoginAuthenticatedResponse>(listener, LoginAuthenticatedResponse.class);
        asyncTask.startRequestExecution(client, priority);
        return asyncTask;
    }

    /**
     * Dates are passed through as the caller's strings, so their format is set by the caller. The
     * list URL asks for all sessions after skipCount, see getSessionListUrl.
     */
    public static ApiAsyncTask getSessionList(String userGuid, String startDate, String endDate, final int skipCount,
                                              IDataResponseListener<PagedListOfSalesSessionModel> listener, ReqPriority priority){
        RestClient client;
        client = new RestClient(getSessionListUrl(skipCount, startDate, endDate, userGuid), HttpMethod.GET);
        ApiAsyncTask<PagedListOfSalesSessionModel> asyncTask = new ApiAsyncTask<PagedListOfSalesSessionModel>(listener, PagedListOfSalesSessionModel.class);
        asyncTask.startRequestExecution(client, priority);
        return asyncTask;
    }

    public static ApiAsyncTask getSalesSession(String salesSessionGuid, IDataResponseListener<SalesSessionModel> listener, ReqPriority priority){
        RestClient client;
        client = new RestClient(getSessionUrl(salesSessionGuid), HttpMethod.GET);
        ApiAsyncTask<SalesSessionModel> asyncTask = new ApiAsyncTask<SalesSessionModel>(listener, SalesSessionModel.class);
        asyncTask.startRequestExecution(client, priority);
        return asyncTask;
    }

    /**
     * Unlike getSessionList, this hits the user's purchases path and pages by TAKE_COUNT. The
     * reply is parsed into PagedSessions.
     */
    public static ApiAsyncTask getCustomerSessions(String userGuid, String startDate, String endDate, final int skipCount,
                                                   IDataResponseListener<PagedSessions> listener, ReqPriority priority){
        RestClient client;
        client = new RestClient(getCustomerSessionListUrl(skipCount, startDate, endDate, userGuid), HttpMethod.GET);
        ApiAsyncTask<PagedSessions> asyncTask = new ApiAsyncTask<PagedSessions>(listener, PagedSessions.class);
        asyncTask.startRequestExecution(client, priority);
        return asyncTask;
    }

    /**
     * Public so the URL can be built without sending a request. The user GUID fills the path, then
     * the date range, skip and a take of TAKE_COUNT follow as query parameters.
     */
    public static String getCustomerSessionListUrl(int skipCount, String startDate, String endDate, String userGuid) {
        String sessionUrl = String.format(JFNetworkLibAPIHelper.getBaseUrl() + GET_USER_SESSION, userGuid);
        JewelfieURIQueryStringEncoder encoder = new JewelfieURIQueryStringEncoder(sessionUrl);
        encoder.setQueryParam(JewelfieQueryParams.START_DATE, startDate);
        encoder.setQueryParam(JewelfieQueryParams.END_DATE, endDate);
        encoder.setQueryParam(JewelfieQueryParams.SKIP, String.valueOf(skipCount));
        encoder.setQueryParam(JewelfieQueryParams.TAKE, String.valueOf(TAKE_COUNT));
        return encoder.build();
    }

    /**
     * Plain formatting with no query parameters. The same path template is used for PUT in
     * getUpdateSessionUrl.
     */
    public static String getSessionUrl(String salesSessionGuid){
        return String.format(JFNetworkLibAPIHelper.getBaseUrl() + GET_SALES_SESSION, salesSessionGuid);
    }

    public static String getSessionListUrl(int skipCount, String startDate, String endDate, String userGuid) {
        String sessionUrl = String.format(JFNetworkLibAPIHelper.getBaseUrl() + GET_SALES_SESSION_LIST, userGuid);
        JewelfieURIQueryStringEncoder encoder = new JewelfieURIQueryStringEncoder(sessionUrl);
        encoder.setQueryParam(JewelfieQueryParams.START_DATE, startDate);
        encoder.setQueryParam(JewelfieQueryParams.END_DATE, endDate);
        encoder.setQueryParam(JewelfieQueryParams.SKIP, String.valueOf(skipCount));
        // Take is Integer.MAX_VALUE (2147483647), so one request asks for every session after
        // skipCount rather than a page of TAKE_COUNT.
        encoder.setQueryParam(JewelfieQueryParams.TAKE, String.valueOf(Integer.MAX_VALUE));
        return encoder.build();
    }

    public static String getUserListUrl(int skipCount, String email, String phone, String name) {
        // String.format is called with no arguments because this path has no placeholder.
        String userUrl = String.format(JFNetworkLibAPIHelper.getBaseUrl() + USER_LIST_API);
        JewelfieURIQueryStringEncoder encoder = new JewelfieURIQueryStringEncoder(userUrl);
        // Filters are passed as given. Whether a null filter is dropped depends on setQueryParam.
        encoder.setQueryParam(JewelfieQueryParams.USER_EMAIL, email);
        encoder.setQueryParam(JewelfieQueryParams.USER_NAME, name);
        encoder.setQueryParam(JewelfieQueryParams.USER_MOBILE, phone);
        encoder.setQueryParam(JewelfieQueryParams.SKIP, String.valueOf(skipCount));
        encoder.setQueryParam(JewelfieQueryParams.TAKE, String.valueOf(TAKE_COUNT));
        return encoder.build();
    }

    private static String getRegistrationUrl(){
        return JFNetworkLibAPIHelper.getHTTPSBaseUrl() + REGISTER_USER_API;
    }

    private static String getFinaliseSessionUrl(String sessionGuid){
        // Goes through the encoder with no parameters added, so the URL passes through build()
        // like the paged URLs.
        return new JewelfieURIQueryStringEncoder(String.format(JFNetworkLibAPIHelper.getBaseUrl() + FINALISE_SESSION_API, sessionGuid))
                .build();
    }


    private static String getEndSessionUrl(String sessionGuid) {
        return new JewelfieURIQueryStringEncoder(String.format(JFNetworkLibAPIHelper.getBaseUrl() + END_SESSION_API, sessionGuid)).build();
    }


    private static String getStartSessionUrl(String customerGuid, String userGuid) {
        String sessionUrl = String.format(JFNetworkLibAPIHelper.getBaseUrl() + START_SESSION_API, userGuid);
        JewelfieURIQueryStringEncoder encoder = new JewelfieURIQueryStringEncoder(sessionUrl);
        // Note the split: userGuid fills the path while customerGuid is sent as the USER_ID query
        // parameter.
        encoder.setQueryParam(JewelfieQueryParams.USER_ID, customerGuid);
        return encoder.build();
    }

    private static String getAnonymousRegistrationUser(){
        return JFNetworkLibAPIHelper.getHTTPSBaseUrl() + REGISTER_ANONYMOUS_USER_API;
    }

    private static String getPostSessionReviewUrl(String sessionGuid){
        // Formatted directly, without passing through the encoder.
        return String.format(JFNetworkLibAPIHelper.getBaseUrl() + POST_SESSION_REVIEW_API, sessionGuid);
    }

    private static String getUpdateSessionUrl(String sessionGuid){
        return String.format(JFNetworkLibAPIHelper.getBaseUrl() + UPDATE_SESSION_DETAILS_API, sessionGuid);
    }
}
