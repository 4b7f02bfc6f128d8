/*
 * Holds the Google Analytics tracker ID, which the service reads once when it creates its tracker.
 * While unset it stays null.
 */
package com.calravik.analyticslib.google.service;

import com.calravik.analyticslib.core.AnalyticsServiceConfig;

public class GoogleAnalyticsServiceConfig extends AnalyticsServiceConfig {
    String trackerID= null;

    public String getTrackerID() {
        return trackerID;
    }

    public void setTrackerID(String trackerID) {
        this.trackerID = trackerID;
    }

}
