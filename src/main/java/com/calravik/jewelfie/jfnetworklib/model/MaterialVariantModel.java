/*
 * Carries one material variant that Gson reads: its name, unit price and attribute values. The
 * class has getters only.
 */
package com.calravik.jewelfie.jfnetworklib.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One variant (e.g. 22 carat) of a material with its unit price and attribute values.
 */
public class MaterialVariantModel implements Serializable {

    @SerializedName("Name")
    private String name;

    /**
     * unitPrice is a boxed Float, so it is null when UnitPrice is missing, and unboxing it then
     * throws NullPointerException.
     */
    @SerializedName("UnitPrice")
    private Float unitPrice;

    @SerializedName("AttributeValueModels")
    private ArrayList<AttributeValueModel> attributeValueModels;

    public String getName() {
        return name;
    }

    public Float getUnitPrice() {
        return unitPrice;
    }

    public ArrayList<AttributeValueModel> getAttributeValueModels() {
        return attributeValueModels;
    }
}
