package com.calravik.jewelfie.jfnetworklib.model;

import com.google.gson.annotations.SerializedName;

/**
 * Paging of a paged response: how many items were skipped and how many were asked for.
 * A first page has Skip 0.
 */
public class PageSettings {

    @SerializedName("Skip")
    private int skip;

    @SerializedName("Take")
    private int take;

    public int getSkip() {
        return skip;
    }
}
