/*
 * Holds the notification hub name and the hub listen connection string as plain string constants.
 */
package com.calravik.jewelfie.pushnotification.azure;

public class PushConstantsAzure {

	//Push Azure Notification Hub
	public static final String HubName = "notification-hub";
	public static final String HubListenConnectionString = "Endpoint=sb://hub-namespace.example/;SharedAccessKeyName=DefaultListenSharedAccessSignature;SharedAccessKey=<SHARED_ACCESS_KEY>";
}
