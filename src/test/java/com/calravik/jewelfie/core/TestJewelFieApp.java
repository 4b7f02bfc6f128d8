package com.calravik.jewelfie.core;

import android.content.pm.ProviderInfo;
import android.view.WindowManagerGlobal;

import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.calravik.jewelfie.api.UserProfileManager;
import com.calravik.jewelfie.database.JewelFieDatabaseHelper;
import com.calravik.jewelfie.jfnetworklib.BackgroundReqExecutor;
import com.calravik.jewelfie.jfnetworklib.ForegroundReqExecutor;
import com.calravik.jewelfie.jfnetworklib.apimanager.RenewAccessTokenManager;
import com.calravik.jewelfie.jfnetworklib.model.User;
import com.calravik.jewelfie.jfuicommon.utils.SharedPreferencesUtil;
import com.calravik.jewelfie.pushnotification.PushNotificationManager;
import com.calravik.jewelfie.stubserver.StubApiServer;
import com.facebook.internal.FacebookInitProvider;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * The application every test and the start run in. Robolectric picks it by its name ("Test" + the
 * manifest's application class, same package) over JewelFieApp, so tests need do nothing to use
 * it. Before JewelFieApp.onCreate reads the base_url setting, it starts the stand-in API server
 * (stubs/server; once per class loader, and the JVM then trusts its certificate) and saves the
 * server's address as that setting, so every request of the app goes to the stand-in server.
 * <p>
 * Robolectric makes a new application (and new storage) for each test but keeps static fields, so
 * it also clears the singletons a real start finds empty: the application instance, the database
 * helper, the user data manager (app user, sync managers, try-on managers), the cached user and
 * profile, the token renewal queue, the push manager, the local broadcast manager (whose
 * receivers belong to the earlier tests' applications) and the share provider's resolved
 * folders. At a test's end it waits for the requests still running, so that no late answer
 * reaches the next test's screens.
 * <p>
 * Tests reach the server through {@link StubApiServer#getInstance()} (its address, its data in
 * stubdata/ on the class path, expireAccessTokens()).
 */
public class TestJewelFieApp extends JewelFieApp {

    @Override
    public void onCreate() {
        clearStatic(JewelFieApp.class, "mApplication");
        clearStatic(UserDataManager.class, "mAppSettings");
        clearStatic(UserProfileManager.class, "mUserManagerInstance");
        clearStatic(RenewAccessTokenManager.class, "renewAccessTokenManager");
        clearStatic(PushNotificationManager.class, "instance");
        clearStatic(LocalBroadcastManager.class, "mInstance");
        // the share provider keeps the folders it resolved, which were an earlier test's storage
        try {
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        User.reset();
        SharedPreferencesUtil.saveBaseUrl(this, StubApiServer.getInstance().getBaseUrl());
        super.onCreate();
        // after onCreate: loading the helper reads the app name through the application instance
        clearStatic(JewelFieDatabaseHelper.class, "mDatabase");
        // A device creates the manifest's content providers at start, Robolectric does not: this
        // one starts the Facebook SDK, which the sign-in screen's button and the drawer's check
        // for a Facebook token need.
        ProviderInfo facebookInit = new ProviderInfo();
        facebookInit.authority = getPackageName() + ".FacebookInitProvider";
        new FacebookInitProvider().attachInfo(this, facebookInit);
    }

    /**
     * Robolectric calls this at a test's end and then empties the main looper. A request still
     * running would post its answer into the next test's looper, to this test's screens, which by
     * then have no tenant or user; once the request threads are quiet, their answers are dropped
     * with this test's looper. Images still loading (Picasso's own threads) would lay this test's
     * screens out in the next test, so their windows are closed.
     */
    @Override
    public void onTerminate() {
        awaitQuiet(requestPool(ForegroundReqExecutor.getInstance()));
        awaitQuiet(requestPool(BackgroundReqExecutor.getInstance()));
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            windows.removeView(windows.getRootView(name), true);
        }
        super.onTerminate();
    }

    private static ThreadPoolExecutor requestPool(Object executor) {
        try {
            Field field = executor.getClass().getDeclaredField("mExecutorService");
            field.setAccessible(true);
            return (ThreadPoolExecutor) field.get(executor);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void awaitQuiet(ThreadPoolExecutor pool) {
        long end = System.currentTimeMillis() + 20000;
        while ((pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    static void clearStatic(Class<?> owner, String name) {
        try {
            Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
