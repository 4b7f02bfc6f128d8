/*
 * Gson-mapped material record: the JSON keys Id, Name, Unit and UnitPrice fill the four fields,
 * and plain getters and setters expose them.
 */
package com.calravik.jewelfie.model;

import com.google.gson.annotations.SerializedName;

public class MaterialModel {


    /**
     * Gson matches the JSON Unit string against constant names; getUnitString returns that name
     * through toString, so Gram gives "Gram".
     */
    private enum Unit {
        Gram;

        public String getUnitString() {
            return toString();
        }
    }

    @SerializedName("Id")
    private String materialId;

    @SerializedName("Name")
    private String materialName;

    @SerializedName("Unit")
    private Unit materialUnit;

    @SerializedName("UnitPrice")
    private double materialUnitPrice;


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
     * Returns the enum value rather than text; call its getUnitString for the name. The result is
     * null when no unit was set.
     */
    public Unit getUnitString() {
        return materialUnit;
    }

    public void setMaterialUnit(Unit materialUnit) {
        this.materialUnit = materialUnit;
    }

    public double getMaterialUnitPrice() {
        return materialUnitPrice;
    }

    public void setMaterialUnitPrice(double materialUnitPrice) {
        this.materialUnitPrice = materialUnitPrice;
    }

}
