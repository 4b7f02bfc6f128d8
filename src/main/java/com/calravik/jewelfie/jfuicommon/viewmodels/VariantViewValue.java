package com.calravik.jewelfie.jfuicommon.viewmodels;

/**
 * One selectable value of a variant in the UI model: its display title and its value.
 */
public class VariantViewValue extends VariantOption {

    public VariantViewValue(String title, String variantValue) {
        super(title, variantValue);
    }
}
