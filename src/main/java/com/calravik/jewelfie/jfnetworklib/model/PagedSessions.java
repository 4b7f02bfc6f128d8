/*
 * Holds a page of sales sessions under the standard paging keys. Unlike the similar sessions list
 * model, it must be built through its three-argument constructor, since it declares no no-argument
 * constructor. Setters then allow each part to be replaced.
 */
package com.calravik.jewelfie.jfnetworklib.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PagedSessions {
    @SerializedName("TotalCount")
    private int totalCount;

    @SerializedName("PagingSettings")
    private PageSettings pageSettings;

    @SerializedName("Items")
    private ArrayList<SalesSessionModel> items;

    /**
     * Stores the given values as they are. The list is kept by reference, so later changes the
     * caller makes to it show through this object.
     */
    public PagedSessions(final int totalCount, final PageSettings pageSettings, final ArrayList<SalesSessionModel> items) {
        this.totalCount = totalCount;
        this.pageSettings = pageSettings;
        this.items = items;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(final int totalCount) {
        this.totalCount = totalCount;
    }

    public PageSettings getPageSettings() {
        return pageSettings;
    }

    public void setPageSettings(final PageSettings pageSettings) {
        this.pageSettings = pageSettings;
    }

    public ArrayList<SalesSessionModel> getItems() {
        return items;
    }

    public void setItems(final ArrayList<SalesSessionModel> items) {
        this.items = items;
    }
}
