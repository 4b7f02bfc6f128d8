/*
 * Holds one page of catalog items from a paged JSON response, exposed through the ResponseModel
 * overrides so generic paging code can handle it like other pages. getResponseItems and getItems
 * both return the same items field, and the setters allow a page to be built without JSON.
 */
package com.calravik.jewelfie.jfnetworklib.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PagedCatalogItems extends ResponseModel<CatalogItem> {

    @SerializedName("TotalCount")
    private int totalCount;

    @SerializedName("PagingSettings")
    private PageSettings pageSettings;

    @SerializedName("Items")
    private ArrayList<CatalogItem> items;

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public void setPageSettings(PageSettings pageSettings) {
        this.pageSettings = pageSettings;
    }

    @Override
    public ArrayList<CatalogItem> getResponseItems() {
        return items;
    }

    @Override
    public int getTotalCount() {
        return totalCount;
    }

    @Override
    public PageSettings getPageSettings() {
        return pageSettings;
    }

    public ArrayList<CatalogItem> getItems() {
        return items;
    }

    public void setItems(ArrayList<CatalogItem> items) {
        this.items = items;
    }
}
