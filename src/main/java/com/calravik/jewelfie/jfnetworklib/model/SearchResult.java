package com.calravik.jewelfie.jfnetworklib.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Result of a faceted search: the facet groups to filter by and one page of items.
 */
public class SearchResult {

    @SerializedName("FacetGroups")
    private List<FacetGroup> facetGroups;

    @SerializedName("Items")
    private PagedDataModel items;

    public List<FacetGroup> getFacetGroups() {
        return facetGroups;
    }

    public PagedDataModel getItems() {
        return items;
    }
}
