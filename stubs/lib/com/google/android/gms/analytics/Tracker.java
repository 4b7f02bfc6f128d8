// Stand-in for com.google.android.gms.analytics.Tracker (Google Analytics for Android; the served AAR is empty).
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Accepts hits and keeps them, stamped with the tracking id and the screen name set at the time.
 * Nothing is sent, and nothing is tracked on its own.
 */
public class Tracker {

    private final String mTrackingId;
    private final List<Map<String, String>> mHits = new ArrayList<>();
    private String mScreenName;

    Tracker(String trackingId) {
        mTrackingId = trackingId;
    }

    public synchronized void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(params);
        hit.put("&tid", mTrackingId);
        if (mScreenName != null) {
            hit.put("&cd", mScreenName);
        }
        mHits.add(hit);
    }

    /**
     * The name every later hit carries.
     */
    public synchronized void setScreenName(String screenName) {
        mScreenName = screenName;
    }

    /**
     * Uncaught exceptions are not reported by this stand-in, whatever the setting.
     */
    public void enableExceptionReporting(boolean enable) {
    }

    /**
     * Activities are never tracked on their own here, whatever the setting.
     */
    public void enableAutoActivityTracking(boolean enable) {
    }
}
