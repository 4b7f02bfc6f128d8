package com.calravik.jewelfie.jfnetworklib.model;

import com.google.gson.annotations.SerializedName;

/**
 * A catalog item the server reports as deleted since a given date.
 */
public class DeletedCatalogItem {

    @SerializedName("Id")
    private String itemId;

    @SerializedName("DeletedDate")
    private String deletedDate;
}
