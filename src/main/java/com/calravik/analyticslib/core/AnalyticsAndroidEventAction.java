/*
 * Android app event actions, each with a readable label from getValue that serves as an event
 * hit's action text.
 */
package com.calravik.analyticslib.core;

public enum AnalyticsAndroidEventAction {
    APP_INSTALL("Android Application Installed");

    private String value;
    AnalyticsAndroidEventAction(String value){
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
