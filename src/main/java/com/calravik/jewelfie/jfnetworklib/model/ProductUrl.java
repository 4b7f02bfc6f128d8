/*
 * Holds one user-friendly URL string behind a plain getter and setter, with no checks.
 */
package com.calravik.jewelfie.jfnetworklib.model;

public class ProductUrl {
    private String userFriendlyUrl;

    public String getUserFriendlyUrl() {
        return userFriendlyUrl;
    }

    public void setUserFriendlyUrl(String userFriendlyUrl) {
        this.userFriendlyUrl = userFriendlyUrl;
    }
}
