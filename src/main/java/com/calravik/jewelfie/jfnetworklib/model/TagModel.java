/*
 * Represents one catalog tag mapped from JSON and exposes it through SuperCatalogItem. The
 * interface methods map onto tag fields: the id comes from Id, the title from DisplayName rather
 * than Name, and the type is fixed to Tag.
 */
package com.calravik.jewelfie.jfnetworklib.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TagModel implements Serializable, SuperCatalogItem {

    /**
     * Holds the JSON Name value; getTitle does not read it, so a tag shown through the interface
     * needs DisplayName set.
     */
    @SerializedName("Name")
    private String getTagName;
    @SerializedName("CatalogItemCount")
    private int catalogItemCount;
    @SerializedName("CreatedDate")
    private String createdDate;
    @SerializedName("ModifiedDate")
    private String modifiedDate;
    @SerializedName("DisplayName")
    private String displayName;

    public Thumbnail getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(Thumbnail thumbnail) {
        this.thumbnail = thumbnail;
    }

    /**
     * Returned by both getThumbnail and getThumNailUrl, so the two give the same object.
     */
    @SerializedName("Thumbnail")
    private Thumbnail thumbnail;

    @SerializedName("Id")
    private String tagId;


    public TagModel() {
    }

    public String getTagId() {
        return tagId;
    }

    public void setTagId(String tagID) {
        this.tagId = tagID;
    }

    public String getGetTagName() {
        return getTagName;
    }

    public void setGetTagName(String getTagName) {
        this.getTagName = getTagName;
    }

    public int getCatalogItemCount() {
        return catalogItemCount;
    }

    public void setCatalogItemCount(int catalogItemCount) {
        this.catalogItemCount = catalogItemCount;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public String getModifiedDate() {
        return modifiedDate;
    }

    public void setModifiedDate(String modifiedDate) {
        this.modifiedDate = modifiedDate;
    }

    /**
     * Same value as getTagId, taken from the JSON Id.
     */
    public String getId() {
        return tagId;
    }

    public String getTitle() {
        return getDisplayName();
    }

    public Thumbnail getThumNailUrl() {
        return thumbnail;
    }

    /**
     * Returns the same constant for every tag, whatever its data.
     */
    public CategoryModel.CategoryType getType() {
        return CategoryModel.CategoryType.Tag;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
}
