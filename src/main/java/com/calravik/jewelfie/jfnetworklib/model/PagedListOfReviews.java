package com.calravik.jewelfie.jfnetworklib.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Paged envelope of the reviews a user wrote, using the shared TotalCount, PagingSettings and
 * Items keys.
 */
public class PagedListOfReviews {

    @SerializedName("TotalCount")
    private int totalCount;

    @SerializedName("PagingSettings")
    private PageSettings pageSettings;

    @SerializedName("Items")
    private ArrayList<ProductReview> items;
}
