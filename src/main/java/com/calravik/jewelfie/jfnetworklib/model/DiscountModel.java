/*
 * Holds a discount's id and title from the JSON Id and Title keys and exposes them through
 * SuperCatalogItem. It always reports the Discount type and no thumbnail.
 */
package com.calravik.jewelfie.jfnetworklib.model;

import com.google.gson.annotations.SerializedName;

/**
 * The DiscountModel class persists data in related to discounts.
 */
public class DiscountModel implements SuperCatalogItem {
    @SerializedName("Id")
    private String discountId;
    @SerializedName("Title")
    private String discountTitle;
    
    public String getDiscountId() {
        return discountId;
    }

    public void setDiscountId(String discountId) {
        this.discountId = discountId;
    }

    public String getDiscountTitle() {
        return discountTitle;
    }

    public void setDiscountTitle(String discountTitle) {
        this.discountTitle = discountTitle;
    }

    @Override
    public String getId() {
        return this.discountId;
    }

    @Override
    public String getTitle() {
        return this.discountTitle;
    }

    /**
     * Always null, because this model carries no thumbnail.
     */
    @Override
    public Thumbnail getThumNailUrl() {
        return null;
    }

    /**
     * Fixed to Discount so that it can be told apart from a CatalogModel behind the same
     * interface.
     */
    @Override
    public CategoryModel.CategoryType getType() {
        return CategoryModel.CategoryType.Discount;
    }
}
