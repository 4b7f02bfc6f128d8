/*
 * Holds a page of product reviews mapped from JSON: the total count, paging settings and review
 * list. It uses the same keys as the ResponseModel pages but does not extend ResponseModel, so
 * shared paging code written against that type cannot take it.
 */
package com.calravik.jewelfie.jfnetworklib.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PagedProductReviews {

    @SerializedName("TotalCount")
    private int totalCount;

    @SerializedName("PagingSettings")
    private PageSettings pageSettings;

    @SerializedName("Items")
    private ArrayList<ProductReview> items;

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public PageSettings getPageSettings() {
        return pageSettings;
    }

    public void setPageSettings(PageSettings pageSettings) {
        this.pageSettings = pageSettings;
    }

    public ArrayList<ProductReview> getItems() {
        return items;
    }

    public void setItems(ArrayList<ProductReview> items) {
        this.items = items;
    }
}
