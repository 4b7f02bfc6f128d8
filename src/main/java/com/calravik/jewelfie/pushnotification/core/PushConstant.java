/*
 * Bundle and intent-extra keys for the push payload's message, url and HTML text.
 */
package com.calravik.jewelfie.pushnotification.core;

public class PushConstant {

	//Fields name of notification data
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_URL = "url";
	public static final String KEY_HTML_MESSAGE = "htmlMessage";
}
