/*
 * Keeps the address copy stored with an order. Gson fills it from the annotated keys, and with
 * getters only, its values can come only from a response.
 */
package com.calravik.jewelfie.jfnetworklib.model;

import com.google.gson.annotations.SerializedName;

/**
 * The shipping or billing address as it was when the order was placed.
 */
public class OrderAddress {

    @SerializedName("UserFirstName")
    private String userFirstName;

    @SerializedName("UserLastName")
    private String userLastName;

    @SerializedName("UserMobile")
    private String userMobile;

    @SerializedName("UserAddress")
    private String userAddress;

    @SerializedName("Landmark")
    private String landmark;

    @SerializedName("UserCity")
    private String userCity;

    @SerializedName("UserState")
    private String userState;

    /**
     * The key is spelled "UserpostalCode" with a lowercase p. Gson matches keys by exact case, so
     * this annotation must keep that spelling or the postal code stays null.
     */
    @SerializedName("UserpostalCode")
    private String userpostalCode;

    public String getUserFirstName() {
        return userFirstName;
    }

    public String getUserLastName() {
        return userLastName;
    }

    public String getUserMobile() {
        return userMobile;
    }

    public String getUserAddress() {
        return userAddress;
    }

    public String getLandmark() {
        return landmark;
    }

    public String getUserCity() {
        return userCity;
    }

    public String getUserState() {
        return userState;
    }

    public String getUserpostalCode() {
        return userpostalCode;
    }
}
