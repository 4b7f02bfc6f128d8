/*
 * Turns an incoming Azure hub payload into a system notification that opens NotificationActivity.
 * onReceive stores the context and hands the bundle to NotificationMessageFactory; a null result,
 * from a missing or empty message, posts nothing. The notification is tagged with the message text
 * under a fixed id, so the same text replaces its earlier notification while a different text adds
 * a new one.
 */
package com.calravik.jewelfie.pushnotification.azure;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.microsoft.windowsazure.notifications.NotificationsHandler;
import com.calravik.jewelfie.R;
import com.calravik.jewelfie.jfuicommon.utils.JewelfieThemeManager;
import com.calravik.jewelfie.pushnotification.core.NotificationMessage;
import com.calravik.jewelfie.pushnotification.core.NotificationMessageFactory;
import com.calravik.jewelfie.pushnotification.core.PushConstant;
import com.calravik.jewelfie.ui.activities.NotificationActivity;

public class PushNotificationHandler extends NotificationsHandler {

    private final static int REQ_CODE = 1;
    private final static int NOTIFICATION_ID = 1;

    private Context ctx;
    private NotificationManager mNotificationManager;


    @Override
    public void onReceive(Context context, Bundle bundle) {
        // sendNotification reads this field for the notification service and the intents, so it
        // must be set before that call.
        ctx = context;

        sendNotification(NotificationMessageFactory.getNotificationMessage(bundle));
    }

    private void sendNotification(NotificationMessage message) {
        if (message != null) {
            mNotificationManager = (NotificationManager) ctx
                    .getSystemService(Context.NOTIFICATION_SERVICE);

            Intent intent = new Intent(ctx, NotificationActivity.class);
            // The activity starts in a new task that replaces any existing one, carrying the
            // message, url and HTML text as extras.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra(PushConstant.KEY_MESSAGE, message.message);
            intent.putExtra(PushConstant.KEY_URL, message.url);
            intent.putExtra(PushConstant.KEY_HTML_MESSAGE, message.htmlMessage);

            // The request code follows the notification tag, so each message text gets its own
            // PendingIntent. A repeated text updates the extras of its own notification only.
            PendingIntent contentIntent = PendingIntent.getActivity(ctx,
                    message.message.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                    ctx).setContentTitle(ctx.getResources().getString(R.string.notification_app_title))
                    .setAutoCancel(true)
                    .setColor(JewelfieThemeManager.getManager().getPrimaryColor())
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(message.message))
                    .setContentIntent(contentIntent)
                    .setContentText(message.message);

            // Lollipop and later use the dedicated notification icon; older versions fall back to
            // the app icon.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mBuilder.setSmallIcon(R.drawable.ic_png_notification);
            } else {
                mBuilder.setSmallIcon(R.drawable.app_icon);
            }
            // Tag plus id form the key: two pushes with the text "Sale" share one notification,
            // while "Sale" and "News" show two.
            mNotificationManager.notify(message.message, NOTIFICATION_ID, mBuilder.build());
        }

    }

}
