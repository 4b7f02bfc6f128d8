package com.calravik.jewelfie.jfnetworklib.model;

import com.google.gson.annotations.SerializedName;

/**
 * A named carousel of catalog items on the home page, with its first page of items.
 */
public class ItemCarousels {

    @SerializedName("Name")
    private String name;

    @SerializedName("DisplayName")
    private String displayName;

    @SerializedName("Items")
    private PagedCatalogItems items;

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public PagedCatalogItems getItems() {
        return items;
    }
}
