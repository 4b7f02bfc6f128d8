/*
 * Supplies the app's theme colors and logo URL from site theme JSON. Each color getter scans the
 * CustomColorThemes entries for one color name, compared without regard to case. It falls back to
 * a built-in hex default when the list, a matching entry or that entry's hex code is absent. Every
 * value returned contains a '#'.
 */
package com.calravik.jewelfie.jfnetworklib.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SiteThemeModel {

    /**
     * Compared case-insensitively, so an entry named "primarycolor" also matches.
     */
    private static final String PRIMARY_COLOR_KEY = "PrimaryColor";
    private static final String DEFAULT_PRIMARY_COLOR_HEX = "#443266";

    private static final String PRIMARY_DARK_COLOR_KEY = "PrimaryDarkColor";
    private static final String DEFAULT_PRIMARY_DARK_COLOR_HEX = "#634080";

    private static final String ACCENT_COLOR_KEY = "AccentColor";
    private static final String DEFAULT_ACCENT_COLOR_HEX = "#64366A";


    @SerializedName("CustomColorThemes")
    private ArrayList<AppThemeModel> mAppThemeModels;

    @SerializedName("LogoUrl")
    private String mLogoUrl;

    public String getmLogoUrl() {
        return mLogoUrl;
    }

    public ArrayList<AppThemeModel> getmAppThemeModels() {
        return mAppThemeModels;
    }

    /**
     * Scans every entry without stopping at a match, so if two entries share the name, the later
     * one wins. An entry with a null name throws NullPointerException at equalsIgnoreCase.
     */
    public String getPrimaryColor() {
        String hexCode = DEFAULT_PRIMARY_COLOR_HEX;
        if (getmAppThemeModels() != null) {
            for (AppThemeModel themeModel : getmAppThemeModels()) {
                if (themeModel.getmColorName().equalsIgnoreCase(PRIMARY_COLOR_KEY)) {
                    hexCode = themeModel.getmHexCode();
                }
            }
        }
        // A matched entry whose hex code is null falls back to the default instead of returning
        // null.
        if (hexCode == null) {
            return DEFAULT_PRIMARY_COLOR_HEX;
        }
        // Adds '#' only when none appears anywhere in the string: "1A2B3C" becomes "#1A2B3C",
        // while "#1A2B3C" is returned unchanged.
        if (hexCode.contains("#"))
            return hexCode;
        else
            return "#" + hexCode;
    }

    /**
     * Same lookup as getPrimaryColor, keyed on PrimaryDarkColor and falling back to its own
     * default.
     */
    public String getPrimaryDarkColor() {
        String hexCode = DEFAULT_PRIMARY_DARK_COLOR_HEX;
        if (getmAppThemeModels() != null) {
            for (AppThemeModel themeModel : getmAppThemeModels()) {
                if (themeModel.getmColorName().equalsIgnoreCase(PRIMARY_DARK_COLOR_KEY)) {
                    hexCode = themeModel.getmHexCode();
                }
            }
        }
        if (hexCode == null) {
            return DEFAULT_PRIMARY_DARK_COLOR_HEX;
        }
        if (hexCode.contains("#"))
            return hexCode;
        else
            return "#" + hexCode;
    }

    /**
     * Same lookup again, keyed on AccentColor, with its own default.
     */
    public String getAccentColor() {
        String hexCode = DEFAULT_ACCENT_COLOR_HEX;
        if (getmAppThemeModels() != null) {
            for (AppThemeModel themeModel : getmAppThemeModels()) {
                if (themeModel.getmColorName().equalsIgnoreCase(ACCENT_COLOR_KEY)) {
                    hexCode = themeModel.getmHexCode();
                }
            }
        }
        if (hexCode == null) {
            return DEFAULT_ACCENT_COLOR_HEX;
        }
        if (hexCode.contains("#"))
            return hexCode;
        else
            return "#" + hexCode;
    }

    /**
     * One named color from the CustomColorThemes array; Name is matched against the key constants
     * above, and HexCode may arrive with or without '#'.
     */
    private class AppThemeModel {
        @SerializedName("Name")
        private String mColorName;

        @SerializedName("HexCode")
        private String mHexCode;

        public String getmColorName() {
            return mColorName;
        }

        public String getmHexCode() {
            return mHexCode;
        }
    }


}
