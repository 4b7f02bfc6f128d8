/*
 * Holds one group of facets that Gson fills: a key, a type, the list of Facet entries and a
 * display name, plus a full numeric range and an applied range. Equality, hashing and toString all
 * rely on the group name alone. As a result, sets and maps tell groups apart only by name.
 */
package com.calravik.jewelfie.jfnetworklib.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The FacetGroup class persists facet details.
 */
public class FacetGroup {

    @SerializedName("Key")
    private String key;
    @SerializedName("Type")
    private CatalogItemAttributes catalogItemAttributes;
    /**
     * MinValue and MaxValue give the whole range and the Applied values hold a separate pair;
     * nothing in this class keeps the applied pair inside that range or in order.
     */
    @SerializedName("MaxValue")
    private double maxValue;
    @SerializedName("MinValue")
    private double minValue;
    @SerializedName("AppliedMinValue")
    private double appliedMinValue;
    @SerializedName("AppliedMaxValue")
    private double appliedMaxValue;
    @SerializedName("Facets")
    private List<Facet> facets;
    @SerializedName("Name")
    private String facetGroupName;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public CatalogItemAttributes getCatalogItemAttributes() {
        return catalogItemAttributes;
    }

    public void setCatalogItemAttributes(CatalogItemAttributes catalogItemAttributes) {
        this.catalogItemAttributes = catalogItemAttributes;
    }

    public double getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(double maxValue) {
        this.maxValue = maxValue;
    }

    public double getMinValue() {
        return minValue;
    }

    public void setMinValue(double minValue) {
        this.minValue = minValue;
    }

    public double getAppliedMinValue() {
        return appliedMinValue;
    }

    public void setAppliedMinValue(double appliedMinValue) {
        this.appliedMinValue = appliedMinValue;
    }

    public double getAppliedMaxValue() {
        return appliedMaxValue;
    }

    public void setAppliedMaxValue(double appliedMaxValue) {
        this.appliedMaxValue = appliedMaxValue;
    }

    public List<Facet> getFacets() {
        return facets;
    }

    public void setFacets(List<Facet> facets) {
        this.facets = facets;
    }

    public String getFacetGroupName() {
        return facetGroupName;
    }

    public void setFacetGroupName(String facetGroupName) {
        this.facetGroupName = facetGroupName;
    }


    /**
     * Returns the group name, which is null if the JSON had no Name key.
     */
    @Override
    public String toString() {
        return this.facetGroupName;
    }

    /**
     * A null-safe name comparison: two groups named "Price" with different facets are equal, so
     * adding both to a HashSet keeps only the first.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        FacetGroup that = (FacetGroup) obj;
        return !(facetGroupName != null ? !facetGroupName.equals(that.facetGroupName) : that.facetGroupName != null);
    }

    @Override
    public int hashCode() {
        return facetGroupName != null ? facetGroupName.hashCode() : 0;
    }
}
