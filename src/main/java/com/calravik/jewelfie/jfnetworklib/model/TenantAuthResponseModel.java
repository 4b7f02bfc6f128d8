/*
 * Gson-mapped holder for an authentication reply. The JSON keys AccessToken, TryOnEnabled and
 * Store fill the three fields, which callers then read through the getters.
 */
package com.calravik.jewelfie.jfnetworklib.model;

import com.google.gson.annotations.SerializedName;

public class TenantAuthResponseModel {

    @SerializedName("AccessToken")
    private String accessToken;

    /**
     * A primitive, so a reply without TryOnEnabled leaves it false.
     */
    @SerializedName("TryOnEnabled")
    private boolean isTryOnEnabled;

    @SerializedName("Store")
    private StoreModel store;

    /**
     * Leaves every field at its default (null or false) until Gson or the setters fill them.
     */
    public TenantAuthResponseModel() {}

    public TenantAuthResponseModel(String accessToken, boolean isTryOnEnabled, StoreModel store) {
        this.accessToken = accessToken;
        this.isTryOnEnabled = isTryOnEnabled;
        this.store = store;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public boolean isTryOnEnabled() {
        return isTryOnEnabled;
    }

    public void setIsTryOnEnabled(boolean isTryOnEnabled) {
        this.isTryOnEnabled = isTryOnEnabled;
    }

    public StoreModel getStore() {
        return store;
    }

    public void setStore(StoreModel store) {
        this.store = store;
    }
}
