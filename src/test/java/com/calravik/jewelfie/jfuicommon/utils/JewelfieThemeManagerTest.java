package com.calravik.jewelfie.jfuicommon.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.graphics.Color;

import com.calravik.jewelfie.jfnetworklib.model.SiteThemeModel;
import com.calravik.jewelfie.jfuicommon.R;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The screens' colours: the bundled ones until the tenant's site theme is fetched, then the
 * theme's, also on the next start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JewelfieThemeManagerTest {

    @Test
    public void themeColoursComeFromTheSiteTheme() {
        Context context = RuntimeEnvironment.getApplication();
        JewelfieThemeManager manager = JewelfieThemeManager.getManager();
        // As JewelFieApp.onCreate does, with no theme saved yet.
        manager.setUpThemeColors(context, null);
        assertEquals(Color.parseColor(context.getString(R.string.primary_color)), manager.getPrimaryColor());

        SiteThemeModel siteTheme = new Gson().fromJson("{\"CustomColorThemes\":["
                + "{\"Name\":\"PrimaryColor\",\"HexCode\":\"1A2B3C\"},"
                + "{\"Name\":\"accentcolor\",\"HexCode\":\"#4D5E6F\"}]}", SiteThemeModel.class);
        manager.setUpThemeColors(context, siteTheme);
        // The next start sets the colours up again from what was saved.
        manager.setUpThemeColors(context, null);

        assertEquals(Color.parseColor("#1A2B3C"), manager.getPrimaryColor());
        assertEquals(Color.parseColor("#4D5E6F"), manager.getAccentColor());
        // A colour the theme leaves out keeps the default.
        assertEquals(Color.parseColor(context.getString(R.string.primary_dark_color)), manager.getPrimaryDarkColor());
    }
}
