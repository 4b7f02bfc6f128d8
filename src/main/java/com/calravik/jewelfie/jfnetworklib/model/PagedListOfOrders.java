/*
 * Gson reads TotalCount, PagingSettings and Items of one page of orders into private fields. The
 * three overrides hand those fields to ResponseModel callers unchanged.
 */
package com.calravik.jewelfie.jfnetworklib.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Fills ResponseModel's paging accessors from one JSON page of orders.
 */
public class PagedListOfOrders extends ResponseModel<Order> {

    @SerializedName("TotalCount")
    private int totalCount;

    @SerializedName("PagingSettings")
    private PageSettings pageSettings;

    @SerializedName("Items")
    private ArrayList<Order> items;

    /**
     * Returns the parsed list itself, not a copy, or null when the Items key was missing.
     */
    @Override
    public ArrayList<Order> getResponseItems() {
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
}
