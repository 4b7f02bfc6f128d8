/*
 * Holds one picture attached to a tag, with its full URL, thumbnail URL and angle mapped from JSON
 * by Gson, and identifies pictures by angle alone.
 */
package com.calravik.jewelfie.jfnetworklib.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserTagPictureModel implements Serializable {


    @SerializedName("PictureUrl")
    private String mPictureUrl;
    @SerializedName("ThumbnailUrl")
    private String mThumbnailUrl;

    @SerializedName("Angle")
    private PictureAngle mPictureAngle;


    public PictureAngle getmPictureAngle() {
        return mPictureAngle;
    }

    public void setmPictureAngle(PictureAngle mPictureAngle) {
        this.mPictureAngle = mPictureAngle;
    }

    public String getmThumbnailUrl() {
        return mThumbnailUrl;
    }

    public void setmThumbnailUrl(String mThumbnailUrl) {
        this.mThumbnailUrl = mThumbnailUrl;
    }

    public String getmPictureUrl() {
        return mPictureUrl;
    }

    public void setmPictureUrl(String mPictureUrl) {
        this.mPictureUrl = mPictureUrl;
    }


    /**
     * Angles are compared by reference, and hashCode uses the same single field, so equal objects
     * share a hash. Two pictures with null angles are equal and both hash to 0.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        UserTagPictureModel that = (UserTagPictureModel) o;

        return mPictureAngle == that.mPictureAngle;

    }

    @Override
    public int hashCode() {
        return mPictureAngle != null ? mPictureAngle.hashCode() : 0;
    }
}
