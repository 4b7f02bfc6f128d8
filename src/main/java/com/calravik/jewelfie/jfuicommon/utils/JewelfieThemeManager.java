package com.calravik.jewelfie.jfuicommon.utils;

import android.content.Context;
import android.graphics.Color;

import com.calravik.jewelfie.jfnetworklib.model.SiteThemeModel;

/**
 * Holds the tenant's theme colours that the screens apply at runtime.
 */
public class JewelfieThemeManager {

    private static JewelfieThemeManager mManager;

    private int mPrimaryColor;
    private int mPrimaryDarkColor;
    private int mAccentColor;

    public static JewelfieThemeManager getManager() {
        if (mManager == null) {
            mManager = new JewelfieThemeManager();
        }
        return mManager;
    }

    /**
     * Saves the given site theme, if any, and loads the colours from the saved theme. With no
     * saved theme the bundled colours are used.
     *
     * @param context        any context of the app
     * @param siteThemeModel the theme fetched from the server, or null to load the saved one
     */
    public void setUpThemeColors(Context context, SiteThemeModel siteThemeModel) {
        if (siteThemeModel != null) {
            SharedPreferencesUtil.saveThemeColors(context, siteThemeModel);
        }
        mPrimaryColor = Color.parseColor(SharedPreferencesUtil.getPrimaryColorHex(context));
        mPrimaryDarkColor = Color.parseColor(SharedPreferencesUtil.getPrimaryDarkColorHex(context));
        mAccentColor = Color.parseColor(SharedPreferencesUtil.getAccentColorHex(context));
    }

    public int getPrimaryColor() {
        return mPrimaryColor;
    }

    public int getPrimaryDarkColor() {
        return mPrimaryDarkColor;
    }

    public int getAccentColor() {
        return mAccentColor;
    }
}
