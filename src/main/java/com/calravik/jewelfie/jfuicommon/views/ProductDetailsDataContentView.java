/*
 * Shows one attribute row of a product's details. It inflates a row layout with four text fields,
 * and configure fills them from an AttributeDetail. How rate and weight are shown depends on
 * whether the rate holds a percent sign. It also depends on whether the row's group name matches
 * the price break-up string resource. A row is built first and then configured with its owning
 * group's name.
 */
package com.calravik.jewelfie.jfuicommon.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calravik.jewelfie.jfnetworklib.model.AttributeDetail;
import com.calravik.jewelfie.jfuicommon.R;

public class ProductDetailsDataContentView extends LinearLayout {
    private TextView attributeTitle, attributeValue, attributeRate, attributeWeight;

    public ProductDetailsDataContentView(Context context) {
        super(context);
        init();
    }

    public ProductDetailsDataContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ProductDetailsDataContentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public ProductDetailsDataContentView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }


    /**
     * All four constructors call this, so the four TextView references exist before configure
     * runs.
     */
    private void init() {
        inflate(getContext(), R.layout.view_product_details_data, this);
        attributeTitle = findViewById(R.id.itemNameMaterial);
        attributeValue = findViewById(R.id.itemDescr);
        attributeRate = findViewById(R.id.itemRate);
        attributeWeight = findViewById(R.id.itemWeight);
    }

    public void configure(AttributeDetail attributeDetail, String materialName) {
        attributeTitle.setText(attributeDetail.getAttributeName());
        attributeValue.setText(attributeDetail.getGetAttributeValue());
        // A non-null rate without "%" is shown as an amount after the rupee sign, so "1200"
        // becomes "₹ 1200". A rate such as "3%" is shown unchanged. When the rate is null, a dash
        // is shown only for the price break-up group; otherwise the field keeps the layout's own
        // text.
        if (attributeDetail.getAttributeRate() != null && !attributeDetail.getAttributeRate().contains("%")) {
            attributeRate.setText("\u20B9 " + attributeDetail.getAttributeRate());
        } else if (attributeDetail.getAttributeRate() != null) {
            attributeRate.setText(attributeDetail.getAttributeRate());
        } else if (materialName != null && materialName.equalsIgnoreCase(getResources().getString(R.string.price_break_up)))
            attributeRate.setText("-");
        // Only a positive weight is shown, followed by a space and the unit string, so 5 appears
        // as "5" then the unit. Zero or negative weight gives a dash in the price break-up group
        // and leaves the field untouched elsewhere.
        if (attributeDetail.getAttributeWeight() > 0) {
            attributeWeight.setText(attributeDetail.getAttributeWeight() + " " + getResources().getString(R.string.material_unit));
        } else if (materialName != null && materialName.equalsIgnoreCase(getResources().getString(R.string.price_break_up)))
            attributeWeight.setText("-");
    }
}
