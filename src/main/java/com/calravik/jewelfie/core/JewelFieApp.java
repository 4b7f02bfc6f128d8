/*
 * Application class that keeps itself as a static instance and, in onCreate, sets up Firebase
 * auth, the theme, the run counter, analytics, the network library and the UI library, then
 * registers one local broadcast receiver for the unauthenticated and force-upgrade actions. It
 * serves as the network library's data source and as the UI library's consumer and delegate. It
 * answers their queries with the user held by UserDataManager, tenant data read through TenantDao,
 * and the device model from CommonUtil. It also opens the writable database lazily and caches it.
 */
package com.calravik.jewelfie.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.google.firebase.auth.FirebaseAuth;
import com.calravik.analyticslib.core.AnalyticsServiceManager;
import com.calravik.jewelfie.R;
import com.calravik.jewelfie.database.JewelFieDatabaseHelper;
import com.calravik.jewelfie.database.databasemodels.TenantDao;
import com.calravik.jewelfie.database.databasemodels.UserDao;
import com.calravik.jewelfie.jfnetworklib.AppWorkingMode;
import com.calravik.jewelfie.jfnetworklib.JFNetworkLibManager;
import com.calravik.jewelfie.jfnetworklib.SyncManagers.AbstractSyncManager;
import com.calravik.jewelfie.jfnetworklib.model.APIConfiguration;
import com.calravik.jewelfie.jfnetworklib.model.DeviceModel;
import com.calravik.jewelfie.jfnetworklib.model.LoginAuthenticatedResponse;
import com.calravik.jewelfie.jfnetworklib.model.Tenant;
import com.calravik.jewelfie.jfnetworklib.model.User;
import com.calravik.jewelfie.jfnetworklib.util.ApiConfigType;
import com.calravik.jewelfie.jfuicommon.IJFUICommonLibConsumer;
import com.calravik.jewelfie.jfuicommon.IJFUICommonLibDelegate;
import com.calravik.jewelfie.jfuicommon.JFUICommonLibManager;
import com.calravik.jewelfie.jfuicommon.utils.CommonUtil;
import com.calravik.jewelfie.jfuicommon.utils.JewelfieThemeManager;
import com.calravik.jewelfie.jfuicommon.utils.SharedPreferencesUtil;
import com.calravik.jewelfie.jfuicommon.utils.SyncManager;
import com.calravik.jewelfie.ui.activities.ForceUpgradeActivity;
import com.calravik.jewelfie.util.ApplicationResetHelper;

import java.util.HashMap;

public class JewelFieApp extends MultiDexApplication implements JFNetworkLibManager.JFNetworkLibDataSource, IJFUICommonLibConsumer, IJFUICommonLibDelegate {

    /**
     * Set only in onCreate, so getAppContext and getApplicationInstance can be used only after
     * onCreate has run.
     */
    private static JewelFieApp mApplication;
    private FirebaseAuth mAuth;
    private SQLiteDatabase mDatabaseHelper;
    private Tenant mTenant;
    /**
     * True from the moment a login redirect is posted until it runs on the main thread; repeated
     * failures in that window schedule nothing more.
     */
    private boolean mSignInPending;
    /**
     * One receiver handles both actions; onReceive compares the action with each resource string,
     * so an intent matching neither is ignored.
     */
    public BroadcastReceiver mAppDataResetHandler = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equalsIgnoreCase(getResources().getString(R.string.un_auth_intent_action))) {
                // App data is reset first, and then the in-memory user is cleared, so getAppUser
                // returns null afterwards.
                ApplicationResetHelper.resetAppData();
                UserDataManager.getInstance().setAppUser(null);
            }

            if(intent.getAction().equalsIgnoreCase(getResources().getString(R.string.force_upgrade_action))) {
                // The received intent is reused and pointed at ForceUpgradeActivity;
                // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the
                // application context rather than from an activity.
                intent.setClass(JewelFieApp.this, ForceUpgradeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        }
    };

    public static Context getAppContext() {
        return mApplication.getApplicationContext();
    }

    public static JewelFieApp getApplicationInstance() {
        return mApplication;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if(mApplication == null) {
            mApplication = this;
        }
        mAuth = FirebaseAuth.getInstance();
        JewelfieThemeManager.getManager().setUpThemeColors(getAppContext(), null);
        // The count is saved before it is read, so the first run of an installation reads 1 and
        // sends the install event.
        SharedPreferencesUtil.saveApplicationRunCount(this);
        // The first run of a new installation also sends the install event.
        AnalyticsServiceManager.getInstance().initAnalyticsManager(this, SharedPreferencesUtil.getApplicationRunCount(this) == 1);

        // The network library gets its base URL from SharedPreferencesUtil, which is also handed
        // the bundled base_url string resource.
        JFNetworkLibManager.getInstance().initialiseJFNetworkLib(getAppContext(),
                SharedPreferencesUtil.getBaseUrl(getAppContext(),
                getAppContext().getResources().getString(R.string.base_url)), this);

        JFUICommonLibManager.getInstance().initialiseLib(getAppContext(), this);

        // The receiver is registered twice, once with each single-action filter; onReceive tells
        // the two actions apart.
        IntentFilter filter = new IntentFilter();
        filter.addAction(getResources().getString(R.string.un_auth_intent_action));
        LocalBroadcastManager.getInstance(this).registerReceiver(mAppDataResetHandler, filter);
        IntentFilter forceUpgradeFilter = new IntentFilter();
        forceUpgradeFilter.addAction(getResources().getString(R.string.force_upgrade_action));
        LocalBroadcastManager.getInstance(this).registerReceiver(mAppDataResetHandler, forceUpgradeFilter);
    }


    /**
     * synchronized, so concurrent first calls open the database only once; later calls return the
     * cached writable handle.
     */
    public synchronized SQLiteDatabase getJewelFieDatabase() {
        if(mDatabaseHelper == null) {
            mDatabaseHelper = JewelFieDatabaseHelper.getDatabaseHelper(this).getWritableDatabase();
        }
        return mDatabaseHelper;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs in attachBaseContext, before onCreate, so classes in secondary dex files can load
        // before any app code needs them.
        MultiDex.install(this);
    }

    @Override
    public DeviceModel getDeviceModel() {
        return CommonUtil.getDeviceModel();
    }

    @Override
    public User getAppUser() {
        return UserDataManager.getInstance().getAppUser();
    }

    @Override
    public void updateUser(LoginAuthenticatedResponse response) {
        UserDao userDao = new UserDao();
        // The stored user summary is updated from the login response, and the in-memory user is
        // then replaced with the row read back from the database.
        userDao.updateUserSummaryOnPasswordChanged(response);
        UserDataManager userSetting = UserDataManager.getInstance();
        userSetting.setAppUser(userDao.getUser());
    }

    @Override
    public Tenant getTenant() {
        // Reads the database on every call, whereas getTenantLocale and getTenantCurrency read it
        // once and reuse mTenant.
        return new TenantDao().getTenant();
    }

    @Override
    public Context getLibContext() {
        return getAppContext();
    }

    @Override
    public AbstractSyncManager getSyncManager(SyncManager syncManager) {
        return UserDataManager.getInstance().getSyncManager(syncManager);
    }

    @Override
    public String getTenantLocale() {
        // The tenant is cached after the first read and never refreshed here, so later database
        // changes do not reach the locale or the currency.
        if (mTenant == null) {
            mTenant = new TenantDao().getTenant();
        }
        return mTenant.getLocale();
    }

    @Override
    public String getTenantCurrency() {
        if (mTenant == null) {
            mTenant = new TenantDao().getTenant();
        }
        return mTenant.getCurrency();
    }

    @Override
    public User getCurrentUser() {
        return UserDataManager.getInstance().getAppUser();
    }

    @Override
    public AppWorkingMode getAppWorkingMode() {
        // Always reports online mode, whatever the connectivity.
        return AppWorkingMode.AppWorkingModeOnline;
    }

    /**
     * Each visible screen reports the same failure; one sign-in screen opens for all of them.
     */
    @Override
    public boolean handleAuthenticationFailure() {
        // The first failure posts the redirect, and later failures are dropped until it runs;
        // resetting the flag inside run lets a failure after the redirect schedule another one;
        // true is returned in every case.
        if (!mSignInPending) {
            mSignInPending = true;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    mSignInPending = false;
                    ApplicationResetHelper.redirectToLoginAndClearBackStack(getAppContext());
                }
            });
        }
        return true;
    }

    @Override
    public User getContextUser() {
        // No context user is supplied, so callers always receive null.
        return null;
    }

    @Override
    public HashMap<ApiConfigType, APIConfiguration> getExtraConfig() {
        return null;
    }

    @Override
    public IJFUICommonLibDelegate getLibDelegate() {
        return this;
    }
}
