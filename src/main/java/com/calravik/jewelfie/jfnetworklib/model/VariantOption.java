/*
 * Pairs an attribute name with its value for a variant, mapped from the AttributeName and Value
 * JSON keys, and compares as a value object on both fields.
 */
package com.calravik.jewelfie.jfnetworklib.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class VariantOption implements Serializable {

    public VariantOption(String titleString, String valueString) {
        this.title = titleString;
        this.variantValue = valueString;

    }

    @SerializedName("AttributeName")
    private String title;

    @SerializedName("Value")
    private String variantValue;


    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getVariantValue() {
        return variantValue;
    }

    public void setVariantValue(String variantValue) {
        this.variantValue = variantValue;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        VariantOption option = (VariantOption) o;

        if (title != null ? !title.equals(option.title) : option.title != null) return false;
        return variantValue != null ? variantValue.equals(option.variantValue) : option.variantValue == null;

    }

    /**
     * Combines the two field hashes with the usual multiplier 31, with null counting as 0, which
     * matches equals. For example, a null title with value "a" gives 0 * 31 + 97 = 97.
     */
    @Override
    public int hashCode() {
        int result = title != null ? title.hashCode() : 0;
        result = 31 * result + (variantValue != null ? variantValue.hashCode() : 0);
        return result;
    }
}
