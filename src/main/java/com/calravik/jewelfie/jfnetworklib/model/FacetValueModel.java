package com.calravik.jewelfie.jfnetworklib.model;

import com.google.gson.annotations.SerializedName;

/**
 * One value of a search facet: a plain value, or a From/To range for numeric facets.
 */
public class FacetValueModel {

    @SerializedName("Value")
    private String value;

    @SerializedName("From")
    private Double from;

    @SerializedName("To")
    private Double to;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Double getFrom() {
        return from;
    }

    public void setFrom(Double from) {
        this.from = from;
    }

    public Double getTo() {
        return to;
    }

    public void setTo(Double to) {
        this.to = to;
    }
}
