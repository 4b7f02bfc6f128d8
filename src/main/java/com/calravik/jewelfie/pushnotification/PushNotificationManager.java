/*
 * Keeps one process-wide manager that starts and stops the device's Azure push registration off
 * the main thread. Its constructor registers a local broadcast receiver for the settings-change
 * action, and each such broadcast reads the stored notification setting to run either a register
 * or an unregister task. register() starts registration only when that setting is on. Both
 * background tasks share the azurePushService field: RegisterTask replaces it with a fresh
 * service, and UnregisterTask calls unRegister on whichever instance was set last.
 */
package com.calravik.jewelfie.pushnotification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.calravik.analyticslib.core.AnalyticsDataCreator;
import com.calravik.analyticslib.core.AnalyticsServiceManager;
import com.calravik.jewelfie.R;
import com.calravik.jewelfie.core.JewelFieApp;
import com.calravik.jewelfie.jfuicommon.utils.SharedPreferencesUtil;
import com.calravik.jewelfie.pushnotification.azure.AzureConfig;
import com.calravik.jewelfie.pushnotification.azure.AzurePushService;
import com.calravik.jewelfie.pushnotification.core.IPushService;

public class PushNotificationManager {

    IPushService azurePushService;
    GoogleCloudMessaging gcm;
    private static PushNotificationManager instance;

    private PushNotificationManager() {
        gcm = GoogleCloudMessaging.getInstance(JewelFieApp.getApplicationInstance());

        //create receiver for changes in settings
        IntentFilter filter = new IntentFilter(JewelFieApp.getAppContext().getResources().getString(R.string.setting_change_action));
        //register our receiver
        PushNotificationManager.MyReceiver receiver = new PushNotificationManager.MyReceiver();
        LocalBroadcastManager.getInstance(JewelFieApp.getAppContext()).registerReceiver(receiver, filter);
    }

    /**
     * Builds the instance lazily; synchronized so that concurrent first callers cannot run the
     * constructor twice and register two receivers.
     */
    public static synchronized PushNotificationManager getInstance() {
        if (instance == null) {
            instance = new PushNotificationManager();
        }
        return instance;
    }

    public void register() {
        if (SharedPreferencesUtil.getNotificationState(JewelFieApp.getAppContext())) {
            new PushNotificationManager.RegisterTask().execute();
        }
    }

    //setup azure listen notification service
    private boolean registerAzureService(Context ctx) {
        // Each call replaces the previous service object, so a later unregister acts on the hub of
        // the most recent registration.
        azurePushService = new AzurePushService();
        AzureConfig config = new AzureConfig();
        azurePushService.init(config);
        azurePushService.register(ctx);
        return true;
    }

    private class RegisterTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] objects) {
            registerAzureService(JewelFieApp.getApplicationInstance());
            return true;
        }
    }

    private class UnregisterTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] objects) {
            boolean isUnregister = false;
            try {
                // If no register has run in this process the field is null; the resulting
                // exception is caught below and reported to analytics, and the task returns false.
                azurePushService.unRegister();
                isUnregister = true;
            } catch (Exception ex) {
                AnalyticsServiceManager.getInstance().send(AnalyticsDataCreator.createExceptionHit(ex));
            }
            return isUnregister;
        }
    }

    private class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            intent.getStringExtra(JewelFieApp.getAppContext().getResources().getString(R.string.setting_change));

            //register or unregister
            if (SharedPreferencesUtil.getNotificationState(JewelFieApp.getAppContext())) {
                new PushNotificationManager.RegisterTask().execute();
            } else {
                new PushNotificationManager.UnregisterTask().execute();
            }
        }
    }
}
