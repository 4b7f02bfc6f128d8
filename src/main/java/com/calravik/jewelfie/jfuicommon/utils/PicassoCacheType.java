package com.calravik.jewelfie.jfuicommon.utils;

import com.calravik.jewelfiesales.imagecaching.PicassoFactory;

/**
 * Image categories; each has its own Picasso with its own disk cache directory.
 */
public enum PicassoCacheType implements PicassoFactory.IPicassoCacheDirectory {
    PRODUCT_IMAGES("product-images"),
    TRY_ON("try-on-images"),
    USER_PROFILE_IMAGES("user-profile-images");

    private final String mCacheDirectoryName;

    PicassoCacheType(String cacheDirectoryName) {
        mCacheDirectoryName = cacheDirectoryName;
    }

    @Override
    public String getCacheDirectoryName() {
        return mCacheDirectoryName;
    }
}
