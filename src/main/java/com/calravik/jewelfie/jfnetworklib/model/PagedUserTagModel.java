/*
 * A ResponseModel page of user tags, with the same TotalCount, PagingSettings and Items keys as
 * the other paged models. Generic paging code reads it through the overridden accessors, while
 * getItems and the setters serve callers that use the concrete type.
 */
package com.calravik.jewelfie.jfnetworklib.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/*
 *
 *   Class holds the list of saved jewelfie tags
 *
 */
public class PagedUserTagModel extends ResponseModel<UserTagModel> {

    @SerializedName("TotalCount")
    private int totalCount;

    @SerializedName("PagingSettings")
    private PageSettings pageSettings;

    @SerializedName("Items")
    private ArrayList<UserTagModel> items;

    /**
     * Returns the same list as getItems, so either accessor sees any replacement made through
     * setItems.
     */
    @Override
    public ArrayList<UserTagModel> getResponseItems() {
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

    public ArrayList<UserTagModel> getItems() {
        return items;
    }

    public void setItems(ArrayList<UserTagModel> items) {
        this.items = items;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public void setPageSettings(PageSettings pageSettings) {
        this.pageSettings = pageSettings;
    }
}
