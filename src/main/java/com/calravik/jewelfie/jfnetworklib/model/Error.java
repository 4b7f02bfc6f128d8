package com.calravik.jewelfie.jfnetworklib.model;

import com.google.gson.annotations.SerializedName;

/**
 * One field error of a 400 response: the field it belongs to and the message to show there.
 */
public class Error {

    @SerializedName("ErrorField")
    private String errorField;

    @SerializedName("ErrorMessage")
    private String errorMessage;

    public String getErrorField() {
        return errorField;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
