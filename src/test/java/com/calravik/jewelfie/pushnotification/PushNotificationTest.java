/*
 * Checks how JewelfieFirebaseMessagingService turns FCM data messages into a single notification,
 * and how PushNotificationManager registers with the notification hub according to the
 * notification preference. Messages are built by message with the data keys message, htmlMessage
 * and url, and posted notifications are read back through Robolectric's NotificationManager
 * shadow. The registration test first sets up a Firebase app and a cached instance-id token
 * through giveFirebaseToken. It then flips the preference and drives the work through a local
 * broadcast, the main looper and AsyncTask's serial executor. Last, it reads the stored FCM token
 * and registration id from the default shared preferences.
 */
package com.calravik.jewelfie.pushnotification;

import static com.calravik.jewelfie.core.TestScreens.await;
import static com.calravik.jewelfie.core.TestScreens.startHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.calravik.jewelfie.R;
import com.calravik.jewelfie.core.JewelFieApp;
import com.calravik.jewelfie.jfuicommon.utils.SharedPreferencesUtil;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.messaging.RemoteMessage;
import com.mobile.srijain.JewelfieFirebaseMessagingService;
import com.mobile.srijain.SplashPageActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Push: a data message becomes the one notification, opening the splash; registration with the
 * notification hub follows the notification setting.
 */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

    /**
     * Used in the message's to address, in the token cache key and in the Firebase options, so all
     * three agree.
     */
    private static final String SENDER_ID = "123456789012";
    /**
     * The token the registration test expects to find stored under FCMtoken.
     */
    private static final String TOKEN = "device-token-1";

    @Test
    public void dataMessagePostsOneNotificationThatOpensTheSplash() {
        // setupService creates the service and runs its onCreate before messages are delivered.
        JewelfieFirebaseMessagingService service = Robolectric.setupService(JewelfieFirebaseMessagingService.class);
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);

        // Called directly as FCM delivery would; the test expects the title from the message value
        // and the body from htmlMessage.
        service.onMessageReceived(message("Gold rates revised", "22K gold is now 6650 a gram"));

        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Gold rates revised", shown.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The body is read from EXTRA_BIG_TEXT, so the test expects the notification to use
        // big-text style.
        assertEquals("22K gold is now 6650 a gram", shown.get(0).extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertNotNull(shown.get(0).getLargeIcon());
        // getSavedIntent gives the Intent the content PendingIntent was built from.
        Intent open = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(SplashPageActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("launchedFromNotification", false));

        // A second message must replace the first instead of adding one: still one notification,
        // now with the new title.
        service.onMessageReceived(message("Silver rates revised", "Sterling silver is now 85 a gram"));

        shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Silver rates revised", shown.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }

    @Test
    public void notificationWaitsForTheShopsLogo() {
        // the home screen stores the shop's logo address
        startHome();
        // Waits until the home screen has stored the branding URL, so the service has a logo
        // address to use.
        await(() -> SharedPreferencesUtil.getBrandingUrl(JewelFieApp.getAppContext()) != null);
        JewelfieFirebaseMessagingService service = Robolectric.setupService(JewelfieFirebaseMessagingService.class);
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);

        // Firebase hands a message over on a thread of its own
        Thread delivery = new Thread(() -> service.onMessageReceived(message("Bridal sets are in", "See the new collection")));
        // Running onMessageReceived on its own thread keeps any waiting inside it off the test
        // thread.
        delivery.start();
        // The thread must have ended before the notifications are read, so the posted one already
        // carries its large icon.
        await(() -> !delivery.isAlive());

        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals("Bridal sets are in", shown.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertNotNull(shown.get(0).getLargeIcon());
    }

    @Test
    public void registrationFollowsTheNotificationSetting() throws Exception {
        Context app = JewelFieApp.getAppContext();
        // Must run before register, so a Firebase app and a cached token exist when registration
        // asks for one.
        giveFirebaseToken(app);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        String setting = app.getString(R.string.notification_preference);

        // commit writes synchronously, so the value is in place before register reads it.
        prefs.edit().putBoolean(setting, false).commit();
        PushNotificationManager.getInstance().register();
        finishTasks();
        // With the setting off, register stores no registrationID.
        assertNull(prefs.getString("registrationID", null));

        prefs.edit().putBoolean(setting, true).commit();
        // settingChanged broadcasts the change and waits for the main looper and the queued tasks
        // before the checks.
        settingChanged(app);
        // The token from the planted cache ends up under FCMtoken.
        assertEquals(TOKEN, prefs.getString("FCMtoken", null));
        assertNotNull(prefs.getString("registrationID", null));

        prefs.edit().putBoolean(setting, false).commit();
        settingChanged(app);
        // Off again, the stored registrationID is gone.
        assertNull(prefs.getString("registrationID", null));
    }

    private static RemoteMessage message(String title, String text) {
        // RemoteMessage.Builder needs a to address, built here from SENDER_ID; url is given as an
        // empty string.
        return new RemoteMessage.Builder(SENDER_ID + "@fcm.googleapis.com")
                .addData("message", title)
                .addData("htmlMessage", text)
                .addData("url", "")
                .build();
    }

    /**
     * A Firebase project for the app, and the token firebase-iid keeps once Play services (absent
     * here) has issued one: stored where and as firebase-iid 20.1 reads it back.
     */
    private static void giveFirebaseToken(Context app) throws Exception {
        // createNewFile leaves an existing file in place and returns false, so setting up twice
        // doesn't fail.
        new File(ContextCompat.getNoBackupFilesDir(app), "com.google.android.gms.appid-no-backup").createNewFile();
        // appVersion is the installed versionCode as a string and timestamp the current time, so
        // the cached entry matches this install.
        JSONObject token = new JSONObject()
                .put("token", TOKEN)
                .put("appVersion", String.valueOf(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode))
                .put("timestamp", System.currentTimeMillis());
        // The key is made of |T|, the sender id and |*, and the value is the token JSON as a
        // string.
        app.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE).edit()
                .putString("|T|" + SENDER_ID + "|*", token.toString()).commit();
        // The GCM sender id and the middle part of the application id are both SENDER_ID, matching
        // the token key above.
        FirebaseApp.initializeApp(app, new FirebaseOptions.Builder()
                .setApplicationId("1:" + SENDER_ID + ":android:0123456789abcdef")
                .setApiKey("test-api-key")
                .setProjectId("jewellery-app")
                .setGcmSenderId(SENDER_ID)
                .build());
    }

    private static void settingChanged(Context app) throws InterruptedException {
        // The receiver for this action runs on the main looper, so the looper is idled before
        // waiting on any tasks it queued.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(app.getString(R.string.setting_change_action)));
        shadowOf(Looper.getMainLooper()).idle();
        finishTasks();
    }

    /**
     * Waits for the push tasks queued so far: AsyncTask's serial executor runs them in order.
     */
    private static void finishTasks() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // The serial executor runs one task at a time in order, so this countDown runs only after
        // every task queued before it.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        // Ten seconds bounds the wait, and a timeout fails the test.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // Idled again so the work the finished tasks posted back to the main thread runs before
        // the checks.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
