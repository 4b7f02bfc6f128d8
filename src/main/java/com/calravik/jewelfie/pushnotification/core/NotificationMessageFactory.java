/*
 * Builds a NotificationMessage from the push bundle's message, url and htmlMessage entries,
 * returning null when the message is absent or empty; url and htmlMessage may themselves be null.
 */
package com.calravik.jewelfie.pushnotification.core;

import android.os.Bundle;

public class NotificationMessageFactory {

	public static NotificationMessage getNotificationMessage(Bundle bundle){
		NotificationMessage mNotificationData = new NotificationMessage();
		
		mNotificationData.message = bundle.getString(PushConstant.KEY_MESSAGE);
		mNotificationData.url = bundle.getString(PushConstant.KEY_URL);
		mNotificationData.htmlMessage = bundle.getString(PushConstant.KEY_HTML_MESSAGE);
		
		if (mNotificationData.message == null || mNotificationData.message.isEmpty()) {
			 return null;
		}
		
		return mNotificationData;
	}
}
