// Stand-in for com.microsoft.windowsazure.messaging.Registration (Azure Notification Hubs, not served here).
package com.microsoft.windowsazure.messaging;

/**
 * One device registration on a NotificationHub.
 */
public class Registration {

    private final String mRegistrationId;

    Registration(String registrationId) {
        mRegistrationId = registrationId;
    }

    public String getRegistrationId() {
        return mRegistrationId;
    }
}
