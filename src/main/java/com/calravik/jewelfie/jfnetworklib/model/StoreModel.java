/*
 * Holds a store that Gson reads, with an id, name and phone; only the phone has a getter.
 */
package com.calravik.jewelfie.jfnetworklib.model;

import com.google.gson.annotations.SerializedName;

/**
 * A store (outlet) of the tenant.
 */
public class StoreModel {

    @SerializedName("Id")
    private String storeId;

    @SerializedName("Name")
    private String name;

    @SerializedName("Phone")
    private String phone;

    public String getPhone() {
        return phone;
    }
}
