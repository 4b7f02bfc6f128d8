package com.calravik.jewelfie.jfnetworklib.model;

import com.google.gson.annotations.SerializedName;

/**
 * One line of an order: the catalog item and the quantity ordered.
 */
public class OrderItem {

    @SerializedName("OrderItem")
    private CatalogItem orderItem;

    @SerializedName("OrderItemQuantity")
    private int orderItemQuantity;

    public CatalogItem getOrderItem() {
        return orderItem;
    }

    public int getOrderItemQuantity() {
        return orderItemQuantity;
    }
}
