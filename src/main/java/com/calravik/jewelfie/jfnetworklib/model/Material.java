/*
 * Describes a priced material as read from JSON: its id, name, unit, price per unit, whether rates
 * are published, and its variants. It is Serializable so it can be passed between components.
 * Every field has a getter and a setter, and the unit is exposed through two getters that return
 * the same field.
 */
package com.calravik.jewelfie.jfnetworklib.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class Material implements Serializable {

    @SerializedName("Id")
    private String materialId;

    @SerializedName("Name")
    private String materialName;

    @SerializedName("Unit")
    private  String materialUnit;

    /**
     * This is a primitive double, so a missing UnitPrice key leaves it at 0.0 rather than null.
     */
    @SerializedName("UnitPrice")
    private  double materialUnitPrice;

    /**
     * False when the PublishRates key is absent.
     */
    @SerializedName("PublishRates")
    private boolean publishRates;

    @SerializedName("Variants")
    private ArrayList<MaterialVariantModel> variantModels;

    public String getMaterialUnit() {
        return materialUnit;
    }


    public ArrayList<MaterialVariantModel> getVariantModels() {
        return variantModels;
    }

    public void setVariantModels(ArrayList<MaterialVariantModel> variantModels) {
        this.variantModels = variantModels;
    }

    public String getMaterialId() {
        return materialId;
    }

    public void setMaterialId(String materialId) {
        this.materialId = materialId;
    }

    public String getMaterialName() {
        return materialName;
    }

    public void setMaterialName(String materialName) {
        this.materialName = materialName;
    }

    /**
     * Returns the same field as getMaterialUnit, so the two getters are interchangeable.
     */
    public String getUnitString() {

        return materialUnit;
    }

    public void setMaterialUnit(String materialUnit) {
        this.materialUnit = materialUnit;
    }

    public double getMaterialUnitPrice() {
        return materialUnitPrice;
    }

    public void setMaterialUnitPrice(double materialUnitPrice) {
        this.materialUnitPrice = materialUnitPrice;
    }

    public boolean getPublishRates() {
        return publishRates;
    }

    public void setPublishRates(boolean publishRates) {
        this.publishRates = publishRates;
    }

}
