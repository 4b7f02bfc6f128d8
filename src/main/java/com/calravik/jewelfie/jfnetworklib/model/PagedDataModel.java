package com.calravik.jewelfie.jfnetworklib.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Paged envelope of catalog items using the shared TotalCount, PagingSettings and Items keys.
 */
public class PagedDataModel {

    @SerializedName("TotalCount")
    private int totalCount;

    @SerializedName("PagingSettings")
    private PageSettings pageSettings;

    @SerializedName("Items")
    private ArrayList<CatalogItem> items;

    public int getTotalCount() {
        return totalCount;
    }

    public PageSettings getPageSettings() {
        return pageSettings;
    }

    public ArrayList<CatalogItem> getItems() {
        return items;
    }
}
