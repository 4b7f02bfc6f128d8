package com.calravik.jewelfie.ui.activities;

import static com.calravik.jewelfie.core.TestScreens.await;
import static com.calravik.jewelfie.core.TestScreens.chooseDrawerOption;
import static com.calravik.jewelfie.core.TestScreens.data;
import static com.calravik.jewelfie.core.TestScreens.nextIntent;
import static com.calravik.jewelfie.core.TestScreens.startHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.calravik.jewelfie.R;
import com.calravik.jewelfie.stubserver.StubApiServer;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

/**
 * The shop's own web pages shown in the app: Contact Us from the drawer, fetched from the
 * stand-in server and shown without the site's navigation bar and footer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w900dp-h600dp-land")
public class WebPagesTest {

    @Test
    public void contactUsFromDrawerShowsTheShopsPageWithoutItsChrome() {
        MainActivityNew home = startHome();
        chooseDrawerOption(home, "Contact Us");
        Intent open = nextIntent(home, SimpleWebViewActivity.class);
        JsonObject tenant = data("tenant.json").getAsJsonObject().getAsJsonObject("Tenant");
        String url = StubApiServer.getInstance().getHttpsUrl() + tenant.get("ContactUsUrl").getAsString();
        assertEquals(url, open.getStringExtra(SimpleWebViewActivity.URL));

        SimpleWebViewActivity page = Robolectric.buildActivity(SimpleWebViewActivity.class, open).setup().get();
        ShadowWebView web = shadowOf((WebView) page.findViewById(R.id.contactUsWebView));
        await(() -> web.getLastLoadDataWithBaseURL() != null);
        assertEquals(url, web.getLastLoadDataWithBaseURL().baseUrl);
        String html = web.getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("Laxmi Road") && html.contains("Zaveri Bazaar"));
        assertFalse(html, html.contains("navbar") || html.contains("footer"));
    }
}
