/*
 * Holds one page of sales sessions read from JSON: a total count, page settings and the session
 * list. It does not extend ResponseModel, so generic paging code typed to that class cannot accept
 * it.
 */
package com.calravik.jewelfie.jfnetworklib.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PagedListOfSalesSessionModel {

    @SerializedName("TotalCount")
    private int mTotalCount;

    @SerializedName("PagingSettings")
    private PageSettings mPageSettings;

    @SerializedName("Items")
    private ArrayList<SalesSessionModel> mItems;

    public int getmTotalCount() {
        return mTotalCount;
    }

    public void setmTotalCount(int mTotalCount) {
        this.mTotalCount = mTotalCount;
    }

    public PageSettings getmPageSettings() {
        return mPageSettings;
    }

    public void setmPageSettings(PageSettings mPageSettings) {
        this.mPageSettings = mPageSettings;
    }

    /**
     * Drops the m prefix used by the other accessors but reads the same mItems field.
     */
    public ArrayList<SalesSessionModel> getItems() {
        return mItems;
    }

    public void setItems(ArrayList<SalesSessionModel> items) {
        this.mItems = items;
    }
}
