/*
 * Turns each incoming Firebase data message into a system notification. The large icon comes from
 * a branding image URL stored in shared preferences. Picasso loads it on the main thread while the
 * message thread waits on a latch. With no URL, or when the load fails, the bundled app icon is
 * used. The "message" field becomes the title and "htmlMessage" the expanded text, and a tap
 * restarts the app at SplashPageActivity. A fixed notification ID means each new message replaces
 * the one still showing.
 */
package com.mobile.srijain;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.calravik.jewelfie.core.JewelFieApp;
import com.calravik.jewelfie.jfuicommon.utils.SharedPreferencesUtil;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.Map;
import java.util.concurrent.CountDownLatch;

public class JewelfieFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Constant ID passed to notify, so a new message overwrites the previous notification instead
     * of stacking a second one.
     */
    private static int NOTIFICATION_ID = 1;
    /**
     * Fixed request code. Together with FLAG_UPDATE_CURRENT, it makes every notification reuse one
     * PendingIntent and refresh its extras.
     */
    private static int REQ_CODE = 1;
    /**
     * Written by a Picasso callback on the main thread and read on the message thread after the
     * latch. The latch's countDown/await pairing makes the written bitmap visible to the reader.
     */
    private Bitmap mBitmap;
    /**
     * Keeps the current Picasso target reachable until its callback has run.
     */
    private Target mTarget;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Only the data map is read. A missing "message" or "htmlMessage" key gives a null title
        // or text.
        if (remoteMessage.getData()!= null) {
            sendNotification(remoteMessage.getData().get("message"),remoteMessage.getData().get("htmlMessage"),remoteMessage.getData());
        }
    }

    private void sendNotification(final String messageBody, String htmlMessage, Map<String, String> data) {

        // When no branding URL is stored, the network load is skipped and the app icon is decoded
        // directly below.
        final String brandingUrl = SharedPreferencesUtil.getBrandingUrl(JewelFieApp.getAppContext());
        if (brandingUrl != null){
            // Picasso delivers to the Target on the main thread, so the load is posted to the main
            // looper, and this method (on Firebase's own thread) waits for the callback below.
            final CountDownLatch latch = new CountDownLatch(1);
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post( new Runnable() {
                @Override
                public void run() {
                    // Each call replaces mTarget, so only the most recent load's target is kept
                    // reachable.
                    Picasso.with(JewelFieApp.getAppContext()).load(brandingUrl).into(mTarget = new Target() {

                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                            mBitmap = bitmap;
                            latch.countDown();
                        }

                        @Override
                        public void onBitmapFailed(Drawable errorDrawable) {
                            // Falls back to the same bundled icon used when no URL is stored.
                            mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.app_icon);
                            // Both callbacks count down. await has no timeout, so the message
                            // thread stays blocked until one of them runs.
                            latch.countDown();
                        }

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {

                        }
                    });
                }
            });
            try {
                latch.await();
            } catch (InterruptedException e) {
                // Restores the interrupt status, then falls through and builds the notification
                // with whatever mBitmap holds at that moment.
                Thread.currentThread().interrupt();
            }
        }else {

            mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.app_icon);
        }
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from Android O onward. Creating a channel whose ID
        // already exists does not reset its settings, so repeating this for every message is
        // harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "default";
            String channelName = "MaterialRatesUpdate";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            notificationManager.createNotificationChannel(new NotificationChannel(channelId,
                    channelName, importance));
        }

        // The channel ID must match the "default" channel created above. Versions before O ignore
        // it.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(JewelFieApp.getAppContext(), "default");
        builder.setLargeIcon(mBitmap);
        builder.setContentTitle(messageBody);
        // Uses the application's own icon resource as the status bar icon.
        builder.setSmallIcon(getApplicationInfo().icon);
        builder.setAutoCancel(true);
        builder.setSound(defaultSoundUri);
        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(htmlMessage));

        Intent intent = new Intent(JewelFieApp.getAppContext(), SplashPageActivity.class);
        intent.putExtra("launchedFromNotification", true);
        // NEW_TASK is needed to start an activity from a service context. CLEAR_TASK removes the
        // existing activity stack, so the app restarts at the splash page.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |Intent.FLAG_ACTIVITY_CLEAR_TASK);
        builder.setContentIntent(PendingIntent.getActivity(JewelFieApp.getAppContext(), REQ_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        // Posting with the same NOTIFICATION_ID updates the existing notification rather than
        // adding another.
        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }
}
