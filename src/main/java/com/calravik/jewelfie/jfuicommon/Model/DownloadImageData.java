/*
 * Pairs an image URL with the PicassoCacheType to use for it. @SerializedName gives Gson JSON keys
 * that differ from the field names. equals and hashCode cover both fields, so one URL with two
 * different cache types counts as two entries in a set or map.
 */
package com.calravik.jewelfie.jfuicommon.Model;

import com.google.gson.annotations.SerializedName;
import com.calravik.jewelfie.jfuicommon.utils.PicassoCacheType;

import java.io.Serializable;

public class DownloadImageData implements Serializable {

    @SerializedName("image-url")
    private String mImageUrl;

    @SerializedName("cache-type")
    private PicassoCacheType mType;

    public DownloadImageData(String imageUrl, PicassoCacheType type) {
        this.mImageUrl = imageUrl;
        this.mType = type;
    }

    public String getmImageUrl() {
        return mImageUrl;
    }

    public PicassoCacheType getmType() {
        return mType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DownloadImageData that = (DownloadImageData) o;

        if (mImageUrl != null ? !mImageUrl.equals(that.mImageUrl) : that.mImageUrl != null) return false;
        return mType == that.mType;

    }

    @Override
    public int hashCode() {
        // Combines the two hashes with the usual multiplier of 31, counting a null field as 0.
        int result = mImageUrl != null ? mImageUrl.hashCode() : 0;
        result = 31 * result + (mType != null ? mType.hashCode() : 0);
        return result;
    }
}
