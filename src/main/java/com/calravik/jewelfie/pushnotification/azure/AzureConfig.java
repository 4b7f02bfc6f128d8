/*
 * Supplies the Azure push settings by reading string resources through the application context on
 * each call: getRegistrationId returns the sender id, and the other two return the hub's listen
 * connection string and the hub name.
 */
package com.calravik.jewelfie.pushnotification.azure;

import com.calravik.jewelfie.R;
import com.calravik.jewelfie.core.JewelFieApp;
import com.calravik.jewelfie.pushnotification.core.IPushServiceConfig;

public class AzureConfig implements IPushServiceConfig {
	@Override
	public String getRegistrationId() {
		return JewelFieApp.getAppContext().getResources().getString(R.string.gcm_sender_id);
	}

	public String getConnectionString() {
		return JewelFieApp.getAppContext().getResources().getString(R.string.azure_hubListen_connection_string);
	}

	public String getHubName() {
		return JewelFieApp.getAppContext().getResources().getString(R.string.azure_hub_name);
	}
}
