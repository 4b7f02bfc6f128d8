/*
 * Holds an error response body as Gson reads it: a Code string, a Message string and a list from
 * the Errors key, each exposed through plain getters and setters.
 */
package com.calravik.jewelfie.jfnetworklib.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ErrorModel {
    @SerializedName("Code")
    private String errorCode;
    @SerializedName("Message")
    private String genericMessage;
    /**
     * Stays null when the JSON has no Errors key.
     */
    @SerializedName("Errors")
    private ArrayList<Error> errors;

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getGenericMessage() {
        return genericMessage;
    }

    public void setGenericMessage(String genericMessage) {
        this.genericMessage = genericMessage;
    }

    public ArrayList<Error> getErrors() {
        return errors;
    }

    public void setErrors(ArrayList<Error> errors) {
        this.errors = errors;
    }
}
