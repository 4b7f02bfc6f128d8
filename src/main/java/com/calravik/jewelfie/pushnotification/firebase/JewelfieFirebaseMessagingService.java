/*
 * Shows each FCM data message as a notification with a large icon that opens
 * MaterialDetailsActivity2 when tapped. onMessageReceived passes the data map's "message" as the
 * title and its "htmlMessage" as the expanded text. sendNotification first fills mBitmap. With a
 * branding URL stored, it asks Picasso on the main thread to load that URL and blocks until a
 * callback runs. Without one, or if loading fails, it renders the app icon drawable through
 * toBitmap. mBitmap and mTarget are shared between this method and the callbacks, and the
 * notification is built only once that step is over.
 */
package com.calravik.jewelfie.pushnotification.firebase;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.NotificationCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.calravik.jewelfie.R;
import com.calravik.jewelfie.core.JewelFieApp;
import com.calravik.jewelfie.jfuicommon.utils.SharedPreferencesUtil;
import com.calravik.jewelfie.ui.activities.MaterialDetailsActivity2;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.Map;
import java.util.concurrent.CountDownLatch;

public class JewelfieFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Large icon for the notification being built; written by the Picasso callbacks or the
     * fallback branch, and read after the wait ends.
     */
    private Bitmap mBitmap;

    /**
     * Keeps the current Picasso target reachable until its callback has run.
     */
    private Target mTarget;

    private final static int REQ_CODE = 1;
    private final static int NOTIFICATION_ID = 1;

    @Override
    public void onMessageReceived(RemoteMessage message) {

        if (message.getData() != null) {
            sendNotification(message.getData().get("message"), message.getData().get("htmlMessage"), message.getData());
        }
    }

    private void sendNotification(String message, String titleText, Map<String, String> data) {
        String brandLogo = SharedPreferencesUtil.getBrandingUrl(JewelFieApp.getAppContext());

        if (brandLogo != null) {

            //load url to bitmap using picasso library
            final CountDownLatch latch = new CountDownLatch(1);
            Handler handler = new Handler(Looper.getMainLooper());
            // Picasso runs on the main thread and delivers the bitmap to mBitmap in a later
            // callback; this method waits for that callback below.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Picasso.with(JewelFieApp.getAppContext()).load(brandLogo).into(mTarget = new Target() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                            mBitmap = bitmap;
                            latch.countDown();
                        }

                        @Override
                        public void onBitmapFailed(Drawable errorDrawable) {
                            // On a failed load the bundled app icon is rendered instead, so the
                            // notification still has a large icon.
                            VectorDrawableCompat vectorDrawable = VectorDrawableCompat.create(getResources(), R.drawable.app_icon, JewelFieApp.getAppContext().getTheme());
                            Drawable d = (Drawable)vectorDrawable;
                            mBitmap = toBitmap(d);
                            latch.countDown();
                        }

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {

                        }
                    });
                }
            });
            try {
                // Blocks this thread until a callback counts down; this requires the calling
                // thread not to be the main looper, where the callbacks are delivered.
                latch.await();
            } catch (InterruptedException e) {
                // On interruption the flag is restored, and the notification is built with
                // whatever mBitmap holds at that moment.
                Thread.currentThread().interrupt();
            }

        } else {
            VectorDrawableCompat vectorDrawable = VectorDrawableCompat.create(getResources(), R.drawable.app_icon, JewelFieApp.getAppContext().getTheme());
            Drawable d = (Drawable)vectorDrawable;
            mBitmap = toBitmap(d);
        }

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Android O and later require a channel; creating the "default" channel again on each
        // message does not add a second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("default","MaterialRatesUpdate", NotificationManager.IMPORTANCE_DEFAULT);
            manager.createNotificationChannel(notificationChannel);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(JewelFieApp.getAppContext(), "default");

        builder.setLargeIcon(mBitmap);
        builder.setContentTitle(message);
        // The small icon comes from the application's manifest icon, while the large icon is the
        // bitmap prepared above.
        builder.setSmallIcon(getApplicationInfo().icon);
        builder.setAutoCancel(true);
        builder.setSound(defaultSoundUri);
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(titleText);
        builder.setStyle(bigTextStyle);

        Intent subIntent = new Intent(JewelFieApp.getAppContext(), MaterialDetailsActivity2.class);
        subIntent.putExtra("launchedFromNotification", true);

        subIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // A fixed request code plus FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
        // extras for each new message.
        final PendingIntent mainPendingIntent = PendingIntent.getActivity(JewelFieApp.getAppContext(),
                REQ_CODE, subIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(mainPendingIntent);
        // A fixed id means each new message replaces the previously shown one rather than adding
        // another.
        manager.notify(NOTIFICATION_ID, builder.build());
    }

    /**
     * Renders a drawable at its intrinsic size onto an ARGB_8888 bitmap; for example, a 48×48
     * drawable gives a 48×48 bitmap, and a null drawable yields null.
     */
    private static Bitmap toBitmap(Drawable d) {
        if (d == null) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        d.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        d.draw(canvas);
        return bitmap;
    }
}
