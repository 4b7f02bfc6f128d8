/*
 * Holds one facet entry with a name, a count and a FacetValueModel value, and bases equality and
 * hashing on the name alone.
 */
package com.calravik.jewelfie.jfnetworklib.model;

import com.google.gson.annotations.SerializedName;

public class Facet {

    @SerializedName("Value")
    private FacetValueModel facetValue;
    @SerializedName("Count")
    private int facetCount;
    @SerializedName("Name")
    private String facetName;

    public String getFacetName() {
        return facetName;
    }

    public void setFacetName(String facetName) {
        this.facetName = facetName;
    }

    public FacetValueModel getFacetValue() {
        return facetValue;
    }

    public void setFacetValue(FacetValueModel facets) {
        this.facetValue = facets;
    }

    /**
     * Returns the int count widened to a double, so 12 becomes 12.0.
     */
    public double getFacetCount() {
        return facetCount;
    }

    public void setFacetCount(int facetCount) {
        this.facetCount = facetCount;
    }

    /**
     * Renders the name followed by the count in parentheses, for example "Gold(12)".
     */
    @Override
    public String toString() {
        return this.facetName + "(" + this.facetCount + ")";
    }

    /**
     * Only the name is compared, so facets with the same name but different counts or values are
     * equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Facet)) return false;

        Facet facet = (Facet) o;

        return facetName.equals(facet.facetName);

    }

    @Override
    public int hashCode() {
        return facetName != null ? facetName.hashCode() : 0;
    }

}
