/*
 * Gson-mapped carousel picture with an id, a name, an image URL, a display index and a link target
 * given by a type and a TargetLinkData payload. Only some fields have getters.
 */
package com.calravik.jewelfie.jfnetworklib.model;

import com.google.gson.annotations.SerializedName;

public class CarouselPictureModel {

    @SerializedName("Id")
    private String id;

    @SerializedName("Name")
    private String name;

    @SerializedName("PictureUrl")
    private String pictureUrl;

    @SerializedName("ModifiedDate")
    private String modifiedDate;

    @SerializedName("Index")
    private int index;

    @SerializedName("TargetLinkType")
    private LinkType targetLinkType;

    @SerializedName("TargetLinkData")
    private TargetLinkData targetLinkData;

    public String getPictureUrl() {
        return pictureUrl;
    }

    public LinkType getTargetLinkType() {
        return targetLinkType;
    }

    public TargetLinkData getTargetLinkData() {
        return targetLinkData;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    /**
     * Gson maps a JSON string to a constant by name, so "Catalog" becomes Catalog, and getLinkType
     * returns that same name.
     */
    public enum LinkType {

        Catalog,

        Item,

        Tag,

        Custom;

        public String getLinkType() {
            return this.toString();
        }
    }

}
