/*
 * Builds URLs for user-related REST endpoints and starts asynchronous requests against them:
 * profile, picture groups and pictures, model looks, addresses, orders, purchases, reviews, the
 * offline user list and password change. Each public method asks a private URL helper for its
 * address. The helper appends a path template to the base URL and, in most cases, uses "me" when
 * no user id is given. The method then wraps the URL in a RestClient or FileUploadRestClient with
 * an HTTP method and an optional Gson JSON body. It hands that client to an ApiAsyncTask
 * (HttpsApiAsyncTask for password change) together with the class the response is parsed into, and
 * starts it at the caller's priority. The class holds no state; the only shared data are the
 * constant templates.
 */
package com.calravik.jewelfie.jfnetworklib.repositories;

import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.calravik.jewelfie.jfnetworklib.ApiAsyncTask;
import com.calravik.jewelfie.jfnetworklib.FileUploadRestClient;
import com.calravik.jewelfie.jfnetworklib.HttpsApiAsyncTask;
import com.calravik.jewelfie.jfnetworklib.ReqPriority;
import com.calravik.jewelfie.jfnetworklib.RestClient;
import com.calravik.jewelfie.jfnetworklib.apiresponsehandler.HttpsApiResponseListener;
import com.calravik.jewelfie.jfnetworklib.apiresponsehandler.IDataResponseListener;
import com.calravik.jewelfie.jfnetworklib.model.ChangesPassword;
import com.calravik.jewelfie.jfnetworklib.model.LoginAuthenticatedResponse;
import com.calravik.jewelfie.jfnetworklib.model.PagedListOfOrders;
import com.calravik.jewelfie.jfnetworklib.model.PagedListOfReviews;
import com.calravik.jewelfie.jfnetworklib.model.PagedListOfSalesSessionModel;
import com.calravik.jewelfie.jfnetworklib.model.PagedUsers;
import com.calravik.jewelfie.jfnetworklib.model.PictureAngle;
import com.calravik.jewelfie.jfnetworklib.model.PictureResolution;
import com.calravik.jewelfie.jfnetworklib.model.User;
import com.calravik.jewelfie.jfnetworklib.model.UserAddress;
import com.calravik.jewelfie.jfnetworklib.model.UserPictureGroup;
import com.calravik.jewelfie.jfnetworklib.model.UserPictureModel;
import com.calravik.jewelfie.jfnetworklib.model.UserUpdateRequest;
import com.calravik.jewelfie.jfnetworklib.util.HttpMethod;
import com.calravik.jewelfie.jfnetworklib.util.JFNetworkLibAPIHelper;
import com.calravik.jewelfie.jfnetworklib.util.JewelfieQueryParams;
import com.calravik.jewelfie.jfnetworklib.util.JewelfieURIQueryStringEncoder;

import java.io.ByteArrayInputStream;
import java.util.List;

public class UserRepository {

    /**
     * Path segment used in place of a user id when the caller passes null. getPurchasesUrl,
     * getReviewsUrl and the profile-by-id update put the id into the path as given, without this
     * fallback.
     */
    private static final String USER_ID = "me";
    /**
     * Fixed page size for order listings only. getUrlForOrdersDetails always sends it, whereas
     * getUserDataUrl sends the caller's take.
     */
    private static final int TAKE_COUNT = 10;
    /**
     * Templates whose %s slots are filled by String.format. Most are appended to the base URL
     * before formatting; the delete and set-default helpers format the template first and then
     * prefix the base URL.
     */
    private static final String USER_DETAILS_GET_API = "api/v1/users/%s";
    private static final String UPDATE_USER_PROFILE_API = "api/v1/users/me";
    private static final String UPDATE_USER_PROFILE_WITH_ID_API = "api/v1/users/%s";
    private static final String CHANGE_PASSWORD_API = "api/v1/users/me/changePassword";
    private static final String SAVE_USER_FEATURES = "api/v1/users/%s/pictures";
    private static final String SAVE_USER_ADRESS = "api/v1/users/%s/addresses";
    private static final String UPDATE_USER_ADRESS = "api/v1/users/%s/addresses";
    /**
     * The address title fills the query slot as already encoded text, because
     * deleteUserAddressGroup passes it through Uri.encode before formatting.
     */
    private static final String DELETE_USER_ADDRESSES_GROUP = "api/v1/users/%s/addresses?addressTitle=%s";
    private static final String ORDER_DETAILS_API = "api/v1/users/%s/orders";
    private static final String USER_DATA_API = "api/v1/users/offline";
    private static final String USER_PICTURES = "api/v1/users/%s/pictures";
    private static final String MODEL_LOOK_META_INFO = "api/v1/model/pictures?resolution=%s&groupName=%s";
    private static final String UPLOAD_USER_PICTURES = "api/v1/users/%s/pictures/upload";
    private static final String USER_PICTURES_GROUP = "api/v1/users/%s/pictureGroups";
    private static final String MODEL_LOOKS = "api/v1/model/pictureGroups";
    /**
     * Format arguments run user id, skip, take in that order. For example userId "me", skip 20,
     * take 10 gives ".../users/me/purchases?skip=20&take=10".
     */
    private static final String USER_PURCHASE = "api/v1/users/%s/purchases?skip=%d&take=%d";
    private static final String USER_REVIEWS = "api/v1/users/%s/reviews?skip=%d&take=%d";

    private static final String SET_USER_PICTURE_GROUP_AS_DEFAULT = "api/v1/users/%s/pictureGroups/%s";
    private static final String DELETE_USER_PICTURES_GROUP = "api/v1/users/%s/pictureGroups/%s";

    /**
     * Fetches the current user's profile: getUserDetailsUrl(null) resolves to the "me" path. The
     * request is flagged for response caching, and the body is parsed into a User.
     */
    public static ApiAsyncTask getUserDetails(IDataResponseListener apiHandlerListener, ReqPriority reqPriority) {

        RestClient restClient = new RestClient(getUserDetailsUrl(null), HttpMethod.GET);
        restClient.setmShouldCacheResponse(true);
        ApiAsyncTask apiAsyncTask = new ApiAsyncTask(apiHandlerListener, User.class);

        return apiAsyncTask.startRequestExecution(restClient, reqPriority);

    }

    /**
     * Same request as the two-argument overload but for a given user id. A null id still resolves
     * to "me" inside getUserDetailsUrl.
     */
    public static ApiAsyncTask getUserDetails(IDataResponseListener apiHandlerListener, ReqPriority reqPriority, String userId) {

        RestClient restClient = new RestClient(getUserDetailsUrl(userId), HttpMethod.GET);
        restClient.setmShouldCacheResponse(true);
        ApiAsyncTask apiAsyncTask = new ApiAsyncTask(apiHandlerListener, User.class);

        return apiAsyncTask.startRequestExecution(restClient, reqPriority);
    }

    /**
     * Same URL, caching flag and User parsing as the overload above; only the method name differs.
     */
    public static ApiAsyncTask getUserDetailsWithId(IDataResponseListener apiHandlerListener, ReqPriority reqPriority, String userId) {

        RestClient restClient = new RestClient(getUserDetailsUrl(userId), HttpMethod.GET);
        restClient.setmShouldCacheResponse(true);
        ApiAsyncTask apiAsyncTask = new ApiAsyncTask(apiHandlerListener, User.class);

        return apiAsyncTask.startRequestExecution(restClient, reqPriority);
    }

    /**
     * Lists picture groups for a user, or for "me" when userId is null. Unlike the profile
     * request, no caching flag is set, and the response is parsed as an array.
     */
    public static ApiAsyncTask<UserPictureGroup[]> getUserPictureGroups(String userId, ReqPriority reqPriority, IDataResponseListener<UserPictureGroup[]> apiHandlerListener) {

        RestClient restClient = new RestClient(getUserPictureGroupsURL(userId), HttpMethod.GET);
        ApiAsyncTask<UserPictureGroup[]> apiAsyncTask = new ApiAsyncTask<UserPictureGroup[]>(apiHandlerListener, UserPictureGroup[].class);

        return apiAsyncTask.startRequestExecution(restClient, reqPriority);
    }

    /**
     * Same request as the previous overload with the user id moved to the last parameter.
     */
    public static ApiAsyncTask<UserPictureGroup[]> getUserPictureGroups(ReqPriority reqPriority, IDataResponseListener<UserPictureGroup[]> apiHandlerListener, String userId) {

        RestClient restClient = new RestClient(getUserPictureGroupsURL(userId), HttpMethod.GET);
        ApiAsyncTask<UserPictureGroup[]> apiAsyncTask = new ApiAsyncTask<UserPictureGroup[]>(apiHandlerListener, UserPictureGroup[].class);

        return apiAsyncTask.startRequestExecution(restClient, reqPriority);
    }

    /**
     * Pages through the offline user list, with skip and take passed straight into the query.
     * Package-private, so it is reachable only from this package.
     */
    static ApiAsyncTask getAllUserData(IDataResponseListener<PagedUsers> apiHandlerListener,ReqPriority reqPriority,int skip,int take,String modifiedSince) {

        String url = getUserDataUrl(skip,take);
        // TextUtils.isEmpty treats both null and "" as absent, so either skips the filter. The
        // filter is added after build() and is not run through the encoder. It joins with "&"
        // because the built URL already carries the skip and take query parameters.
        if (!TextUtils.isEmpty(modifiedSince)){
            String urlWithModifiedSince = String.format("&modifiedSince=%s",modifiedSince);
            url = url + urlWithModifiedSince;
        }
        RestClient restClient = new RestClient(url, HttpMethod.GET);
        // Cached like the profile requests, so the same skip, take and filter combination can be
        // served from the cache layer.
        restClient.setmShouldCacheResponse(true);
        ApiAsyncTask apiAsyncTask = new ApiAsyncTask(apiHandlerListener, PagedUsers.class);

        return apiAsyncTask.startRequestExecution(restClient, reqPriority);
    }

    /**
     * Requests pictures of one group for a user; resolution is always Large, whatever the caller
     * needs. The group name goes through the encoder as a query parameter rather than into the
     * path.
     */
    public static ApiAsyncTask<UserPictureModel[]> getUserPictures(String groupName, IDataResponseListener apiHandlerListener, ReqPriority reqPriority, String userId) {

        JewelfieURIQueryStringEncoder queryStringEncoder = new JewelfieURIQueryStringEncoder(getUserPicturesUrl(userId));
        queryStringEncoder.setQueryParam(JewelfieQueryParams.RESOLUTION, PictureResolution.Large.toString());
        queryStringEncoder.setQueryParam(JewelfieQueryParams.GROUP_NAME, groupName);

        RestClient restClient = new RestClient(queryStringEncoder.build(), HttpMethod.GET);

        ApiAsyncTask<UserPictureModel[]> apiAsyncTask = new ApiAsyncTask<UserPictureModel[]>(apiHandlerListener, UserPictureModel[].class);

        return apiAsyncTask.startRequestExecution(restClient, reqPriority);
    }

    /**
     * Same request as the overload above with userId first; a null userId again falls back to
     * "me".
     */
    public static ApiAsyncTask<UserPictureModel[]> getUserPictures(
            String userId, String groupName, IDataResponseListener apiHandlerListener,
            ReqPriority reqPriority){

        JewelfieURIQueryStringEncoder queryStringEncoder = new JewelfieURIQueryStringEncoder(getUserPicturesUrl(userId));
        queryStringEncoder.setQueryParam(JewelfieQueryParams.RESOLUTION, PictureResolution.Large.toString());
        queryStringEncoder.setQueryParam(JewelfieQueryParams.GROUP_NAME, groupName);

        RestClient restClient = new RestClient(queryStringEncoder.build(), HttpMethod.GET);

        ApiAsyncTask<UserPictureModel[]> apiAsyncTask = new ApiAsyncTask<>(apiHandlerListener, UserPictureModel[].class);

        return apiAsyncTask.startRequestExecution(restClient, reqPriority);
    }

    // typeDef is currently not part of the request URL
    public static ApiAsyncTask<UserPictureModel[]> getModelLookMetaInfo(String typeDef, String groupName, IDataResponseListener apiHandlerListener, ReqPriority reqPriority) {

        // The encoder is seeded with the model picture template and then given resolution and
        // group name parameters, as for user pictures. The response is parsed as an array of
        // UserPictureModel.
        JewelfieURIQueryStringEncoder queryStringEncoder = new JewelfieURIQueryStringEncoder(getModelLookMetaInfoUrl(typeDef));
        queryStringEncoder.setQueryParam(JewelfieQueryParams.RESOLUTION, PictureResolution.Large.toString());
        queryStringEncoder.setQueryParam(JewelfieQueryParams.GROUP_NAME, groupName);

        RestClient restClient = new RestClient(queryStringEncoder.build(), HttpMethod.GET);

        ApiAsyncTask<UserPictureModel[]> apiAsyncTask = new ApiAsyncTask<>(apiHandlerListener, UserPictureModel[].class);

        return apiAsyncTask.startRequestExecution(restClient, reqPriority);
    }

    /**
     * MODEL_LOOKS has no %s slot, so String.format ignores the id argument. Every userId,
     * including null, yields the same model picture-group URL.
     */
    public static ApiAsyncTask<UserPictureGroup[]> getModelLooks(String userId, ReqPriority reqPriority, IDataResponseListener<UserPictureGroup[]> apiHandlerListener) {

        RestClient restClient = new RestClient(getModelLooksUrl(userId), HttpMethod.GET);
        ApiAsyncTask<UserPictureGroup[]> apiAsyncTask = new ApiAsyncTask<UserPictureGroup[]>(apiHandlerListener, UserPictureGroup[].class);

        return apiAsyncTask.startRequestExecution(restClient, reqPriority);
    }

    /**
     * Note the take-then-skip parameter order here. getPurchasesUrl reorders them into the
     * skip-then-take order the template expects.
     */
    public static ApiAsyncTask<PagedListOfSalesSessionModel> getPurchases(String userId, int take, int skip, ReqPriority reqPriority, IDataResponseListener<PagedListOfSalesSessionModel> apiHandlerListener) {

        RestClient restClient = new RestClient(getPurchasesUrl(take, skip, userId), HttpMethod.GET);
        ApiAsyncTask<PagedListOfSalesSessionModel> apiAsyncTask = new ApiAsyncTask<PagedListOfSalesSessionModel>(apiHandlerListener, PagedListOfSalesSessionModel.class);

        return apiAsyncTask.startRequestExecution(restClient, reqPriority);
    }

    /**
     * Reviews use the same take/skip order and template layout as purchases, parsed into a paged
     * review list.
     */
    public static ApiAsyncTask<PagedListOfReviews> getReviews(String userId, int take, int skip, ReqPriority reqPriority, IDataResponseListener<PagedListOfReviews> apiHandlerListener) {

        RestClient restClient = new RestClient(getReviewsUrl(take, skip, userId), HttpMethod.GET);
        ApiAsyncTask<PagedListOfReviews> apiAsyncTask = new ApiAsyncTask<PagedListOfReviews>(apiHandlerListener, PagedListOfReviews.class);

        return apiAsyncTask.startRequestExecution(restClient, reqPriority);
    }

    /**
     * A non-null userId is used directly. A null one delegates to the two-argument overload, which
     * passes null on so that getUrlForOrdersDetails substitutes "me". Both paths cache the
     * response and parse a PagedListOfOrders.
     */
    public static ApiAsyncTask getOrderDetails(int skip, ReqPriority reqPriority, IDataResponseListener responseHandlerListener, String userId) {
        if(userId != null){
            RestClient restClient = new RestClient(getUrlForOrdersDetails(skip, userId), HttpMethod.GET);
            restClient.setmShouldCacheResponse(true);
            ApiAsyncTask apiAsyncTask = new ApiAsyncTask(responseHandlerListener, PagedListOfOrders.class);

            return apiAsyncTask.startRequestExecution(restClient, reqPriority);
        }else{
            return getOrderDetails(skip, reqPriority, responseHandlerListener);
        }
    }

    /**
     * Current user's orders: the helper maps the null id to "me". Page size is always TAKE_COUNT,
     * so skip moves in steps the caller chooses, for example skip 10 for the second page of 10.
     */
    public static ApiAsyncTask getOrderDetails(int skip, ReqPriority reqPriority, IDataResponseListener responseHandlerListener) {

        RestClient restClient = new RestClient(getUrlForOrdersDetails(skip,null), HttpMethod.GET);
        restClient.setmShouldCacheResponse(true);
        ApiAsyncTask apiAsyncTask = new ApiAsyncTask(responseHandlerListener, PagedListOfOrders.class);

        return apiAsyncTask.startRequestExecution(restClient, reqPriority);
    }

    /**
     * Replaces the user's picture models with a PUT whose body is the Gson JSON array of the list.
     * The reply is read as a plain String rather than a model, and the URL uses the HTTPS base.
     */
    public static ApiAsyncTask saveUserFeature(String userId, IDataResponseListener responseHandlerListener, ReqPriority reqPriority, List<UserPictureModel> userPictureModels) {

        RestClient restClient = new RestClient(getSaveUserFeatureUrl(userId), HttpMethod.PUT);
        String requestPath = new Gson().toJson(userPictureModels);
        restClient.setBody(requestPath);
        ApiAsyncTask apiAsyncTask = new ApiAsyncTask(responseHandlerListener, String.class);

        return apiAsyncTask.startRequestExecution(restClient, reqPriority);
    }

    /**
     * Identical to the previous overload; only the parameter order differs.
     */
    public static ApiAsyncTask saveUserFeature(IDataResponseListener responseHandlerListener, ReqPriority reqPriority, List<UserPictureModel> userPictureModels, String userId) {

        RestClient restClient = new RestClient(getSaveUserFeatureUrl(userId), HttpMethod.PUT);
        String requestPath = new Gson().toJson(userPictureModels);
        restClient.setBody(requestPath);
        ApiAsyncTask apiAsyncTask = new ApiAsyncTask(responseHandlerListener, String.class);

        return apiAsyncTask.startRequestExecution(restClient, reqPriority);
    }

    /**
     * Creates an address with a POST of the Gson-serialised UserAddress to the HTTPS addresses
     * path. The server's reply is parsed back into a UserAddress.
     */
    public static ApiAsyncTask saveUserAddress(UserAddress userAddress, String userId, IDataResponseListener responseHandler, ReqPriority reqPriority) {

        RestClient restClient = new RestClient(getSaveUserAddressUrl(userId), HttpMethod.POST);
        String requestPath = new Gson().toJson(userAddress);
        restClient.setBody(requestPath);
        ApiAsyncTask apiAsyncTask = new ApiAsyncTask(responseHandler, UserAddress.class);

        return apiAsyncTask.startRequestExecution(restClient, reqPriority);
    }

    /**
     * Sends a UserUpdateRequest, not a UserAddress, as the PUT body to the same addresses path,
     * and parses the reply as a UserAddress.
     */
    public static ApiAsyncTask updateUserAddress(UserUpdateRequest updateRequest, String userId,IDataResponseListener responseHandler, ReqPriority reqPriority) {

        RestClient restClient = new RestClient(getUpdateUserAddressUrl(userId), HttpMethod.PUT);
        String requestPath = new Gson().toJson(updateRequest);
        restClient.setBody(requestPath);
        ApiAsyncTask apiAsyncTask = new ApiAsyncTask(responseHandler, UserAddress.class);

        return apiAsyncTask.startRequestExecution(restClient, reqPriority);
    }

    /**
     * Uri.encode escapes the title before it enters the query string, so "Home Office" becomes
     * "Home%20Office". Spaces, ampersands and similar characters therefore cannot break the URL.
     */
    public static ApiAsyncTask<String> deleteUserAddressGroup(String addressTitle, String userId, ReqPriority reqPriority, IDataResponseListener responseHandler) {

        RestClient restClient = new RestClient(getDeleteUserAddressURL(Uri.encode(addressTitle), userId), HttpMethod.DELETE);

        ApiAsyncTask<String> apiAsyncTask = new ApiAsyncTask(responseHandler, String.class);

        return apiAsyncTask.startRequestExecution(restClient, reqPriority);
    }

    /**
     * The only call that uses the HTTPS-specific task and listener types. It always targets the
     * "me" path, posts the model as JSON, and parses a LoginAuthenticatedResponse.
     */
    public static ApiAsyncTask changePassword(HttpsApiResponseListener apiHandlerListener, ReqPriority reqPriority, ChangesPassword model) {

        RestClient restClient = new RestClient(getUrlToChangePassword(), HttpMethod.POST);

        restClient.setBody(new Gson().toJson(model));

        HttpsApiAsyncTask apiAsyncTask = new HttpsApiAsyncTask(apiHandlerListener, LoginAuthenticatedResponse.class);

        return apiAsyncTask.startRequestExecution(restClient, reqPriority);
    }

    /**
     * Updates the current user only, since getUrlToUpdateUser has no id slot. The updated User is
     * parsed from the reply.
     */
    public static ApiAsyncTask updateUserProfile(IDataResponseListener apiHandlerListener, ReqPriority reqPriority,
                                                 UserUpdateRequest userUpdateRequest) {

        RestClient restClient = new RestClient(getUrlToUpdateUser(), HttpMethod.PUT);

        restClient.setBody(new Gson().toJson(userUpdateRequest));

        ApiAsyncTask apiAsyncTask = new ApiAsyncTask(apiHandlerListener, User.class);

        return apiAsyncTask.startRequestExecution(restClient, reqPriority);
    }

    public static ApiAsyncTask updateUserProfileWithUserId(IDataResponseListener apiHandlerListener, ReqPriority reqPriority,
                                                 UserUpdateRequest userUpdateRequest, String userId) {

        // Base URL and template are joined and formatted in one step. The id goes into the path
        // exactly as passed.
        RestClient restClient = new RestClient(String.format(JFNetworkLibAPIHelper.getBaseUrl() + UPDATE_USER_PROFILE_WITH_ID_API, userId), HttpMethod.PUT);

        restClient.setBody(new Gson().toJson(userUpdateRequest));

        ApiAsyncTask apiAsyncTask = new ApiAsyncTask(apiHandlerListener, User.class);

        return apiAsyncTask.startRequestExecution(restClient, reqPriority);
    }


    /**
     * Streams raw picture bytes through FileUploadRestClient instead of a JSON body. Group name,
     * angle and resolution travel as query parameters, and the reply is a single UserPictureModel.
     */
    public static ApiAsyncTask uploadUserPicture(String userId, String groupName, IDataResponseListener<UserPictureModel> apiHandlerListener, ReqPriority reqPriority, ByteArrayInputStream content, PictureAngle angle, PictureResolution resolution) {

        FileUploadRestClient restClient = new FileUploadRestClient(getUploadPictureUrl(groupName, angle, resolution, userId), HttpMethod.POST);
        restClient.setBody(content);

        ApiAsyncTask<UserPictureModel> apiAsyncTask = new ApiAsyncTask<>(apiHandlerListener, UserPictureModel.class);

        return apiAsyncTask.startRequestExecution(restClient, reqPriority);
    }

    /**
     * Same upload as the overload above with userId moved to the last parameter.
     */
    public static ApiAsyncTask
    uploadUserPicture(String groupName, IDataResponseListener<UserPictureModel> apiHandlerListener, ReqPriority reqPriority, ByteArrayInputStream content, PictureAngle angle, PictureResolution resolution, String userId) {

        FileUploadRestClient restClient = new FileUploadRestClient(getUploadPictureUrl(groupName, angle, resolution, userId), HttpMethod.POST);
        restClient.setBody(content);

        ApiAsyncTask<UserPictureModel> apiAsyncTask = new ApiAsyncTask<>(apiHandlerListener, UserPictureModel.class);

        return apiAsyncTask.startRequestExecution(restClient, reqPriority);
    }

    /**
     * The group's name, URL-encoded, forms the last path segment, and the whole group is also sent
     * as the JSON body. userPictureGroup must be non-null, because getName() is called before
     * anything else.
     */
    public static ApiAsyncTask setUserPictureGroupAsDefault(UserPictureGroup userPictureGroup, ReqPriority reqPriority, IDataResponseListener responseHandlerListener, String userId) {

        RestClient restClient = new RestClient(getSaveLookAsDefaultURL(Uri.encode(userPictureGroup.getName()), userId), HttpMethod.PUT);
        String requestPath = new Gson().toJson(userPictureGroup);
        restClient.setBody(requestPath);
        ApiAsyncTask apiAsyncTask = new ApiAsyncTask(responseHandlerListener, String.class);

        return apiAsyncTask.startRequestExecution(restClient, reqPriority);
    }

    /**
     * Same request as the previous overload with userId first.
     */
    public static ApiAsyncTask setUserPictureGroupAsDefault(String userId, UserPictureGroup userPictureGroup, ReqPriority reqPriority, IDataResponseListener responseHandlerListener) {

        RestClient restClient = new RestClient(getSaveLookAsDefaultURL(Uri.encode(userPictureGroup.getName()), userId), HttpMethod.PUT);
        String requestPath = new Gson().toJson(userPictureGroup);
        restClient.setBody(requestPath);
        ApiAsyncTask apiAsyncTask = new ApiAsyncTask(responseHandlerListener, String.class);

        return apiAsyncTask.startRequestExecution(restClient, reqPriority);
    }


    /**
     * Deletes a picture group named in the path. Encoding the name keeps slashes or spaces in it
     * from changing the path structure.
     */
    public static ApiAsyncTask<String> deleteUserPictureGroup(String groupName, ReqPriority reqPriority, IDataResponseListener responseHandlerListener, String userId) {

        RestClient restClient = new RestClient(getDeleteUserPictureGroupURL(Uri.encode(groupName), userId), HttpMethod.DELETE);

        ApiAsyncTask<String> apiAsyncTask = new ApiAsyncTask(responseHandlerListener, String.class);

        return apiAsyncTask.startRequestExecution(restClient, reqPriority);
    }

    /**
     * Same delete as above with userId first.
     */
    public static ApiAsyncTask<String> deleteUserPictureGroup(String userId, String groupName, ReqPriority reqPriority, IDataResponseListener responseHandlerListener) {

        RestClient restClient = new RestClient(getDeleteUserPictureGroupURL(Uri.encode(groupName), userId), HttpMethod.DELETE);

        ApiAsyncTask<String> apiAsyncTask = new ApiAsyncTask(responseHandlerListener, String.class);

        return apiAsyncTask.startRequestExecution(restClient, reqPriority);
    }

    /**
     * Public so callers can obtain the upload address directly. angle and resolution must be
     * non-null, since toString() is called on both.
     */
    public static String getUploadPictureUrl(String groupName, PictureAngle angle, PictureResolution resolution, String userId) {

        // Id fallback to "me" happens before the encoder sees the URL. Resolution, angle and group
        // name are then added as query parameters.
        JewelfieURIQueryStringEncoder queryStringEncoder = new JewelfieURIQueryStringEncoder(String.format(JFNetworkLibAPIHelper.getBaseUrl() + UPLOAD_USER_PICTURES, (userId == null) ? USER_ID : userId));

        queryStringEncoder.setQueryParam(JewelfieQueryParams.RESOLUTION, resolution.toString());
        queryStringEncoder.setQueryParam(JewelfieQueryParams.PICTUREANGLE, angle.toString());
        queryStringEncoder.setQueryParam(JewelfieQueryParams.GROUP_NAME, groupName);

        return queryStringEncoder.build();
    }

    /**
     * No query parameters are set, so build() returns the formatted path on its own. The encoder
     * is used only for consistency with the other builders.
     */
    private static String getUserDetailsUrl(String Id) {

        JewelfieURIQueryStringEncoder queryStringEncoder = new JewelfieURIQueryStringEncoder(String.format(JFNetworkLibAPIHelper.getBaseUrl() + USER_DETAILS_GET_API, (Id == null) ? USER_ID : Id));

        return queryStringEncoder.build();
    }

    private static String getUserPicturesUrl(String Id) {

        JewelfieURIQueryStringEncoder queryStringEncoder = new JewelfieURIQueryStringEncoder(String.format(JFNetworkLibAPIHelper.getBaseUrl() + USER_PICTURES, (Id == null) ? USER_ID : Id));

        return queryStringEncoder.build();
    }

    private static String getModelLookMetaInfoUrl(String typeDef) {

        JewelfieURIQueryStringEncoder queryStringEncoder = new JewelfieURIQueryStringEncoder(JFNetworkLibAPIHelper.getBaseUrl() + MODEL_LOOK_META_INFO);

        return queryStringEncoder.build();
    }

    /**
     * Returned without the encoder, as a plain formatted string.
     */
    private static String getUserPictureGroupsURL(String Id) {

        return String.format(JFNetworkLibAPIHelper.getBaseUrl() + USER_PICTURES_GROUP, (Id == null) ? USER_ID : Id);
    }

    private static String getModelLooksUrl(String Id) {

        return String.format(JFNetworkLibAPIHelper.getBaseUrl() + MODEL_LOOKS, (Id == null) ? USER_ID : Id);
    }

    /**
     * Reorders the incoming take and skip into the template's skip-then-take slots. For example
     * take 10, skip 0, userId "42" gives ".../users/42/purchases?skip=0&take=10".
     */
    private static String getPurchasesUrl(int take, int skip, String userId) {

        return String.format(JFNetworkLibAPIHelper.getBaseUrl() + USER_PURCHASE, userId, skip, take);
    }

    private static String getReviewsUrl(int take, int skip, String userId) {

        return String.format(JFNetworkLibAPIHelper.getBaseUrl() + USER_REVIEWS, userId, skip, take);
    }

    /**
     * Shared by both getOrderDetails overloads; a null id becomes "me" here. For example skip 20
     * yields skip=20 with take fixed at TAKE_COUNT (10), i.e. items 21 to 30.
     */
    private static String getUrlForOrdersDetails(int skip, String userId) {

        if(userId == null){
            userId = USER_ID;
        }

        JewelfieURIQueryStringEncoder queryStringEncoder = new JewelfieURIQueryStringEncoder(String.format(JFNetworkLibAPIHelper.getBaseUrl() + ORDER_DETAILS_API, userId));

        queryStringEncoder.setQueryParam(JewelfieQueryParams.SKIP, String.valueOf(skip));
        queryStringEncoder.setQueryParam(JewelfieQueryParams.TAKE, String.valueOf(TAKE_COUNT));

        return queryStringEncoder.build();
    }

    /**
     * The template has no format specifiers, so String.format returns the joined string unchanged.
     */
    private static String getUrlToUpdateUser() {

        return String.format(JFNetworkLibAPIHelper.getBaseUrl() + UPDATE_USER_PROFILE_API);
    }

    /**
     * Public and built on the HTTPS base URL, unlike the plain profile-update URL.
     */
    public static String getUrlToChangePassword() {

        return String.format(JFNetworkLibAPIHelper.getHTTPSBaseUrl() + CHANGE_PASSWORD_API);

    }

    /**
     * Picture saving, address saving and address update all build their URLs on the HTTPS base.
     */
    private static String getSaveUserFeatureUrl(String userId) {

        return String.format(JFNetworkLibAPIHelper.getHTTPSBaseUrl() + SAVE_USER_FEATURES, (userId == null) ? USER_ID : userId);
    }

    private static String getSaveUserAddressUrl(String userId) {

        return String.format(JFNetworkLibAPIHelper.getHTTPSBaseUrl() + SAVE_USER_ADRESS, (userId == null) ? USER_ID : userId);
    }

    private static String getUpdateUserAddressUrl(String userId) {

        return String.format(JFNetworkLibAPIHelper.getHTTPSBaseUrl() + UPDATE_USER_ADRESS, (userId == null) ? USER_ID : userId);
    }

    /**
     * The group name arrives already Uri-encoded from the callers. Only the template is formatted,
     * and the base URL is prefixed afterwards.
     */
    private static String getDeleteUserPictureGroupURL(String groupName, String userId) {

        return JFNetworkLibAPIHelper.getBaseUrl() + String.format(DELETE_USER_PICTURES_GROUP, (userId == null) ? USER_ID : userId, groupName);
    }

    private static String getDeleteUserAddressURL(String addressTitle, String userId) {

        return JFNetworkLibAPIHelper.getBaseUrl() + String.format(DELETE_USER_ADDRESSES_GROUP, (userId == null) ? USER_ID : userId,addressTitle);
    }

    /**
     * Same path shape as the delete URL. The HTTP method chosen by the caller (PUT here versus
     * DELETE) is what separates the two operations.
     */
    private static String getSaveLookAsDefaultURL(String groupName, String userId) {

        return JFNetworkLibAPIHelper.getBaseUrl() + String.format(SET_USER_PICTURE_GROUP_AS_DEFAULT, (userId == null) ? USER_ID : userId, groupName);
    }

    /**
     * Skip and take are added as query parameters. getAllUserData then appends the optional
     * modifiedSince filter to the built result.
     */
    private static String getUserDataUrl(int skip, int take) {

        JewelfieURIQueryStringEncoder queryStringEncoder = new JewelfieURIQueryStringEncoder(String.format(JFNetworkLibAPIHelper.getBaseUrl() + USER_DATA_API));

        queryStringEncoder.setQueryParam(JewelfieQueryParams.SKIP, String.valueOf(skip));
        queryStringEncoder.setQueryParam(JewelfieQueryParams.TAKE, String.valueOf(take));

        return queryStringEncoder.build();
    }
}
