package com.calravik.jewelfie.core;

import android.content.pm.ProviderInfo;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.calravik.jewelfie.api.UserProfileManager;
import com.calravik.jewelfie.database.JewelFieDatabaseHelper;
import com.calravik.jewelfie.jfnetworklib.apimanager.RenewAccessTokenManager;
import com.calravik.jewelfie.jfnetworklib.model.User;
import com.calravik.jewelfie.jfuicommon.utils.SharedPreferencesUtil;
import com.calravik.jewelfie.pushnotification.PushNotificationManager;
import com.calravik.jewelfie.stubserver.StubApiServer;
import com.facebook.internal.FacebookInitProvider;

import java.lang.reflect.Field;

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
 * profile, the token renewal queue, the push manager and the local broadcast manager (whose
 * receivers belong to the earlier tests' applications).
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

    private static void clearStatic(Class<?> owner, String name) {
        try {
            Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
