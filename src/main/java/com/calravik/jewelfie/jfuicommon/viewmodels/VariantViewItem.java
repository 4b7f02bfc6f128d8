/*
 * Describes one variant group: a title, whether its values are shown as TEXT or PICTURE, the list
 * of values to choose from, and a current value. The constructor does not set the current value,
 * so it stays null until setVariantViewValue is called.
 */
package com.calravik.jewelfie.jfuicommon.viewmodels;

import java.util.ArrayList;

public class VariantViewItem {

    private String title;
    private VariantType variantType;
    private VariantViewValue variantViewValue;

    /**
     * The caller's list is stored directly, so changes made to it later are seen through
     * getVariantItemsList.
     */
    private ArrayList<VariantViewValue> variantItemsList;

    public VariantViewItem(String title, VariantType type, ArrayList<VariantViewValue> variantItemsList) {
        this.title = title;
        this.variantType = type;
        this.variantItemsList = variantItemsList;
    }


    public String getTitle() {
        return title;
    }

    public VariantType getVariantType() {
        return variantType;
    }

    public ArrayList<VariantViewValue> getVariantItemsList() {
        return variantItemsList;
    }

    public VariantViewValue getVariantViewValue() {
        return variantViewValue;
    }

    public void setVariantViewValue(VariantViewValue variantViewValue) {
        this.variantViewValue = variantViewValue;
    }


    /**
     * Only two kinds exist, text values and picture values.
     */
    public enum VariantType {
        TEXT, PICTURE
    }
}
