// Stand-in for com.google.android.gms.gcm.GoogleCloudMessaging (Google Cloud Messaging, not served here).
package com.google.android.gms.gcm;

import android.content.Context;

/**
 * The retired push client. The app only takes the instance at start; its push tokens come from
 * Firebase, so this stand-in has nothing more to do.
 */
public class GoogleCloudMessaging {

    private static GoogleCloudMessaging sInstance;

    private GoogleCloudMessaging() {
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleCloudMessaging();
        }
        return sInstance;
    }
}
