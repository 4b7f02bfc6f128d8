/*
 * Registers the device with an Azure notification hub using the current FCM token, and remembers
 * the result in default shared preferences under "registrationID" and "FCMtoken". register creates
 * the hub, but calls the hub's register only when no registration is stored or the token has
 * changed. unRegister uses the hub kept by the last register, so register must run first on the
 * same instance.
 */
package com.calravik.jewelfie.pushnotification.azure;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.microsoft.windowsazure.messaging.NotificationHub;
import com.calravik.analyticslib.core.AnalyticsDataCreator;
import com.calravik.analyticslib.core.AnalyticsServiceManager;
import com.calravik.jewelfie.core.JewelFieApp;
import com.calravik.jewelfie.pushnotification.core.IPushService;
import com.calravik.jewelfie.pushnotification.core.IPushServiceConfig;

public class AzurePushService implements IPushService {

	private NotificationHub hub;
	private AzureConfig config = null;


	private static String TAG = "tag";

	@Override
	public void init(IPushServiceConfig config) {
		// A config of any other type is ignored, and the field keeps its previous value.
		if (config instanceof AzureConfig) {
			this.config = (AzureConfig) config;
		}
	}

	@Override
	public void register(Context context) {

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		AzureConfig config = new AzureConfig();

		// Any exception from here on is caught and dropped, so callers learn of no failure and
		// preferences keep whatever was written before it.
		try {
			// Kept in the field, so that unRegister acts on this hub.
			hub = new NotificationHub(config.getHubName(), config.getConnectionString(), context);

			//get FCM token
			String regid = FirebaseInstanceId.getInstance().getToken();

			Log.d(TAG, "FCM Registration Token: " + regid);

			// Holds the Notification Hub registration ID
			String NH_regid = null;

			// Check if there is a Registration for our devices
			NH_regid = prefs.getString("registrationID", null);
			// No stored id, for example on first launch or after unRegister removed it, always
			// leads to a fresh hub registration.
			if (NH_regid == null) {

				Log.d(TAG, "Attempting a new registration with NH using FCM token : " + regid);
				NH_regid = hub.register(regid).getRegistrationId();

				String message = "New NH Registration Successfully - RegId : "
						+ NH_regid;
				Log.d(TAG, message);

				// Save the received Registration Id
				prefs.edit().putString("registrationID", NH_regid ).apply();
				prefs.edit().putString("FCMtoken", regid ).apply();

			} else {
				String previousToken = prefs.getString("FCMtoken", "");
				// A missing stored token reads as "", so it differs from any non-empty token; for
				// example, stored "A" and current "B" re-register and save "B".
				if (!previousToken.equals(regid)) {

					Log.d(TAG, "NH Registration refreshing with token : " + regid);
					NH_regid = hub.register(regid).getRegistrationId();

					String message = "New NH Registration Successfully - RegId : "
							+ NH_regid;
					Log.d(TAG, message);

					// Save the received Registration Id
					prefs.edit().putString("registrationID", NH_regid ).apply();
					prefs.edit().putString("FCMtoken", regid ).apply();


				}else {
					String message = "Previously Registered Successfully - RegId : "
							+ NH_regid;
				}
			}
		} catch (Exception e) {

		}
	}

	@Override
	public void unRegister() {
		try {
			hub.unregister();
			// Forgets the registration, so that the next register registers again.
			PreferenceManager.getDefaultSharedPreferences(JewelFieApp.getAppContext()).edit().remove("registrationID").apply();
		} catch (Exception ex) {
			AnalyticsServiceManager.getInstance().send(
					AnalyticsDataCreator.createExceptionHit(ex));
		}
	}
}
