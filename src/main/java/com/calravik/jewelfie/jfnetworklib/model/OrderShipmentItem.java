package com.calravik.jewelfie.jfnetworklib.model;

import com.google.gson.annotations.SerializedName;

/**
 * One order item inside a shipment, with the quantity shipped.
 */
public class OrderShipmentItem {

    @SerializedName("OrderItemId")
    private String orderItemId;

    @SerializedName("Quantity")
    private int quantity;
}
