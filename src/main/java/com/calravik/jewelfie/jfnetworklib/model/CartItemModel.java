/*
 * Serializable, Gson-mapped pair of an item id and a quantity, changeable through its setters.
 */
package com.calravik.jewelfie.jfnetworklib.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CartItemModel implements Serializable {

    @SerializedName("ItemId")
    private String mItemId;

    /**
     * A plain int with no bounds check, so zero or a negative value is stored as given.
     */
    @SerializedName("Quantity")
    private int mQuantity;

    public CartItemModel(String mItemId, int mQuantity) {
        this.mItemId = mItemId;
        this.mQuantity = mQuantity;
    }

    public String getItemId() {
        return mItemId;
    }

    public void setItemId(String mItemId) {
        this.mItemId = mItemId;
    }

    public int getQuantity() {
        return mQuantity;
    }

    public void setQuantity(int mQuantity) {
        this.mQuantity = mQuantity;
    }
}
