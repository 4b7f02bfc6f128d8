/*
 * Starts requests against the user-tag endpoints: create a tag, upload a tag picture, list a
 * user's tags page by page, fetch one tag and delete one. Each method fills a path template with a
 * user or tag id and puts it after the base URL from JFNetworkLibAPIHelper.getBaseUrl(). It then
 * adds query parameters through JewelfieURIQueryStringEncoder, wraps the built URL in a RestClient
 * (or a FileUploadRestClient for the picture stream) and passes it with the priority to a new
 * ApiAsyncTask. That task is typed to the model the listener expects. The class holds only
 * constants, so calls need no order and share no state.
 */
package com.calravik.jewelfie.jfnetworklib.repositories;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.calravik.jewelfie.jfnetworklib.ApiAsyncTask;
import com.calravik.jewelfie.jfnetworklib.FileUploadRestClient;
import com.calravik.jewelfie.jfnetworklib.ReqPriority;
import com.calravik.jewelfie.jfnetworklib.RestClient;
import com.calravik.jewelfie.jfnetworklib.apiresponsehandler.IDataResponseListener;
import com.calravik.jewelfie.jfnetworklib.model.CatalogItem;
import com.calravik.jewelfie.jfnetworklib.model.PagedUserTagModel;
import com.calravik.jewelfie.jfnetworklib.model.PictureAngle;
import com.calravik.jewelfie.jfnetworklib.model.PictureResolution;
import com.calravik.jewelfie.jfnetworklib.model.UserTagModel;
import com.calravik.jewelfie.jfnetworklib.model.UserTagPictureModel;
import com.calravik.jewelfie.jfnetworklib.util.HttpMethod;
import com.calravik.jewelfie.jfnetworklib.util.JFNetworkLibAPIHelper;
import com.calravik.jewelfie.jfnetworklib.util.JewelfieQueryParams;
import com.calravik.jewelfie.jfnetworklib.util.JewelfieURIQueryStringEncoder;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

public class UserTagsRepository {

    /**
     * Path shared by createTag (POST) and getAllUserTags (GET); the %s is the user id, or "me"
     * when the caller passes null.
     */
    private static final String tagsURL = "api/v1/users/%s/tags";
    private static final String uploadTagsURL = "api/v1/tags/%s/picture/upload";
    /**
     * Path shared by getUserTag (GET) and deleteUserTag (DELETE); the two requests differ only in
     * HTTP method.
     */
    private static final String getTagsURL = "api/v1/tags/%s";

    /**
     * Page size sent as the take parameter on every list request; kept as a String because
     * setQueryParam takes String values.
     */
    private static final String TAKE_COUNT = "10";

    public static ApiAsyncTask createTag(String userId, IDataResponseListener<UserTagModel> iDataResponseListener, ReqPriority priority, PictureResolution pictureResolution, String tagname, String sessionId, ArrayList<CatalogItem> tagItems ) {
        ApiAsyncTask task;
        // The id is put into the path by String.format and is not URI-encoded; only the query
        // parameters go through Uri.encode.
        String URL = String.format(tagsURL, userId == null ? "me" : userId);
        JewelfieURIQueryStringEncoder jewelfieURIQueryStringEncoder = new JewelfieURIQueryStringEncoder(JFNetworkLibAPIHelper.getBaseUrl() + URL);
        // TextUtils.isEmpty treats both null and "" as absent, so no sessionId parameter is sent
        // for either.
        if (!TextUtils.isEmpty(sessionId)) {
            jewelfieURIQueryStringEncoder.setQueryParam(JewelfieQueryParams.SESSION_ID, sessionId);
        }
        // pictureResolution must not be null: calling toString() on it throws before any request
        // is built.
        jewelfieURIQueryStringEncoder.setQueryParam(JewelfieQueryParams.RESOLUTION, pictureResolution.toString());
        RestClient restClient = new RestClient(jewelfieURIQueryStringEncoder.build(), HttpMethod.POST);
        // The JSON body holds the tag name, an empty picture list and the given catalog items; see
        // getBodyforCreateTag.
        String body = getBodyforCreateTag(tagname,tagItems);

        restClient.setBody(body);
        task = new ApiAsyncTask<>(iDataResponseListener, UserTagModel.class);
        // Returns whatever startRequestExecution returns, not the task variable itself, which
        // differs from WishlistRepository.
        return task.startRequestExecution(restClient,priority);
    }

    public static ApiAsyncTask uploadTag(IDataResponseListener<UserTagPictureModel> iDataResponseListener, ReqPriority priority, ByteArrayInputStream byteArrayInputStream, PictureAngle pictureAngle, String tagId, PictureResolution pictureResolution) {
        ApiAsyncTask task;
        // A null tagId becomes the text "null" in the path, because String.format prints null that
        // way.
        String URL = String.format(uploadTagsURL, tagId);
        JewelfieURIQueryStringEncoder jewelfieURIQueryStringEncoder = new JewelfieURIQueryStringEncoder(JFNetworkLibAPIHelper.getBaseUrl() + URL);
        jewelfieURIQueryStringEncoder.setQueryParam(JewelfieQueryParams.RESOLUTION, pictureResolution.toString());
        // Both resolution and angle come from toString() on the enums, so neither argument may be
        // null.
        jewelfieURIQueryStringEncoder.setQueryParam(JewelfieQueryParams.PICTUREANGLE, pictureAngle.toString());
        // FileUploadRestClient takes the picture as a ByteArrayInputStream body rather than a JSON
        // string.
        FileUploadRestClient restClient = new FileUploadRestClient(jewelfieURIQueryStringEncoder.build(), HttpMethod.POST);
        restClient.setBody(byteArrayInputStream);
        task = new ApiAsyncTask<>(iDataResponseListener, UserTagPictureModel.class);
        return task.startRequestExecution(restClient,priority);
    }

    public static ApiAsyncTask getAllUserTags(String userId, IDataResponseListener<PagedUserTagModel> iDataResponseListener, ReqPriority priority, PictureResolution pictureResolution, int skipCount) {
        ApiAsyncTask task;
        String URL = String.format(tagsURL, userId == null ? "me" : userId);
        JewelfieURIQueryStringEncoder jewelfieURIQueryStringEncoder = new JewelfieURIQueryStringEncoder(JFNetworkLibAPIHelper.getBaseUrl() + URL);
        jewelfieURIQueryStringEncoder.setQueryParam(JewelfieQueryParams.RESOLUTION, pictureResolution.toString());
        // skipCount is the number of tags already loaded; for example skipCount 20 gives
        // skip=20&take=10, which asks for the third page of ten.
        jewelfieURIQueryStringEncoder.setQueryParam(JewelfieQueryParams.SKIP, String.valueOf(skipCount));
        jewelfieURIQueryStringEncoder.setQueryParam(JewelfieQueryParams.TAKE, TAKE_COUNT);
        RestClient restClient = new RestClient(jewelfieURIQueryStringEncoder.build(), HttpMethod.GET);
        task = new ApiAsyncTask<>(iDataResponseListener, PagedUserTagModel.class);
        return task.startRequestExecution(restClient,priority);
    }

    public static ApiAsyncTask getUserTag(IDataResponseListener<UserTagModel> iDataResponseListener, ReqPriority priority,  String tagId, PictureResolution pictureResolution) {
        ApiAsyncTask task;
        String URL = String.format(getTagsURL, tagId);
        JewelfieURIQueryStringEncoder jewelfieURIQueryStringEncoder = new JewelfieURIQueryStringEncoder(JFNetworkLibAPIHelper.getBaseUrl() + URL);
        jewelfieURIQueryStringEncoder.setQueryParam(JewelfieQueryParams.RESOLUTION, pictureResolution.toString());
        RestClient restClient = new RestClient(jewelfieURIQueryStringEncoder.build(), HttpMethod.GET);
        task = new ApiAsyncTask<>(iDataResponseListener, UserTagModel.class);
        return task.startRequestExecution(restClient,priority);
    }

    public static ApiAsyncTask deleteUserTag(String tagId, IDataResponseListener<String> iDataResponseListener, ReqPriority priority) {
        ApiAsyncTask task;
        String URL = String.format(getTagsURL, tagId);
        JewelfieURIQueryStringEncoder jewelfieURIQueryStringEncoder = new JewelfieURIQueryStringEncoder(JFNetworkLibAPIHelper.getBaseUrl() + URL);
        RestClient restClient = new RestClient(jewelfieURIQueryStringEncoder.build(), HttpMethod.DELETE);
        // The listener is typed to String, so the response is delivered as a String rather than
        // parsed into a model.
        task = new ApiAsyncTask<>(iDataResponseListener,String.class);
        return task.startRequestExecution(restClient,priority);
    }

    /**
     * Serialises a new UserTagModel with Gson to make the createTag body.
     */
    private static String getBodyforCreateTag(String mTagName, ArrayList<CatalogItem> catalogItems) {
        Gson gson = new Gson();
        UserTagModel userTagModel = new UserTagModel();
        userTagModel.setmTagName(mTagName);
        // An empty list, not null, so the pictures field still shows in the JSON; Gson leaves out
        // null fields by default, which also happens to a null catalogItems.
        userTagModel.setmTagPictures(new ArrayList<>());
        userTagModel.setmCatalogItems(catalogItems);
        return gson.toJson(userTagModel);
    }
}
