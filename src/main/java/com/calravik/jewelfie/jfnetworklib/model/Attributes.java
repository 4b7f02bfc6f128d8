/*
 * Gson-mapped, serializable attribute that can nest: each has a name, a value, a type string and
 * an optional list of child attributes of the same class. Equality and hash code use only the
 * name, so in collections two attributes with equal names count as the same whatever their values
 * or children.
 */
package com.calravik.jewelfie.jfnetworklib.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class Attributes implements Serializable {

    @SerializedName("Name")
    private String attributeName;

    @SerializedName("Value")
    private String attributeValue;

    /**
     * Kept as the raw string from the JSON, not as a Type constant.
     */
    @SerializedName("Type")
    private String attributeString;

    /**
     * Null unless the JSON holds an "Elements" array; children can nest to any depth.
     */
    @SerializedName("Elements")
    private ArrayList<Attributes> elements;

    public Attributes(String attributeName, String attributeValue) {
        this.attributeName = attributeName;
        this.attributeValue = attributeValue;
    }

    public String getAttributeName() {
        return attributeName;
    }

    public void setAttributeName(String attributeName) {
        this.attributeName = attributeName;
    }

    public String getAttributeValue() {
        return attributeValue;
    }

    public void setAttributeValue(String attributeValue) {
        this.attributeValue = attributeValue;
    }

    public String getAttributeString() {
        return attributeString;
    }

    public void setAttributeString(String attributeString) {
        this.attributeString = attributeString;
    }

    public ArrayList<Attributes> getElements() {
        return elements;
    }

    public void setElements(ArrayList<Attributes> elements) {
        this.elements = elements;
    }

    private enum Type {

        Date,

        Text,

        Number,

        Picklist,

        Price,

        PicklistTable,

        Group;

        /**
         * Returns the constant's name, for example "PicklistTable", because toString is not
         * overridden.
         */
        public String getAttributeType() {
            return this.toString();
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Attributes that = (Attributes) o;

        // Attributes whose names are both null count as equal.
        return attributeName != null ? attributeName.equals(that.attributeName) : that.attributeName == null;

    }

    @Override
    public int hashCode() {
        return attributeName != null ? attributeName.hashCode() : 0;
    }
}
