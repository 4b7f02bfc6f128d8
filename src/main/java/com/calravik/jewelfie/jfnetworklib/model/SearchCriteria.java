/*
 * Holds the search term, sort field, sort direction, facet filters and attribute type of a search
 * request, keyed by Gson names. defaultSearchCriteria gives a fully filled starting point, while
 * the bare constructor leaves every field null. OrderBy converts between its constants and display
 * labels.
 */
package com.calravik.jewelfie.jfnetworklib.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SearchCriteria {

    @SerializedName("SearchTerm")
    private String searchTerm;
    @SerializedName("OrderBy")
    private OrderBy orderBy;
    @SerializedName("Order")
    private Order order;
    /**
     * Null unless set, whereas defaultSearchCriteria starts it as an empty list.
     */
    @SerializedName("FacetsCriteria")
    private ArrayList<FacetValue> facetsCriterias;

    public CatalogItemAttributes getAttributeType() {
        return attributeType;
    }

    public void setAttributeType(CatalogItemAttributes attributeType) {
        this.attributeType = attributeType;
    }

    @SerializedName("Type")
    private CatalogItemAttributes attributeType;

    /**
     * Newest first by modified date, with an empty term, no facets and attribute type None. Each
     * call creates a new empty facet list, so facets added to one result do not appear in another.
     */
    public static SearchCriteria defaultSearchCriteria() {
        SearchCriteria criteria = new SearchCriteria();
        criteria.setFacetsCriterias(new ArrayList<FacetValue>());
        criteria.setOrder(SearchCriteria.Order.Descending);
        criteria.setOrderBy(SearchCriteria.OrderBy.ModifiedDate);
        criteria.setSearchTerm("");
        criteria.setAttributeType(CatalogItemAttributes.None);
        return criteria;
    }

    public String getSearchTerm() {
        return searchTerm;
    }

    public void setSearchTerm(String searchTerm) {
        this.searchTerm = searchTerm;
    }

    public OrderBy getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(OrderBy orderBy) {
        this.orderBy = orderBy;
    }

    public Order getOrder() {
        return order;
    }

    public void setOrder(Order order) {
        this.order = order;
    }

    public ArrayList<FacetValue> getFacetsCriterias() {
        return facetsCriterias;
    }

    public void setFacetsCriterias(ArrayList<FacetValue> facetsCriterias) {
        this.facetsCriterias = facetsCriterias;
    }


    public enum OrderBy {
        ModifiedDate, Price, Popularity;

        /**
         * Matching ignores case. Any text other than "Modified Date", "What's New" or "Popularity"
         * maps to Price. A null display throws NullPointerException.
         */
        public static OrderBy getOrderBy(String display) {
            if (display.equalsIgnoreCase("Modified Date") || display.equalsIgnoreCase("What's New")) {
                return OrderBy.ModifiedDate;
            } else if (display.equalsIgnoreCase("Popularity"))
                return Popularity;
            else
                return Price;
        }

        /**
         * Maps ModifiedDate to "What's New", Popularity to "Popularity" and everything else,
         * including null, to "Price". Passing each label back through getOrderBy returns the same
         * constant, e.g. "What's New" gives ModifiedDate and "Price" gives Price.
         */
        public static String getStringRepresentation(OrderBy orderBy) {

            if (orderBy == OrderBy.ModifiedDate) {
                return "What's New";
            } else if (orderBy == Popularity)
                return "Popularity";
            else
                return "Price";

        }
    }

    public enum Order {
        Ascending, Descending
    }

}
