package com.calravik.jewelfie.jfnetworklib.model;

import com.google.gson.annotations.SerializedName;

/**
 * Request body of the authenticate calls: the credentials and the device signing in.
 */
public class LoginRequestModel {

    @SerializedName("UserName")
    private String userName;

    @SerializedName("Password")
    private String password;

    @SerializedName("Device")
    private DeviceModel device;

    public LoginRequestModel(String userName, String password, DeviceModel device) {
        this.userName = userName;
        this.password = password;
        this.device = device;
    }
}
