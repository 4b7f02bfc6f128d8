/*
 * Groups the calls used to set up and sync offline data. Each method forwards its arguments to the
 * repository that owns the endpoint and returns that repository's task. The class holds no state
 * and adds no logic of its own. Several methods order their parameters differently from their
 * targets, so callers must follow this class's signatures.
 */
package com.calravik.jewelfie.jfnetworklib.repositories;

import com.calravik.jewelfie.jfnetworklib.ApiAsyncTask;
import com.calravik.jewelfie.jfnetworklib.ReqPriority;
import com.calravik.jewelfie.jfnetworklib.apiresponsehandler.IDataResponseListener;
import com.calravik.jewelfie.jfnetworklib.model.CategoryModel;
import com.calravik.jewelfie.jfnetworklib.model.PagedBuyCartItems;
import com.calravik.jewelfie.jfnetworklib.model.PagedCatalogItems;
import com.calravik.jewelfie.jfnetworklib.model.PagedUsers;

/**
 * Convenience class for accessing Offline setup initial or sync calls
 */
public class OfflineDataRepository {


    // Get all the users details
    public static ApiAsyncTask getAllUserData(IDataResponseListener<PagedUsers> dataResponseHandler,
                                            ReqPriority reqPriority,int take,int skip, String modifiedDate) {
        // take comes before skip in this signature and is passed on in that same order.
        return UserRepository.getAllUserData(dataResponseHandler, reqPriority,take,skip, modifiedDate);
    }

    // Get all catalog items
    public static ApiAsyncTask<PagedCatalogItems> getCatalogItems(IDataResponseListener<PagedCatalogItems> dataResponseHandler,
                                                                  String searchText,
                                                                  String categoryId,
                                                                  boolean isRequired,
                                                                  ReqPriority reqPriority,
                                                                  int type,
                                                                  int skip,
                                                                  boolean takeCount, String modifiedDate) {
        // The hand-off is by position: searchText fills the categoryId slot and categoryId the
        // categoryType slot. takeCount becomes the stores flag, modifiedDate the modifiedSince
        // value, and isRequired moves to the end.
        return ItemDetailRepository.getCatalogItems(dataResponseHandler, reqPriority,
                searchText,
                categoryId,
                type,
                skip,takeCount,modifiedDate, isRequired);
    }

    // Get the deleted catalog items
    public static ApiAsyncTask getDeletedCatalogItems(String modifiedSinceString, ReqPriority reqPriority, IDataResponseListener dataResponseListener) {
        // The raw listener passed here is handed to a method that declares a DeletedCatalogItem
        // listener, and the returned task is passed back unchanged.
        return ItemDetailRepository.getDeletedCatalogItems(modifiedSinceString, reqPriority, dataResponseListener);
    }


    /**
     * Fetches the full home data through LandingPageRepository, without response caching.
     */
    public static ApiAsyncTask getLandingPageItem(
            IDataResponseListener dataResponseHandler, ReqPriority reqPriority) {
        return LandingPageRepository.getLandingPageItem(dataResponseHandler, reqPriority);
    }

    /**
     * Carousel page with a caller-chosen size; the id is encoded and the request cached by
     * LandingPageRepository.
     */
    public static ApiAsyncTask getMoreCatalogItemMax(IDataResponseListener dataResponseHandler,
                                                   ReqPriority reqPriority, String id, int skip, int take) {
        return LandingPageRepository.getMoreCatalogItemMax(dataResponseHandler, reqPriority, id, skip, take);
    }

    /**
     * Parameter order is the same as in TryCartRepository.getTryCartItems; catalogItemIds is
     * passed as a single string.
     */
    public static ApiAsyncTask<PagedCatalogItems> getTryCartItems(int userId, ReqPriority reqPriority,
                                                                  IDataResponseListener<PagedCatalogItems> dataResponseHandler,
                                                                  String catalogItemIds) {
        return TryCartRepository.getTryCartItems(userId, reqPriority, dataResponseHandler, catalogItemIds);
    }

    /**
     * Forwards to BuyCartRepository with the same parameter order, expecting PagedBuyCartItems.
     */
    public static ApiAsyncTask getCartItemDetail(int userId, ReqPriority reqPriority,
                                             IDataResponseListener<PagedBuyCartItems> dataResponseHandler,
                                             String buyCartIds) {
        return BuyCartRepository.getCartItemDetail(userId, reqPriority, dataResponseHandler, buyCartIds);
    }

    /**
     * Forwards to WishlistRepository with the same parameter order, using a raw listener.
     */
    public static ApiAsyncTask getWishlistDetails(int userId, ReqPriority reqPriority,
                                               IDataResponseListener dataResponseHandler,
                                               String wishlistId) {
        return WishlistRepository.getWishlistDetails(userId, reqPriority, dataResponseHandler, wishlistId);
    }
    /**
     * Named for the navigation menu here, it calls CategoryMenuItemRepository.getCategoryMenuItems
     * and expects an array of CategoryModel.
     */
    public static ApiAsyncTask getNavigationMenuItems(IDataResponseListener<CategoryModel[]> dataResponseHandler, ReqPriority reqPriority) {
        return CategoryMenuItemRepository.getCategoryMenuItems(dataResponseHandler, reqPriority);
    }
}
