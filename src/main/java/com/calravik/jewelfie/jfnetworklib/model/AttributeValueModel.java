/*
 * Carries one material attribute that Gson fills from the keys in the @SerializedName annotations.
 * Only attributeId and displayValue lack setters, so they can come only from a response. The name,
 * value, rate and weight can also be set by hand, for example while building a price break-up.
 */
package com.calravik.jewelfie.jfnetworklib.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One attribute of a material (e.g. purity or stone) with its value, and for the price
 * break-up its rate and weight.
 */
public class AttributeValueModel implements Serializable {

    @SerializedName("AttributeId")
    private String attributeId;

    @SerializedName("AttributeName")
    private String attributeName;

    @SerializedName("DisplayValue")
    private String displayValue;

    @SerializedName("Value")
    private String value;

    /**
     * The rate is kept as the server's string, so a caller that needs a number must parse it.
     */
    @SerializedName("AttributeRate")
    private String attributeRate;

    /**
     * attributeWeight is a primitive double, so a response without AttributeWeight leaves it at
     * 0.0, and that cannot be told apart from a real zero weight.
     */
    @SerializedName("AttributeWeight")
    private double attributeWeight;

    public String getAttributeId() {
        return attributeId;
    }

    public String getAttributeName() {
        return attributeName;
    }

    public void setAttributeName(String attributeName) {
        this.attributeName = attributeName;
    }

    public String getDisplayValue() {
        return displayValue;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getAttributeRate() {
        return attributeRate;
    }

    public void setAttributeRate(String attributeRate) {
        this.attributeRate = attributeRate;
    }

    public double getAttributeWeight() {
        return attributeWeight;
    }

    public void setAttributeWeight(double attributeWeight) {
        this.attributeWeight = attributeWeight;
    }
}
