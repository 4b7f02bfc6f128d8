package com.calravik.jewelfie.pushnotification.core;

/**
 * Passed to IPushService.init; AzurePushService only accepts an AzureConfig.
 */
public interface IPushServiceConfig {
	/*
	 * This will return registration Id of the Notification Service.
	 */
	String getRegistrationId();
}
