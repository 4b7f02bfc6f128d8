/*
 * Describes one product variant read from JSON: its id, SKU, default flag and the attribute
 * name-value options that define it. Only getters exist, so the fields are filled by Gson
 * deserialization and cannot be changed through this class's methods.
 */
package com.calravik.jewelfie.jfnetworklib.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class VariantCombination implements Serializable {


    @SerializedName("VariantId")
    private String variantId;

    @SerializedName("VariantAttributes")
    private ArrayList<VariantOption> options;

    @SerializedName("Default")
    private boolean isDefaultVariant;

    @SerializedName("SKU")
    private String variantSKU;


    public ArrayList<VariantOption> getOptions() {
        return options;
    }

    public String getVariantId() {
        return variantId;
    }

    public String getVariantSKU() {
        return variantSKU;
    }

    public boolean isDefault() {
        return isDefaultVariant;
    }
}
