/*
 * Builds REST URLs for catalog item endpoints and starts asynchronous requests for them. The
 * endpoints cover item detail, variants, reviews, related items, pictures, the pincode delivery
 * check, the offline catalog listing and deleted items. Each static request method calls a private
 * builder that prefixes a path constant with JFNetworkLibAPIHelper.getBaseUrl(). Most builders add
 * query parameters through JewelfieURIQueryStringEncoder. The method then wraps the URL in a
 * RestClient with its HTTP method; POST calls also get a Gson-serialized body. It creates an
 * ApiAsyncTask with the listener and the expected response class, starts it with the caller's
 * priority and returns the task. The class keeps no state beyond static constants.
 */
package com.calravik.jewelfie.jfnetworklib.repositories;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.calravik.jewelfie.jfnetworklib.ApiAsyncTask;
import com.calravik.jewelfie.jfnetworklib.ReqPriority;
import com.calravik.jewelfie.jfnetworklib.RestClient;
import com.calravik.jewelfie.jfnetworklib.apiresponsehandler.IDataResponseListener;
import com.calravik.jewelfie.jfnetworklib.model.CatalogItem;
import com.calravik.jewelfie.jfnetworklib.model.CatalogItemPagedList;
import com.calravik.jewelfie.jfnetworklib.model.CatalogItemPictureModel;
import com.calravik.jewelfie.jfnetworklib.model.DeletedCatalogItem;
import com.calravik.jewelfie.jfnetworklib.model.PagedCatalogItems;
import com.calravik.jewelfie.jfnetworklib.model.PagedProductReviews;
import com.calravik.jewelfie.jfnetworklib.model.ProductReview;
import com.calravik.jewelfie.jfnetworklib.model.ProductUrl;
import com.calravik.jewelfie.jfnetworklib.model.VariantOption;
import com.calravik.jewelfie.jfnetworklib.util.HttpMethod;
import com.calravik.jewelfie.jfnetworklib.util.JFNetworkLibAPIHelper;
import com.calravik.jewelfie.jfnetworklib.util.JewelfieQueryParams;
import com.calravik.jewelfie.jfnetworklib.util.JewelfieURIQueryStringEncoder;

import java.util.ArrayList;

public class ItemDetailRepository {
    /**
     * Path templates whose %s is filled by String.format after the base URL is prepended, e.g. id
     * 42 gives base + api/v1/items/42; the templates with no %s are used as they are.
     */
    private static final String ITEM_DETAIL_API_URL_FMT = "api/v1/items/%s";
    private static final String ITEM_VARIANT_API_URL = "api/v1/items/%s/variant";
    private static final String PRODUCT_REVIEWS_API_URL = "api/v1/items/%s/reviews";
    private static final String RELATED_ITEMS_API_URL = "api/v1/items/%s/relatedItems";
    private static final String PRODUCT_PINCODE_VALIDATION_API_URL = "api/v1/logistics/checkPincodeDelivery";
    /**
     * Holds the same path as GET_CATALOG_ITEMS_OFFLINE, so both getCatalogItemsUrl overloads reach
     * one endpoint and differ only in the query parameters they send.
     */
    private static final String GET_CATALOG_ITEMS_API = "api/v1/items/offline";

    private static final String GET_CATALOG_ITEMS_OFFLINE = "api/v1/items/offline";
    private static final String PRODUCT_REVIEW_POST_API_URL = "api/v1/items/%s/reviews";
    public static final String RESPONSE_SUCCESS_UPDATE_BUY_CART_TO_QUANTITY = "Quantity updated successfully.";
    /**
     * Takes two arguments in order, the user id into the path and then the item id into the itemId
     * query, which is written literally here rather than added by the encoder.
     */
    private static final String PRODUCT_REVIEW_FOR_SESSION_USER = "api/v1/users/%s/reviews?itemId=%s";
    private static final String REMOVE_CATALOG_ITEM_API = "api/v1/items/deleted";
    private static final String ITEM_PICTURE_URL = "api/v1/items/%s/pictures";
    private static final String ITEMS_DETAILS_BY_URL = "api/v1/items/getItemByUrl";



    /**
     * Page size sent as take by the reviews and related-items builders; the catalog listing calls
     * send their own take value instead.
     */
    private static final int TAKE_COUNT = 10;

    public void addToWishList() {

    }

    /**
     * Fetches one item as a CatalogItem; variantCode is not part of the path but goes out as a
     * query parameter added in getItemDetailUrl.
     */
    public static ApiAsyncTask getItemDetail(IDataResponseListener dataResponseHandler,
                                             ReqPriority reqPriority, String id, final String variantCode) {
        String requestUrl = getItemDetailUrl(id, variantCode);
        RestClient httpRestClient = new RestClient(requestUrl,
                HttpMethod.GET);
        ApiAsyncTask apiAsyncTask = new ApiAsyncTask<>(
                dataResponseHandler, CatalogItem.class);
        return apiAsyncTask.startRequestExecution(httpRestClient, reqPriority);
    }


    /**
     * Sends a POST with the ProductUrl serialized by Gson as the body to a fixed path, so the item
     * is identified only by the body, and expects a CatalogItem back.
     */
    public static ApiAsyncTask getItemDetailByProductUrl(IDataResponseListener dataResponseHandler,
                                             ReqPriority reqPriority, ProductUrl productUrl) {
        String requestUrl = getItemDetailUrlByProductUrl();
        RestClient httpRestClient = new RestClient(requestUrl,
                HttpMethod.POST);
        String requestBody = new Gson().toJson(productUrl);
        httpRestClient.setBody(requestBody);
        ApiAsyncTask apiAsyncTask = new ApiAsyncTask<>(
                dataResponseHandler, CatalogItem.class);
        return apiAsyncTask.startRequestExecution(httpRestClient, reqPriority);
    }

    /**
     * Requests the item's variant path with one query parameter per VariantOption and expects a
     * CatalogItem back; the option list must not be null because the builder calls size() on it.
     */
    public static ApiAsyncTask getVariantDetails(IDataResponseListener dataResponseHandler,
                                                 ReqPriority reqPriority, final String id, final ArrayList<VariantOption> variantOptionsList) {
        String requestUrl = getVariantsProductUrl(id,variantOptionsList);
        RestClient httpRestClient = new RestClient(requestUrl,
                HttpMethod.GET);
        ApiAsyncTask apiAsyncTask = new ApiAsyncTask<>(
                dataResponseHandler, CatalogItem.class);
        return apiAsyncTask.startRequestExecution(httpRestClient, reqPriority);
    }

    // Get the product reviews
    public static ApiAsyncTask getProductReviews(IDataResponseListener dataResponseHandler, ReqPriority reqPriority,
                             final String id, int skip) {
        // skip chooses the page of reviews; the page size is fixed at TAKE_COUNT by the URL
        // builder.
        RestClient httpRestClient = new RestClient(getProductReviewsApiUrl(id, skip), HttpMethod.GET);
        ApiAsyncTask apiAsyncTask = new ApiAsyncTask(dataResponseHandler, PagedProductReviews.class);
        return apiAsyncTask.startRequestExecution(httpRestClient, reqPriority);
    }

    // Post the review
    public static ApiAsyncTask postReview(IDataResponseListener dataResponseHandler, ReqPriority reqPriority,
                      final String productId, ProductReview productReview) {
        RestClient httpRestClient = new RestClient(getPostProductReviewUrl(productId), HttpMethod.POST);
        Gson gson = new Gson();
        String jsonReview = gson.toJson(productReview);
        httpRestClient.setBody(jsonReview);
        // The response class is plain String rather than a review model.
        ApiAsyncTask apiAsyncTask = new ApiAsyncTask(dataResponseHandler, String.class);
        return apiAsyncTask.startRequestExecution(httpRestClient, reqPriority);
    }

    // Post the review of the given user for the item
    public static ApiAsyncTask postReviewForSessionUser(IDataResponseListener dataResponseHandler, String userId, ReqPriority reqPriority,
                                                final String productId, ProductReview productReview) {
        // The body is built the same way as in postReview, but the URL carries the user id in the
        // path and the product id in the itemId query.
        RestClient httpRestClient = new RestClient(getPostProductReviewUrlWithUser(productId, userId), HttpMethod.POST);
        Gson gson = new Gson();
        String jsonReview = gson.toJson(productReview);
        httpRestClient.setBody(jsonReview);
        ApiAsyncTask apiAsyncTask = new ApiAsyncTask(dataResponseHandler, String.class);
        return apiAsyncTask.startRequestExecution(httpRestClient, reqPriority);
    }

    private static String getPostProductReviewUrlWithUser(String productId, String userId) {
        String requestUrl = JFNetworkLibAPIHelper.getBaseUrl() + PRODUCT_REVIEW_FOR_SESSION_USER;
        // Argument order matters: userId fills the first %s and productId the second, e.g. user 7
        // and item 42 give base + api/v1/users/7/reviews?itemId=42.
        return String.format(requestUrl, userId, productId);
    }

    // Get the related items for the item id
    public static ApiAsyncTask getRelatedItems(IDataResponseListener dataResponseHandler, ReqPriority reqPriority,
                                   String id, int skip) {
        // Pages through related items with skip and the fixed TAKE_COUNT, expecting a
        // CatalogItemPagedList.
        RestClient httpRestClient = new RestClient(getRelatedItemsUrl(id, skip), HttpMethod.GET);
        ApiAsyncTask apiAsyncTask = new ApiAsyncTask(dataResponseHandler, CatalogItemPagedList.class);
        return apiAsyncTask.startRequestExecution(httpRestClient, reqPriority);
    }

    // Get the product availability on pincode validation
    public static ApiAsyncTask getProductAvailabilityOnPincodeValidation(IDataResponseListener dataResponseHandler, ReqPriority reqPriority, int pinCode, double fare) {
        // Both inputs travel as query parameters of a GET, and the response class is String.
        String url = getProductAvailabilityOnPinCodeUrl(pinCode, fare);
        RestClient httpRestClient = new RestClient(url, HttpMethod.GET);
        ApiAsyncTask apiAsyncTask = new ApiAsyncTask(dataResponseHandler, String.class);
        return apiAsyncTask.startRequestExecution(httpRestClient, reqPriority);
    }

    // Get pictures

    public static ApiAsyncTask<CatalogItemPictureModel[]> getPictures(
            IDataResponseListener dataResponseHandler, ReqPriority reqPriority, final String id) {
        // The endpoint answers with a JSON array, so the response class is the array type
        // CatalogItemPictureModel[].
        RestClient httpRestClient = new RestClient(getItemPictureUrl(id),
                HttpMethod.GET);
        ApiAsyncTask apiAsyncTask = new ApiAsyncTask<>(
                dataResponseHandler, CatalogItemPictureModel[].class);
        return apiAsyncTask.startRequestExecution(httpRestClient, reqPriority);
    }

    // Get the catalog items using modified since param
    public static ApiAsyncTask<PagedCatalogItems> getCatalogItems(IDataResponseListener<PagedCatalogItems> dataResponseHandler, ReqPriority reqPriority, String categoryId,
                                                                  String categoryType, int types, int skip, boolean stores,
                                                                  String modifiedSince, boolean isRequired) {
        // Arguments are passed to the builder by position. categoryId arrives as its searchText,
        // categoryType as its categoryId, types as the take value and stores as the store-specific
        // flag.
        String url = getCatalogItemsUrl(categoryId, categoryType, types, skip, stores, isRequired);
        // modifiedSince is concatenated after the encoder output with a leading & and without
        // encoding, e.g. value abc adds &modifiedSince=abc; a null or empty value adds nothing.
        if (!TextUtils.isEmpty(modifiedSince)) {
            String modifiedSinceString = String.format("&modifiedSince=%s", modifiedSince);
            url += modifiedSinceString;
        }
        RestClient httpRestClient = new RestClient(url, HttpMethod.GET);
        ApiAsyncTask apiAsyncTask = new ApiAsyncTask<>(dataResponseHandler, PagedCatalogItems.class);
        return apiAsyncTask.startRequestExecution(httpRestClient, reqPriority);
    }

    // Get the catalog items used by offline sales
    public static ApiAsyncTask<PagedCatalogItems> getCatalogItemsUsingDelta(IDataResponseListener<PagedCatalogItems> dataResponseHandler, ReqPriority reqPriority, int skip, int take, boolean bSpecific, String modifiedDate) {
        // Uses the four-argument builder, which sends skip, take, the modified date and the
        // store-specific flag.
        String url = getCatalogItemsUrl(skip, take, bSpecific, modifiedDate);
        RestClient httpRestClient = new RestClient(url, HttpMethod.GET);
        ApiAsyncTask apiAsyncTask = new ApiAsyncTask(dataResponseHandler, PagedCatalogItems.class);
        return apiAsyncTask.startRequestExecution(httpRestClient, reqPriority);
    }

    // Get the catalog items deleted since the given date, used by offline sales
    public static ApiAsyncTask<DeletedCatalogItem[]> getDeletedCatalogItems(String modifiedSince, ReqPriority reqPriority, IDataResponseListener<DeletedCatalogItem> dataResponseListener) {
        String url = getUrlToRemoveItem(modifiedSince);
        RestClient httpRestClient = new RestClient(url, HttpMethod.GET);
        ApiAsyncTask removeItemApiAsyncTask = new ApiAsyncTask(dataResponseListener, DeletedCatalogItem[].class);
        // The task object itself is returned, not the value that startRequestExecution returns as
        // in the other methods.
        removeItemApiAsyncTask.startRequestExecution(httpRestClient, reqPriority);
        return removeItemApiAsyncTask;
    }


    // Get item detail url
    private static String getItemDetailUrl(String id, final String variantCode) {
        String requestUrl = JFNetworkLibAPIHelper.getBaseUrl()
                + ITEM_DETAIL_API_URL_FMT;
        String url = String.format(requestUrl, id);
        // The variant code is always passed to the encoder, even when it is null or empty; what
        // the encoder does with such a value is its own rule.
        JewelfieURIQueryStringEncoder jewelfieURIQueryStringEncoder = new JewelfieURIQueryStringEncoder(url);
        jewelfieURIQueryStringEncoder.setQueryParam(JewelfieQueryParams.VARIANT_CODE, variantCode);
        return jewelfieURIQueryStringEncoder.build();
    }


    // Get item detail url
    private static String getItemDetailUrlByProductUrl() {
        String requestUrl = JFNetworkLibAPIHelper.getBaseUrl() + ITEMS_DETAILS_BY_URL;
        // ITEMS_DETAILS_BY_URL has no placeholder, so format returns it unchanged and the empty
        // argument is ignored; no query parameters are added before build.
        String url = String.format(requestUrl, "");
        JewelfieURIQueryStringEncoder jewelfieURIQueryStringEncoder = new JewelfieURIQueryStringEncoder(url);
        return jewelfieURIQueryStringEncoder.build();
    }

    // Get variants of the product using the Item ID
    private static String getVariantsProductUrl(String id,ArrayList<VariantOption> variantOptionList) {
        String requestUrl = JFNetworkLibAPIHelper.getBaseUrl()
                + ITEM_VARIANT_API_URL;
        String url = String.format(requestUrl, id);
        JewelfieURIQueryStringEncoder jewelfieURIQueryStringEncoderNew = new JewelfieURIQueryStringEncoder(url);
        // Each option's title becomes a parameter name and its variant value the parameter value,
        // in list order; an empty list leaves the bare variant path.
        for (int index = 0; index < variantOptionList.size(); index++) {
            VariantOption variantOption = variantOptionList.get(index);
            jewelfieURIQueryStringEncoderNew.setQueryParam(variantOption.getTitle(), variantOption.getVariantValue());
        }
        return jewelfieURIQueryStringEncoderNew.build();
    }

    // Get the product reviews url
    private static String getProductReviewsApiUrl(String id, int skip) {
        String requestUrl = JFNetworkLibAPIHelper.getBaseUrl()
                + PRODUCT_REVIEWS_API_URL;
        String url = String.format(requestUrl, id);
        JewelfieURIQueryStringEncoder jewelfieURIQueryStringEncoder = new JewelfieURIQueryStringEncoder(url);
        // skip comes from the caller and take is always TAKE_COUNT, e.g. skip 20 asks for the page
        // after the first twenty reviews with take 10.
        jewelfieURIQueryStringEncoder.setQueryParam(JewelfieQueryParams.SKIP, String.valueOf(skip));
        jewelfieURIQueryStringEncoder.setQueryParam(JewelfieQueryParams.TAKE, String.valueOf(TAKE_COUNT));
        return jewelfieURIQueryStringEncoder.build();
    }

    // Get the related items url of the item
    private static String getRelatedItemsUrl(String id, int skip) {
        String requestUrl = JFNetworkLibAPIHelper.getBaseUrl()
                + RELATED_ITEMS_API_URL;
        String url = String.format(requestUrl, id);
        JewelfieURIQueryStringEncoder jewelfieURIQueryStringEncoder = new JewelfieURIQueryStringEncoder(url);
        // Same paging scheme as reviews: the caller's skip with take fixed at TAKE_COUNT.
        jewelfieURIQueryStringEncoder.setQueryParam(JewelfieQueryParams.SKIP, String.valueOf(skip));
        jewelfieURIQueryStringEncoder.setQueryParam(JewelfieQueryParams.TAKE, String.valueOf(TAKE_COUNT));
        return jewelfieURIQueryStringEncoder.build();
    }

    // Post the review api
    private static String getPostProductReviewUrl(String productId) {
        String requestUrl = JFNetworkLibAPIHelper.getBaseUrl() + PRODUCT_REVIEW_POST_API_URL;
        // No query parameters, so the URL is just the base plus the item path, e.g. product 42
        // gives base + api/v1/items/42/reviews.
        return String.format(requestUrl, productId);
    }

    // Get the product availability on pincode
    private static String getProductAvailabilityOnPinCodeUrl(int pinCode, double fare) {
        String requestUrl = JFNetworkLibAPIHelper.getBaseUrl()
                + PRODUCT_PINCODE_VALIDATION_API_URL;
        // The template has no placeholder, so format with no arguments returns it unchanged.
        String url = String.format(requestUrl);
        JewelfieURIQueryStringEncoder jewelfieURIQueryStringEncoder = new JewelfieURIQueryStringEncoder(url);
        jewelfieURIQueryStringEncoder.setQueryParam(JewelfieQueryParams.PIN_CODE, String.valueOf(pinCode));
        // fare is turned to text by String.valueOf(double), so 1500 is sent as 1500.0.
        jewelfieURIQueryStringEncoder.setQueryParam(JewelfieQueryParams.PRICE, String.valueOf(fare));
        return jewelfieURIQueryStringEncoder.build();
    }

    // Get the remove item api for sales offline
    private static String getUrlToRemoveItem(String modifiedSince) {

        String requestUrl = JFNetworkLibAPIHelper.getBaseUrl() + REMOVE_CATALOG_ITEM_API;

        // This path has no other parameters, so modifiedSince opens the query with ?. The value is
        // appended without encoding, and a null or empty value leaves the bare path, as
        // TextUtils.isEmpty checks both.
        if (!TextUtils.isEmpty(modifiedSince)) {
            String itemModifiedDateUrl = String.format("?modifiedSince=%s", modifiedSince);
            requestUrl += itemModifiedDateUrl;
        }

        return requestUrl;
    }

    // Get the picture url of the item
    private static String getItemPictureUrl(String id) {
        String requestUrl = JFNetworkLibAPIHelper.getBaseUrl() + ITEM_PICTURE_URL;
        return String.format(requestUrl, id);
    }

    // Get the catalog item url
    private static String getCatalogItemsUrl(String searchText, String categoryId, int type, int skip, boolean takeCount, boolean isRequired) {
        String requestUrl = JFNetworkLibAPIHelper.getBaseUrl() + GET_CATALOG_ITEMS_OFFLINE;
        JewelfieURIQueryStringEncoder jewelfieURIQueryStringEncoder = new JewelfieURIQueryStringEncoder(String.format(requestUrl));
        jewelfieURIQueryStringEncoder.setQueryParam(JewelfieQueryParams.CATEGORY_ID, searchText);
        jewelfieURIQueryStringEncoder.setQueryParam(JewelfieQueryParams.CATEGORY_TYPE, categoryId);
        jewelfieURIQueryStringEncoder.setQueryParam(JewelfieQueryParams.SKIP, String.valueOf(skip));
        jewelfieURIQueryStringEncoder.setQueryParam(JewelfieQueryParams.TAKE, String.valueOf(type));
        jewelfieURIQueryStringEncoder.setQueryParam(JewelfieQueryParams.STORE_SPECIFIC, String.valueOf(takeCount));
        jewelfieURIQueryStringEncoder.setQueryParam(JewelfieQueryParams.VARIANT_DATA_REQUIRED, String.valueOf(isRequired));
        return jewelfieURIQueryStringEncoder.build();
    }

    // Get the catalog item url
    private static String getCatalogItemsUrl(int skip, int take, boolean storeSpecific, String modifiedDate) {
        String requestUrl = JFNetworkLibAPIHelper.getBaseUrl() + GET_CATALOG_ITEMS_API;
        JewelfieURIQueryStringEncoder jewelfieURIQueryStringEncoder = new JewelfieURIQueryStringEncoder(String.format(requestUrl));
        jewelfieURIQueryStringEncoder.setQueryParam(JewelfieQueryParams.SKIP, String.valueOf(skip));
        jewelfieURIQueryStringEncoder.setQueryParam(JewelfieQueryParams.TAKE, String.valueOf(take));
        // String.valueOf turns a null modifiedDate into the text null, and that text is what
        // reaches the encoder.
        jewelfieURIQueryStringEncoder.setQueryParam(JewelfieQueryParams.MODIFIED_DATE, String.valueOf(modifiedDate));
        jewelfieURIQueryStringEncoder.setQueryParam(JewelfieQueryParams.STORE_SPECIFIC, String.valueOf(storeSpecific));
        return jewelfieURIQueryStringEncoder.build();
    }

}
