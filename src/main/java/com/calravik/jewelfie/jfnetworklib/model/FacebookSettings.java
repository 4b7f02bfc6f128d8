/*
 * Holds the AppId and PageUrl that Gson reads; the class has no accessors.
 */
package com.calravik.jewelfie.jfnetworklib.model;

import com.google.gson.annotations.SerializedName;

/**
 * Facebook settings of the tenant.
 */
public class FacebookSettings {

    @SerializedName("AppId")
    private String appId;

    @SerializedName("PageUrl")
    private String pageUrl;
}
