/*
 * Describes one material of a catalog item: name, master material id, weight and attribute values.
 * Gson fills it from the annotated keys, and since every field has a getter and a setter, a caller
 * can also build or change one by hand. It is Serializable, so it can be passed whole.
 */
package com.calravik.jewelfie.jfnetworklib.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A material (gold, diamond ...) used in a catalog item, with its weight and attributes.
 * Weight stays null when the server sends none.
 */
public class MaterialConfigurationModel implements Serializable {

    @SerializedName("MaterialName")
    private String materialName;

    @SerializedName("MasterMaterialId")
    private String masterMaterialId;

    /**
     * weight is a boxed Double so that a missing key stays null. Unboxing getWeight() into a
     * double while it is null throws NullPointerException.
     */
    @SerializedName("Weight")
    private Double weight;

    /**
     * The list is stored and returned as the same reference, so changes made through
     * getAttributeValues show in this model.
     */
    @SerializedName("AttributeValues")
    private ArrayList<AttributeValueModel> attributeValues;

    public String getMaterialName() {
        return materialName;
    }

    public void setMaterialName(String materialName) {
        this.materialName = materialName;
    }

    public String getMasterMaterialId() {
        return masterMaterialId;
    }

    public void setMasterMaterialId(String masterMaterialId) {
        this.masterMaterialId = masterMaterialId;
    }

    public Double getWeight() {
        return weight;
    }

    public void setWeight(Double weight) {
        this.weight = weight;
    }

    public ArrayList<AttributeValueModel> getAttributeValues() {
        return attributeValues;
    }

    public void setAttributeValues(ArrayList<AttributeValueModel> attributeValues) {
        this.attributeValues = attributeValues;
    }
}
