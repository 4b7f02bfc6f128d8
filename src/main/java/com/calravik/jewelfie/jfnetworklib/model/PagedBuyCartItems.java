/*
 * Holds one page of cart items from a paged JSON response and fits it to the generic ResponseModel
 * contract, so shared paging code can read the items, total count and page settings.
 * getResponseItems and getItems return the same list, and the setters let callers assemble a page
 * by hand.
 */
package com.calravik.jewelfie.jfnetworklib.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PagedBuyCartItems extends ResponseModel<BuyCartItem> {

    @SerializedName("TotalCount")
    private int totalCount;

    @SerializedName("PagingSettings")
    private PageSettings pageSettings;

    @SerializedName("Items")
    private ArrayList<BuyCartItem> items;

    @Override
    public ArrayList<BuyCartItem> getResponseItems() {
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

    public ArrayList<BuyCartItem> getItems() {
        return items;
    }

    public void setItems(ArrayList<BuyCartItem> items) {
        this.items = items;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public void setPageSettings(PageSettings pageSettings) {
        this.pageSettings = pageSettings;
    }
}
