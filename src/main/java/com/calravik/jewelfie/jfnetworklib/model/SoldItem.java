package com.calravik.jewelfie.jfnetworklib.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * An item sold during a sales session.
 */
public class SoldItem implements Serializable {

    @SerializedName("ItemId")
    private String itemId;

    @SerializedName("Quantity")
    private int quantity;
}
