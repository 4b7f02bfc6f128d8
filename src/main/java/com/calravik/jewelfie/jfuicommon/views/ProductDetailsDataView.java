/*
 * Builds a titled group of attribute rows. configure sets the title from the material name. For a
 * non-empty list, it then appends an optional price break-up header and one
 * ProductDetailsDataContentView per non-null entry into the inner container. Each row receives the
 * same material name so it can apply the group's formatting. Rows are appended with addView and
 * never removed, so each call to configure adds to what earlier calls placed.
 */
package com.calravik.jewelfie.jfuicommon.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calravik.jewelfie.jfnetworklib.model.AttributeDetail;
import com.calravik.jewelfie.jfnetworklib.model.MaterialConfigurationModel;
import com.calravik.jewelfie.jfuicommon.R;

import java.util.List;

public class ProductDetailsDataView extends LinearLayout {
    private TextView title;
    private LinearLayout childDataLL;

    public ProductDetailsDataView(Context context) {
        super(context);
        init();
    }

    public ProductDetailsDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ProductDetailsDataView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public ProductDetailsDataView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }


    private void init() {
        inflate(getContext(), R.layout.view_product_details_data_title, this);
        title = findViewById(R.id.groupName);
        childDataLL = findViewById(R.id.child_data_ll);
    }

    /**
     * Both the list and materialConfigurationModel are dereferenced without checks. An empty list
     * leaves only the title set.
     */
    public void configure(List<AttributeDetail> list, MaterialConfigurationModel materialConfigurationModel) {

        String materialName = materialConfigurationModel.getMaterialName();
        title.setText(materialName);
        if (!list.isEmpty()) {
            // The header is added once, before any row, and only when the name equals "Price
            // Break-Up" ignoring case.
            if (materialName != null && materialName.equalsIgnoreCase("Price Break-Up"))
                addPriceBreakupHeaderView(new PriceBreakupHeaderView(getContext()));


            for (int i = 0; i < list.size(); i++) {
                AttributeDetail attributeDetail = list.get(i);
                // Null entries produce no row, so the row count can be smaller than list.size().
                if (attributeDetail == null)
                    continue;
                ProductDetailsDataContentView productDetailsDataContentView = new ProductDetailsDataContentView(getContext());
                productDetailsDataContentView.configure(attributeDetail, materialName);
                addDetailView(productDetailsDataContentView);

            }
        }
    }

    /**
     * Rows and the header go into child_data_ll rather than this view directly, which keeps them
     * below the title inside the inflated layout.
     */
    private void addDetailView(ProductDetailsDataContentView productDetailsDataContentView) {
        childDataLL.addView(productDetailsDataContentView);
    }

    private void addPriceBreakupHeaderView(PriceBreakupHeaderView priceBreakupHeaderView) {
        childDataLL.addView(priceBreakupHeaderView);
    }


}
