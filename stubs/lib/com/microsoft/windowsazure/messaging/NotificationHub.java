// Stand-in for com.microsoft.windowsazure.messaging.NotificationHub (Azure Notification Hubs, not served here).
package com.microsoft.windowsazure.messaging;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * A push hub that can't be reached from this build. Registration runs locally: it records the
 * device token it was given and answers with a registration id derived from the hub and token,
 * so the same token on the same hub always gets the same id. Nothing is sent anywhere.
 */
public class NotificationHub {

    private final String mHubName;
    private String mToken;

    /**
     * The connection string and context are taken for the real hub's sake and not used here.
     */
    public NotificationHub(String hubName, String connectionString, Context context) {
        mHubName = hubName;
    }

    /**
     * Records the token and returns its registration. A missing token is refused.
     */
    public Registration register(String pnsHandle) throws Exception {
        if (pnsHandle == null || pnsHandle.isEmpty()) {
            throw new IllegalArgumentException("pnsHandle");
        }
        mToken = pnsHandle;
        String id = UUID.nameUUIDFromBytes((mHubName + "/" + pnsHandle)
                .getBytes(StandardCharsets.UTF_8)).toString();
        return new Registration(id);
    }

    /**
     * Forgets the recorded token.
     */
    public void unregister() throws Exception {
        mToken = null;
    }
}
