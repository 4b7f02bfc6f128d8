/*
 * Push backend contract: init takes a config, and register and unRegister manage the device
 * registration.
 */
package com.calravik.jewelfie.pushnotification.core;

import android.content.Context;

public interface IPushService {
	void init(IPushServiceConfig config);

	void register(Context context);

	void unRegister();
}
