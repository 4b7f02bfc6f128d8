/*
 * A lighter, non-Serializable counterpart to PriceComponent that uses the same Name and Value
 * keys. Gson ignores any Weight or Rate present in the JSON when it fills this class.
 */
package com.calravik.jewelfie.jfnetworklib.model;

import com.google.gson.annotations.SerializedName;

public class PriceComponentModel {

    @SerializedName("Name")
    private String priceComponentName;

    @SerializedName("Value")
    private double priceComponentValue;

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
}
