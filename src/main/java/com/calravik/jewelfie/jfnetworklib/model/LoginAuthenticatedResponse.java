/*
 * Holds what Gson reads from an authentication response: the access and refresh tokens, the user's
 * names, email and thumbnail, and the user attributes. With no setters, values change only by
 * reading a new response.
 */
package com.calravik.jewelfie.jfnetworklib.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Response of the login, register and access token calls: the tokens and a summary of the user.
 */
public class LoginAuthenticatedResponse {

    /**
     * Both tokens are kept exactly as the server sent them; nothing here checks or parses them.
     */
    @SerializedName("AccessToken")
    private String accessToken;

    @SerializedName("RefreshToken")
    private String refreshToken;

    @SerializedName("UserName")
    private String userName;

    @SerializedName("UserFirstName")
    private String userFirstName;

    @SerializedName("UserLastName")
    private String userLastName;

    @SerializedName("Email")
    private String email;

    @SerializedName("ThumbnailUrl")
    private String thumbnailUrl;

    /**
     * userAttributes is null, not an empty list, when the response has no UserAttributes key,
     * because Gson leaves fields for missing keys unset.
     */
    @SerializedName("UserAttributes")
    private ArrayList<UserAttributeOption> userAttributes;

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserFirstName() {
        return userFirstName;
    }

    public String getUserLastName() {
        return userLastName;
    }

    public String getEmail() {
        return email;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public ArrayList<UserAttributeOption> getUserAttributes() {
        return userAttributes;
    }
}
