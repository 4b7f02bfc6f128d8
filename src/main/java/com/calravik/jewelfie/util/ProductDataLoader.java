package com.calravik.jewelfie.util;

import com.calravik.jewelfie.jfnetworklib.ApiAsyncTask;
import com.calravik.jewelfie.jfnetworklib.ReqPriority;
import com.calravik.jewelfie.jfnetworklib.apiresponsehandler.IDataResponseListener;
import com.calravik.jewelfie.jfnetworklib.exception.ApiException;
import com.calravik.jewelfie.jfnetworklib.model.CatalogItem;
import com.calravik.jewelfie.jfnetworklib.repositories.ItemDetailRepository;

/**
 * Loads the details of one product for the swipe pager, so a page can be filled ahead of being
 * shown. CatalogItemSwipeFragment caches one loader per product id.
 */
public class ProductDataLoader implements IDataResponseListener<CatalogItem> {

    private String mProductId;
    /**
     * Level of detail of the product media the page wants; kept with the loader it was made for.
     */
    private String mMediaLod;
    private ApiAsyncTask mLoadTask;
    private CatalogItem mCatalogItem;

    public ProductDataLoader(String productId, String mediaLod) {
        mProductId = productId;
        mMediaLod = mediaLod;
    }

    /**
     * Starts the detail request unless one is running or the item has already loaded.
     */
    public void loadData() {
        if (mLoadTask == null && mCatalogItem == null) {
            mLoadTask = ItemDetailRepository.getItemDetail(this, ReqPriority.LOW, mProductId, null);
        }
    }

    @Override
    public void onSuccess(CatalogItem responseObject, DataResponseMode responseMode) {
        mLoadTask = null;
        mCatalogItem = responseObject;
    }

    @Override
    public void onError(ApiException ex) {
        mLoadTask = null;
    }
}
