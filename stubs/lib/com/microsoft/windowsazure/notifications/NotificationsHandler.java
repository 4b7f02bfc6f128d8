// Stand-in for com.microsoft.windowsazure.notifications.NotificationsHandler (Azure Notification Hubs, not served here).
package com.microsoft.windowsazure.notifications;

import android.content.Context;
import android.os.Bundle;

/**
 * Receives the hub's push messages. Subclasses override onReceive; by default a message is
 * dropped.
 */
public class NotificationsHandler {

    public void onReceive(Context context, Bundle bundle) {
    }
}
