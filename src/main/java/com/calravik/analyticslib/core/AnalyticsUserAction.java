/*
 * User action events for profile edits, new wishlists and new reviews, each with a readable label
 * from getValue.
 */
package com.calravik.analyticslib.core;

public enum AnalyticsUserAction {
    USEr_PROFILE_EDIT("User Profile Edited"),
    NEW_WISHLIST("New Wishlist Added"),
    NEW_REVIEW("New Review Added");

    private String value;
    private AnalyticsUserAction(String value){
        this.value = value;
    }
    public String getValue() {
        return value;
    }
}
