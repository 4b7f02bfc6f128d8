/*
 * Holds one facet value set that Gson fills from the Key, Type, Values, MaxValue and MinValue
 * keys. It has getters and setters only and defines no equality rules of its own.
 */
package com.calravik.jewelfie.jfnetworklib.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class FacetValue {
    @SerializedName("Key")
    private String key;
    @SerializedName("Type")
    private CatalogItemAttributes searchCategoryType;
    /**
     * A list of FacetValueModel entries that stays null when the JSON has no Values key.
     */
    @SerializedName("Values")
    private ArrayList<FacetValueModel> searchValues;
    /**
     * Numbers missing from the JSON stay at the primitive default of 0.0.
     */
    @SerializedName("MaxValue")
    private double maxValue;
    @SerializedName("MinValue")
    private double minValue;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public CatalogItemAttributes getSearchCategoryType() {
        return searchCategoryType;
    }

    public void setSearchCategoryType(CatalogItemAttributes searchCategoryType) {
        this.searchCategoryType = searchCategoryType;
    }

    public ArrayList<FacetValueModel> getSearchValues() {
        return searchValues;
    }

    public void setSearchValues(ArrayList<FacetValueModel> searchValues) {
        this.searchValues = searchValues;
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

}
