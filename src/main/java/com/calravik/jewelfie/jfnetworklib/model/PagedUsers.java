/*
 * Holds a page of users under the standard paging keys. It can be built through the full
 * constructor or through the empty one followed by setters. Neither path copies the list or checks
 * that the count matches its size.
 */
package com.calravik.jewelfie.jfnetworklib.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PagedUsers {
    @SerializedName("TotalCount")
    private int totalCount;

    @SerializedName("PagingSettings")
    private PageSettings pageSettings;

    @SerializedName("Items")
    private ArrayList<User> items;

    /**
     * Leaves the count at 0 and both references null until the setters or Gson fill them.
     */
    public PagedUsers() {
    }

    public PagedUsers(final int totalCount, final PageSettings pageSettings, final ArrayList<User> items) {
        this.totalCount = totalCount;
        this.pageSettings = pageSettings;
        this.items = items;
    }

    public void setTotalCount(final int totalCount) {
        this.totalCount = totalCount;
    }

    public void setPageSettings(final PageSettings pageSettings) {
        this.pageSettings = pageSettings;
    }

    public void setItems(final ArrayList<User> items) {
        this.items = items;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public PageSettings getPageSettings() {
        return pageSettings;
    }

    public ArrayList<User> getItems() {
        return items;
    }
}
