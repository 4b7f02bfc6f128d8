/*
 * A mutable pair of strings, a variant title and its value, with plain getters and setters and no
 * checks on either value.
 */
package com.calravik.jewelfie.jfuicommon.viewmodels;

public class VariantOption {

    private String title;
    private String variantValue;

    public VariantOption(String title, String variantValue) {
        this.title = title;
        this.variantValue = variantValue;
    }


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
}
