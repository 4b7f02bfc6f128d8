/*
 * Holds one device record for Gson, mapping JSON keys such as UniqueId, OS, Type and Store onto
 * fields. The two nested enums give the allowed values of OS and Type. Only an all-fields
 * constructor is declared, so code that builds one by hand must supply every value, possibly null.
 * The Validity and Created dates stay as raw strings with no parsing here.
 */
package com.calravik.jewelfie.jfnetworklib.model;

import com.google.gson.annotations.SerializedName;

public class DeviceModel {
    @SerializedName("UniqueId")
    private String uniqueId;
    @SerializedName("Name")
    private String deviceName;
    @SerializedName("OSVersion")
    private String OSVersion;
    /**
     * Gson matches the JSON string to a constant name exactly, so "Android" gives
     * OperatingSystemType.Android; an unrecognised name yields null.
     */
    @SerializedName("OS")
    private OperatingSystemType OS;
    @SerializedName("Type")
    private DeviceType deviceType;
    @SerializedName("ClientVersion")
    private String clientVersion;
    @SerializedName("Store")
    private StoreModel store;
    /**
     * Kept as the raw JSON string; any date parsing is left to the caller.
     */
    @SerializedName("Validity")
    private String validityDate;
    @SerializedName("Created")
    private String createdDate;

    public String getUniqueId() {
        return uniqueId;
    }

    /**
     * Assigns each argument straight to its field, with no checks.
     */
    public DeviceModel(String uniqueId, String deviceName, String oSVersion, OperatingSystemType oS,
                       DeviceType deviceType, String clientVersion, StoreModel store, String validityDate, String createdDate) {
        this.uniqueId = uniqueId;
        this.deviceName = deviceName;
        OSVersion = oSVersion;
        OS = oS;
        this.deviceType = deviceType;
        this.clientVersion = clientVersion;
        this.store = store;
        this.validityDate = validityDate;
        this.createdDate = createdDate;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getOSVersion() {
        return OSVersion;
    }

    public void setOSVersion(String oSVersion) {
        OSVersion = oSVersion;
    }

    public OperatingSystemType getOS() {
        return OS;
    }

    public void setOS(OperatingSystemType oS) {
        OS = oS;
    }

    public DeviceType getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(DeviceType deviceType) {
        this.deviceType = deviceType;
    }

    public String getClientVersion() {
        return clientVersion;
    }

    public void setClientVersion(String clientVersion) {
        this.clientVersion = clientVersion;
    }

    public StoreModel getStore() {
        return store;
    }

    public void setStore(StoreModel store) {
        this.store = store;
    }

    public String getValidityDate() {
        return validityDate;
    }

    public void setValidityDate(String validityDate) {
        this.validityDate = validityDate;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public enum OperatingSystemType {
        Windows, Android, IOS
    }

    /**
     * These are the allowed values of the Type key; like OS, they are matched by exact constant
     * name.
     */
    public enum DeviceType {
        WindowsSalesApp, Kiosk, iPadSalesApp, Mobile
    }
}
