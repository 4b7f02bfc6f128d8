/*
 * Carries one brand page carousel that Gson reads: a name, a list of catalog items and a total
 * count. The model has no setters.
 */
package com.calravik.jewelfie.jfnetworklib.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A carousel of catalog items on a brand page.
 */
public class LandingPageCarouselModel implements Serializable {

    @SerializedName("Name")
    private String name;

    @SerializedName("CatalogItems")
    private ArrayList<CatalogItem> catalogItems;

    /**
     * The total is read separately from catalogItems, so nothing here ties it to the list's size;
     * a missing key leaves it at 0.
     */
    @SerializedName("TotalCount")
    private int totalCount;

    public String getName() {
        return name;
    }

    public ArrayList<CatalogItem> getCatalogItems() {
        return catalogItems;
    }

    public int getTotalCount() {
        return totalCount;
    }
}
