// Stand-in for com.google.android.gms.analytics.GoogleAnalytics (Google Analytics for Android; the served AAR is empty).
package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Hands out trackers. Hits stay with the tracker that took them: nothing is ever sent.
 */
public class GoogleAnalytics {

    private static GoogleAnalytics sInstance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAnalytics();
        }
        return sInstance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }

    /**
     * There is no service to dispatch to, so the hits stay where they are.
     */
    public void dispatchLocalHits() {
    }
}
