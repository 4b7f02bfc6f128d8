/*
 * One named part of an item's price as read from JSON, with its value, weight and rate. The rate
 * is kept as a string, while the value and weight are doubles that default to 0.0 when absent. It
 * is Serializable, unlike PriceComponentModel, which carries only the name and value.
 */
package com.calravik.jewelfie.jfnetworklib.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PriceComponent implements Serializable {

    @SerializedName("Name")
    private String priceComponentName;

    @SerializedName("Value")
    private double priceComponentValue;

    @SerializedName("Weight")
    private double componentWeight;

    /**
     * Stored as a string, so this class does no arithmetic on it.
     */
    @SerializedName("Rate")
    private String componentRate;

    public String getPriceComponentName() {
        return priceComponentName;
    }

    public void setPriceComponentName(String priceComponentName) {
        this.priceComponentName = priceComponentName;
    }

    public double getPriceComponentValue() {
        return priceComponentValue;
    }

    public void setPriceComponentValue(double priceComponentValue) {
        this.priceComponentValue = priceComponentValue;
    }

    public double getComponentWeight() {
        return componentWeight;
    }

    public void setComponentWeight(double componentWeight) {
        this.componentWeight = componentWeight;
    }

    public String getComponentRate() {
        return componentRate;
    }

    public void setComponentRate(String componentRate) {
        this.componentRate = componentRate;
    }


}
