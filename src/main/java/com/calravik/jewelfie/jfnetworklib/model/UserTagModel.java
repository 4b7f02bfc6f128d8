/*
 * Represents a user-created tag read from JSON through Gson annotations. It carries the tag's id,
 * name and owner, its creation and modification dates as raw strings, linked catalog items, tag
 * pictures and a high-resolution flag. As a ResponseItem it reports the tag id as its item id, and
 * equality is decided by id, name and owner.
 */
package com.calravik.jewelfie.jfnetworklib.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class UserTagModel extends ResponseItem implements Serializable {


    @SerializedName("Id")
    private String mTagId;

    @SerializedName("Name")
    private String mTagName;

    @SerializedName("UserId")
    private String mUserId;

    @SerializedName("ModifiedDate")
    private String mModifiedDate;

    @SerializedName("CreatedDate")
    private String mCreatedDate;

    @SerializedName("CatalogItems")
    private ArrayList<CatalogItem> mCatalogItems;

    @SerializedName("Pictures")
    private ArrayList<UserTagPictureModel> mTagPictures;

    @SerializedName("HasHighResolutionPictures")
    private boolean mHasHighresolution;


    public String getmTagId() {
        return mTagId;
    }

    public void setmTagId(String mTagId) {
        this.mTagId = mTagId;
    }

    public String getmTagName() {
        return mTagName;
    }

    public void setmTagName(String mTagName) {
        this.mTagName = mTagName;
    }

    public String getmUserId() {
        return mUserId;
    }

    public void setmUserId(String mUserId) {
        this.mUserId = mUserId;
    }

    public String getmModifiedDate() {
        return mModifiedDate;
    }

    public void setmModifiedDate(String mModifiedDate) {
        this.mModifiedDate = mModifiedDate;
    }

    public String getmCreatedDate() {
        return mCreatedDate;
    }

    public void setmCreatedDate(String mCreatedDate) {
        this.mCreatedDate = mCreatedDate;
    }

    public ArrayList<CatalogItem> getmCatalogItems() {
        return mCatalogItems;
    }

    public void setmCatalogItems(ArrayList<CatalogItem> mCatalogItems) {
        this.mCatalogItems = mCatalogItems;
    }

    public ArrayList<UserTagPictureModel> getmTagPictures() {
        return mTagPictures;
    }

    public void setmTagPictures(ArrayList<UserTagPictureModel> mTagPictures) {
        this.mTagPictures = mTagPictures;
    }

    public boolean ismHasHighresolution() {
        return mHasHighresolution;
    }

    public void setmHasHighresolution(boolean mHasHighresolution) {
        this.mHasHighresolution = mHasHighresolution;
    }

    /**
     * Returns the tag id, the value read from the JSON Id key, as the identifier that ResponseItem
     * requires.
     */
    @Override
    public String getItemId() {
        return mTagId;
    }

    /**
     * Compares id, name and user id in that order and ignores dates, catalog items, pictures and
     * the resolution flag. All three fields must be non-null on the receiver, since equals is
     * called on them directly.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        UserTagModel that = (UserTagModel) o;

        if (!mTagId.equals(that.mTagId)) return false;
        if (!mTagName.equals(that.mTagName)) return false;
        if (!mUserId.equals(that.mUserId)) return false;


        return true;
    }


}
