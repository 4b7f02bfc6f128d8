/*
 * Reads and writes app-wide flags, sync times, theme colors, URLs and small lists in the default
 * SharedPreferences of a given Context, each value under a constant key declared near its
 * accessors. Getters supply a default when a key is absent, and that default is part of the
 * behavior: several flags read true until a setter first writes them. Some setters use commit,
 * which blocks until the change is on disk, and others use apply, which updates memory at once and
 * writes to disk later. Enums are stored as ordinals and the metal list as Gson JSON. isFirstRun
 * also re-enables three help screens whenever it reports true.
 */
package com.calravik.jewelfie.jfuicommon.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calravik.jewelfie.jfnetworklib.AppWorkingMode;
import com.calravik.jewelfie.jfnetworklib.model.Material;
import com.calravik.jewelfie.jfnetworklib.model.SiteThemeModel;
import com.calravik.jewelfie.jfuicommon.JFUICommonLibManager;
import com.calravik.jewelfie.jfuicommon.Model.AppSettingList;
import com.calravik.jewelfie.jfuicommon.OfflineDownloadManagerStatus;
import com.calravik.jewelfie.jfuicommon.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * @description This class is used to store value into local shared preferences
 */
public class SharedPreferencesUtil {

    public static final String SEARCH_TERM = "search history";

    public static final String PRIMARY_DARK_COLOR_HEX = "primary-dark-color-hex";
    public static final String PRIMARY_COLOR_HEX = "primary-color-hex";
    public static final String ACCENT_COLOR_HEX = "accent-color-hex";
    public static final String REVIEW_STATUS = "review-mandatory";

    /**
     * All keys here share the one default preferences store, including the URL-path keys written
     * by setImageCacheSize, so a new key must not equal any of them.
     */
    public static final String LAST_MODIFIED_DATE = "modifiedDate";
    public static final String BRANDING_URL = "BrandingUrl";


    public static void setLastModifiedDate(final Context context, final String date) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(LAST_MODIFIED_DATE, date);
        editor.commit();
    }

    /**
     * Returns null until setLastModifiedDate has stored a value.
     */
    public static String getLastModifiedDate(final Context context) {
        String date = null;
        date = PreferenceManager.getDefaultSharedPreferences(context).getString(LAST_MODIFIED_DATE, null);
        return date;
    }

    public static void setBrandingUrl(final Context context, final String url) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(BRANDING_URL, url);
        editor.commit();
    }

    public static String getBrandingUrl(final Context context) {
        String brandingUrl = null;
        brandingUrl = PreferenceManager.getDefaultSharedPreferences(context).getString(BRANDING_URL, null);
        return brandingUrl;
    }

    /**
     * The URL path itself is the key, so each path gets its own entry. The context comes from
     * JFUICommonLibManager rather than from a parameter, so that manager must already hold one.
     */
    public static void setImageCacheSize(Long imageCacheSize, String urlPath) {

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(JFUICommonLibManager.getInstance().getContext()).edit();
        editor.putLong(urlPath, imageCacheSize);
        editor.commit();
    }

    /**
     * Returns 0 for a path that was never stored.
     */
    public static Long getImageCache(String urlPath) {

        return PreferenceManager.getDefaultSharedPreferences(JFUICommonLibManager.getInstance().getContext()).getLong(urlPath, 0);
    }


    public static final String FIRST_INSTALL_FLAG = "FIRST_INSTALL";

    private static final String CATEGORIES_LAST_SYNC_DATE = "categories-sync-date";
    private static final String MATERIAL_LAST_SYNC_DATE = "material-sync-date";
    private static final String USERS_LAST_SYNC_TIME = "users_last_sync_time";

    /**
     * The flag reads true until setInstallFlag writes false, so every call before then re-enables
     * the Home, TryOn and Capture help screens; the Preview and AdjustPoint screens are not
     * touched.
     */
    public static boolean isFirstRun(final Context context) {
        boolean isFirstRun = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(FIRST_INSTALL_FLAG, true);
        if (isFirstRun) {
            setHelpScreenVisibilityForScreen(HelpScreenManager.Screen.HomeScreen, true, context);
            setHelpScreenVisibilityForScreen(HelpScreenManager.Screen.TryOnScreen, true, context);
            setHelpScreenVisibilityForScreen(HelpScreenManager.Screen.CaptureScreen, true, context);

        }

        return isFirstRun;
    }

    public static final String SHOULD_LOAD_SIGN_UP_LOGO = "shouldLoadSignUpLogo";

    /**
     * Reads false on a fresh install. setInstallFlag turns it on and setSignUpLogoLoadFlag turns
     * it off again.
     */
    public static boolean shouldLoadSignUpLogo(final Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(SHOULD_LOAD_SIGN_UP_LOGO, false);
    }

    public static void setSignUpLogoLoadFlag(final Context context) {
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(SHOULD_LOAD_SIGN_UP_LOGO, false);
        editor.commit();
    }


    /**
     * Both flags go out in one commit, so a reader never sees the install flag cleared without the
     * sign-up logo flag set.
     */
    public static void setInstallFlag(final Context context) {
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(FIRST_INSTALL_FLAG, false);
        editor.putBoolean(SHOULD_LOAD_SIGN_UP_LOGO, true);
        editor.commit();
    }

    public static final String SERVER_CERT_ACCEPTED = "SERVER_CERT_ACCEPTED";

    /**
     * Only ever writes true; none of these methods sets it back to false.
     */
    public static void setSSLCertTrusted(final Context context) {
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(SERVER_CERT_ACCEPTED, true);
        editor.commit();
    }

    public static boolean isSSLCertTrusted(final Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(SERVER_CERT_ACCEPTED, false);
    }

    public static final String RATE_APP_FLAG = "alreadyRated";

    public static final String TOTAL_RUN_COUNT = "totalStartCount";

    /**
     * Holds the value last written by saveApplicationRunCount and serves as the fallback default
     * in getApplicationRunCount; it stays 0 until saveApplicationRunCount runs.
     */
    public static int count;

    /**
     * Reads the stored count, adds one and commits it, e.g. a stored 4 becomes 5. When nothing is
     * stored it starts from 0, so the first call saves 1.
     */
    public static void saveApplicationRunCount(final Context context) {
        count = PreferenceManager.getDefaultSharedPreferences(context).getInt(TOTAL_RUN_COUNT, 0);
        ++count;

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt(TOTAL_RUN_COUNT, count);
        editor.commit();
    }

    public static int getApplicationRunCount(final Context context) {
        // When the key is missing, this returns the static count instead of a fixed 0.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(TOTAL_RUN_COUNT, count);
    }

    public static void setDialogFlag(final Context context) {
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // Only ever writes false; getDialogFlag reads true until this has run once.
        editor.putBoolean(RATE_APP_FLAG, false);
        editor.commit();
    }

    public static boolean getDialogFlag(final Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(RATE_APP_FLAG, true);
    }


    public static void setNotificationState(final Context context, final AppSettingList appSettingList) {
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // The key is the setting's toString value. getNotificationState reads a key taken from a
        // string resource, so the two meet only when that resource equals the setting's toString.
        editor.putBoolean(appSettingList.getAppSetting().toString(), appSettingList.isEnable());
        editor.commit();
    }

    public static boolean getNotificationState(final Context context) {
        String pushNotificationFlagKey = context.getString(R.string.notification_preference);
        // Defaults to true when the key was never written.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(pushNotificationFlagKey, true);
    }


    public static final String METAL_PRICE_VISIBILITY = "metalPriceVisibility";

    public static boolean isMetalPriceVisible(final Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(METAL_PRICE_VISIBILITY, false);
    }


    /*
    * Home Activity help dialog show/no show key
    * */

    public static final String HOME_HELP_SCREEN_KEY = "homehelpscreenkey";


    /*
    * Try On Activity help dialog show/no show key
    * */

    public static final String TRY_ON_HELP_SCREEN_KEY = "tryonhelpscreenkey";


    /*
    * Capture Activity help dialog show/no show key
    * */

    public static final String CAPTURE_HELP_SCREEN_KEY = "capturehelpscreenkey";


    /*
    * Recapture Activity help dialog show/no show key
    * */

    public static final String RECAPTURE_HELP_SCREEN_KEY = "recapturehelpscreenkey";


    /*
    * Adjust Activity help dialog show/no show key
    * */

    public static final String ADJUSTPOINT_HELP_SCREEN_KEY = "adjustpointhelpscreenkey";

    /**
     * Each known screen reads true when its key is absent, so help shows by default. A screen not
     * named in the switch yields false. The value is returned exactly as
     * setHelpScreenVisibilityForScreen stored it.
     */
    static boolean isHelpScreenEnabledForScreen(final HelpScreenManager.Screen screen, final Context context) {

        boolean b = false;

        SharedPreferences s = PreferenceManager.getDefaultSharedPreferences(context);

        switch (screen) {

            case HomeScreen:
                b = s.getBoolean(HOME_HELP_SCREEN_KEY, true);
                break;

            case TryOnScreen:
                b = s.getBoolean(TRY_ON_HELP_SCREEN_KEY, true);
                break;

            case CaptureScreen:
                b = s.getBoolean(CAPTURE_HELP_SCREEN_KEY, true);
                break;

            case PreviewScreen:
                b = s.getBoolean(RECAPTURE_HELP_SCREEN_KEY, true);
                break;

            case AdjustPointScreen:
                b = s.getBoolean(ADJUSTPOINT_HELP_SCREEN_KEY, true);
                break;

            default:
                break;
        }
        return b;
    }

    public static final String PRECIOUS_METAL_LIST = "preciousMetalList";
    public static final String PRECIOUS_METAL_FETCH_TIME = "preciousMetalFetchTime";

    /**
     * When the list was last saved; the current time when it never was.
     */
    public static long getPreciousMetalFetchTime(final Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong(PRECIOUS_METAL_FETCH_TIME, System.currentTimeMillis());
    }

    public static ArrayList<Material> getPreciousMetalList(final Context context) {
        final SharedPreferences s = PreferenceManager.getDefaultSharedPreferences(context);
        final Gson gson = new Gson();
        // An empty string stands for a list that was never saved.
        final String json = s.getString(PRECIOUS_METAL_LIST, "");
        final Type listType = new TypeToken<List<Material>>() {
        }.getType();
        // Gson gives null for empty input, so this returns null until saveListPreciousMetal has
        // run. For a List type Gson builds an ArrayList, which is why the result can be held as
        // ArrayList.
        final ArrayList<Material> arrayList = gson.fromJson(json, listType);

        return arrayList;
    }


    public static void setPreciousMetalPriceVisibility(final boolean isVisible, final Context context) {
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(METAL_PRICE_VISIBILITY, isVisible);
        // apply updates memory at once and writes to disk later, unlike the commit used by
        // saveListPreciousMetal.
        editor.apply();
    }

    public static void saveListPreciousMetal(final ArrayList<Material> list, final Context context) {
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        final Gson gson = new Gson();
        // The list and its fetch time go into one commit, so getPreciousMetalFetchTime always
        // matches the stored list once one exists.
        final String json = gson.toJson(list);
        editor.putString(PRECIOUS_METAL_LIST, json);
        editor.putLong(PRECIOUS_METAL_FETCH_TIME, System.currentTimeMillis());
        editor.commit();
    }

    // Set should show flag for the given help screen to given flag

    public static void setHelpScreenVisibilityForScreen(final HelpScreenManager.Screen screen, final boolean shouldNotShow, final Context context) {

        // The flag is stored as given for the chosen screen; isFirstRun passes true here to turn
        // help back on. A screen not in the switch leads to an empty apply.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();

        switch (screen) {

            case HomeScreen:
                editor.putBoolean(HOME_HELP_SCREEN_KEY, shouldNotShow);
                break;

            case TryOnScreen:
                editor.putBoolean(TRY_ON_HELP_SCREEN_KEY, shouldNotShow);
                break;


            case CaptureScreen:
                editor.putBoolean(CAPTURE_HELP_SCREEN_KEY, shouldNotShow);
                break;

            case PreviewScreen:
                editor.putBoolean(RECAPTURE_HELP_SCREEN_KEY, shouldNotShow);
                break;

            case AdjustPointScreen:
                editor.putBoolean(ADJUSTPOINT_HELP_SCREEN_KEY, shouldNotShow);
                break;

            default:
                break;
        }
        editor.apply();
    }


    private static final String APP_WORKING_MODE = "app_working_mode";

    public static void saveAppWorkingMode(final Context context, final AppWorkingMode appWorkingMode) {
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // Stored as the enum ordinal, so reordering AppWorkingMode constants changes what saved
        // values mean.
        editor.putInt(APP_WORKING_MODE, appWorkingMode.ordinal());
        editor.apply();
    }

    public static AppWorkingMode getAppWorkingMode(final Context context, final AppWorkingMode defaultAppWorkingMode) {

        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // When nothing is stored, the default's ordinal stands in, so the default decides the
        // result.
        final int savedMode = sharedPreferences.getInt(APP_WORKING_MODE, defaultAppWorkingMode.ordinal());
        AppWorkingMode mode;

        // Only the Offline ordinal maps to Offline; any other stored number, including an unknown
        // one, gives Online.
        if (savedMode == AppWorkingMode.AppWorkingModeOffline.ordinal()) {
            mode = AppWorkingMode.AppWorkingModeOffline;
        } else {
            mode = AppWorkingMode.AppWorkingModeOnline;
        }

        return mode;
    }

    public static boolean isReviewMandatory(final Context context) {
        // Reads false until setReviewMandatoryStatus writes a value, unlike the agreement flag,
        // which reads true.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(REVIEW_STATUS, false);
    }

    public static void setReviewMandatoryStatus(final Context context, boolean status) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(REVIEW_STATUS, status).commit();
    }

    public static void setAgreementDialogMandatoryStatus(final Context context, boolean status) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(AGREEMENT_DIALOG_STATUS, status).commit();
    }


    /**
     * Not final, but its initializer runs when the class is initialized, before any of these
     * methods can use it.
     */
    private static String AGREEMENT_DIALOG_STATUS = "agreement_mandatory";

    public static boolean isAgreementDialogMandatory(final Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(AGREEMENT_DIALOG_STATUS, true);
    }


    private static final String OFFLINE_DOWNLOAD_MANAGER_STATUS = "download_manager_status";

    public static void saveDownloadManagerStatus(final Context context, final OfflineDownloadManagerStatus status) {
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt(OFFLINE_DOWNLOAD_MANAGER_STATUS, status.ordinal());
        editor.apply();
    }

    public static OfflineDownloadManagerStatus getDownloadManagerStatus(final Context context, final OfflineDownloadManagerStatus defaultStatus) {
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Stored as the enum ordinal, so reordering OfflineDownloadManagerStatus constants changes
        // what saved values mean.
        final int savedStatus = sharedPreferences.getInt(OFFLINE_DOWNLOAD_MANAGER_STATUS, defaultStatus.ordinal());
        // Starts at the default, so a stored number matching none of the four states leaves the
        // default in place.
        OfflineDownloadManagerStatus status = defaultStatus;

        if (savedStatus == OfflineDownloadManagerStatus.NONE.ordinal()) {
            status = OfflineDownloadManagerStatus.NONE;
        } else if (savedStatus == OfflineDownloadManagerStatus.IN_PROGRESS.ordinal()) {
            status = OfflineDownloadManagerStatus.IN_PROGRESS;
        } else if (savedStatus == OfflineDownloadManagerStatus.SUCCESS.ordinal()) {
            status = OfflineDownloadManagerStatus.SUCCESS;
        } else if (savedStatus == OfflineDownloadManagerStatus.FAILURE.ordinal()) {
            status = OfflineDownloadManagerStatus.FAILURE;
        }
        return status;
    }

    public static String getPrimaryColorHex(final Context context) {
        String key = PreferenceManager.getDefaultSharedPreferences(context).getString(PRIMARY_COLOR_HEX, null);
        // Falls back to the bundled color resource when no theme color was saved.
        if (key == null) {
            key = context.getResources().getString(R.string.primary_color);
        }
        return key;
    }

    static String getPrimaryDarkColorHex(final Context context) {
        String key = PreferenceManager.getDefaultSharedPreferences(context).getString(PRIMARY_DARK_COLOR_HEX, null);
        if (key == null) {
            key = context.getResources().getString(R.string.primary_dark_color);
        }
        return key;
    }

    static String getAccentColorHex(final Context context) {
        String key = PreferenceManager.getDefaultSharedPreferences(context).getString(ACCENT_COLOR_HEX, null);
        if (key == null) {
            key = context.getResources().getString(R.string.accent_color);
        }
        return key;
    }

    public static void saveThemeColors(final Context context, SiteThemeModel siteThemeModel) {
        // Each color goes out in its own commit, so a reader between the writes can see a mix of
        // old and new colors. Putting null removes the key in SharedPreferences, so a missing
        // color in the model falls back to the resource color.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(PRIMARY_COLOR_HEX, siteThemeModel.getPrimaryColor()).commit();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(PRIMARY_DARK_COLOR_HEX, siteThemeModel.getPrimaryDarkColor()).commit();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(ACCENT_COLOR_HEX, siteThemeModel.getAccentColor()).commit();
    }


    public static String getUsersLastSyncTime(final Context context) {
        // The sync time is stored as the caller's string, unparsed, and reads null until the first
        // update.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(USERS_LAST_SYNC_TIME, null);
    }

    public static void updateUsersDownloadLastSyncTime(final Context context, final String syncTime) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(USERS_LAST_SYNC_TIME, syncTime).apply();
    }


    public static String getMaterialLastSyncTime(final Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(MATERIAL_LAST_SYNC_DATE, null);
    }

    public static void updateMaterialDownloadLastSyncTime(final Context context, final String syncTime) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(MATERIAL_LAST_SYNC_DATE, syncTime).apply();
    }


    public static String getCategoriesLastSyncTime(final Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(CATEGORIES_LAST_SYNC_DATE, null);
    }

    public static void updateCategoriesDownloadLastSyncTime(final Context context, final String syncTime) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(CATEGORIES_LAST_SYNC_DATE, syncTime).apply();
    }

    private static final String GENERAL_DATA_SYNC_STATUS = "general-data-sync-status";

    public static boolean isGeneralDataDownloaded(final Context context) {
        // Reads false until setGeneralDataDownloadStatus writes true.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(GENERAL_DATA_SYNC_STATUS, false);
    }


    public static void setGeneralDataDownloadStatus(final Context context, final boolean status) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(GENERAL_DATA_SYNC_STATUS, status).apply();
    }


    private static final String ADMIN_LOGIN_EMAIL = "admin_login_email";

    public static String getAdminLoginEmail(final Context context) {
        // Returns null when no email has been saved.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(ADMIN_LOGIN_EMAIL, null);
    }

    public static void setAdminLoginEmail(final Context context, final String email) {
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(ADMIN_LOGIN_EMAIL, email);
        editor.apply();
    }

    /*Base Url*/
    private static final String BASE_URL = "base_url";

    public static void saveBaseUrl(final Context context, String baseUrl) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(BASE_URL, baseUrl).apply();
    }


    public static String getBaseUrl(final Context context, final String defaultBaseUrl) {

        // The caller's default is returned until saveBaseUrl has stored a value.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(BASE_URL, defaultBaseUrl);
    }

    private static final String ENVIROMENT_TYPE = "enviroment";

    public static void saveEnviromentType(final Context context, final String enviromentType) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(ENVIROMENT_TYPE, enviromentType).apply();
    }


    public static String getEnviromentType(final Context context, final String defaultEnviromentType) {
        // The caller's default is returned until saveEnviromentType has stored a value.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(ENVIROMENT_TYPE, defaultEnviromentType);
    }

    private static final String FAILED_URLS_KEY = "failed-urls";

}
