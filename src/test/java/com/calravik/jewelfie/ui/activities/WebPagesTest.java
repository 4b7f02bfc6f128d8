/*
 * Robolectric tests, in a wide landscape configuration, of web content shown inside the app. They
 * cover the Contact Us page from the drawer, a custom category page on the home screen with a tel:
 * link, and the sign-in screen's Google and Facebook buttons, including a Google result the server
 * rejects. Each test starts the home screen with TestScreens.startHome and follows the intent or
 * screen the app opens. Web checks read what ShadowWebView recorded from loadDataWithBaseURL, and
 * expected URLs are built from tenant.json and the server's HTTPS URL.
 */
package com.calravik.jewelfie.ui.activities;

import static com.calravik.jewelfie.core.TestScreens.await;
import static com.calravik.jewelfie.core.TestScreens.chooseDrawerOption;
import static com.calravik.jewelfie.core.TestScreens.data;
import static com.calravik.jewelfie.core.TestScreens.idle;
import static com.calravik.jewelfie.core.TestScreens.next;
import static com.calravik.jewelfie.core.TestScreens.nextIntent;
import static com.calravik.jewelfie.core.TestScreens.startHome;
import static com.calravik.jewelfie.core.TestScreens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import androidx.recyclerview.widget.RecyclerView;

import com.calravik.jewelfie.R;
import com.calravik.jewelfie.database.databasemodels.UserDao;
import com.calravik.jewelfie.jfnetworklib.model.User;
import com.calravik.jewelfie.stubserver.StubApiServer;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/**
 * The shop's own web pages shown in the app: Contact Us from the drawer, fetched from the
 * stand-in server and shown without the site's navigation bar and footer; the sign-in screen's
 * Google and Facebook buttons, and a Google sign-in the sign-in service does not accept.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w900dp-h600dp-land")
public class WebPagesTest {

    @Test
    public void contactUsFromDrawerShowsTheShopsPageWithoutItsChrome() {
        MainActivityNew home = startHome();
        chooseDrawerOption(home, "Contact Us");
        // nextIntent returns the intent started for SimpleWebViewActivity. Its URL extra must
        // equal the server's HTTPS base joined with the tenant's ContactUsUrl.
        Intent open = nextIntent(home, SimpleWebViewActivity.class);
        JsonObject tenant = data("tenant.json").getAsJsonObject().getAsJsonObject("Tenant");
        String url = StubApiServer.getInstance().getHttpsUrl() + tenant.get("ContactUsUrl").getAsString();
        assertEquals(url, open.getStringExtra(SimpleWebViewActivity.URL));

        SimpleWebViewActivity page = Robolectric.buildActivity(SimpleWebViewActivity.class, open).setup().get();
        ShadowWebView web = shadowOf((WebView) page.findViewById(R.id.contactUsWebView));
        // The page is fetched and then handed to the WebView as data, so the test waits for that
        // load. A base URL equal to the page URL lets relative links in the HTML resolve against
        // the site.
        await(() -> web.getLastLoadDataWithBaseURL() != null);
        assertEquals(url, web.getLastLoadDataWithBaseURL().baseUrl);
        String html = web.getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("Laxmi Road") && html.contains("Zaveri Bazaar"));
        // Expected content must be present and the strings navbar and footer absent. This shows
        // the site's navigation bar and footer were removed before loading. The HTML is the
        // assertion message, so a failure prints it.
        assertFalse(html, html.contains("navbar") || html.contains("footer"));
    }

    @Test
    public void customCategoryShowsItsPageAndAPhoneLinkGoesToTheDialler() {
        MainActivityNew home = startHome();
        RecyclerView categories = home.findViewById(R.id.category_recycler_view);
        // Categories come from the server, so the test waits for the title, then clicks that row's
        // outer layout. Only child views currently laid out are scanned.
        await(() -> texts(categories, R.id.category_title_textview).contains("Jewellery Care"));
        for (int i = 0; i < categories.getChildCount(); i++) {
            if (texts(categories.getChildAt(i), R.id.category_title_textview).contains("Jewellery Care")) {
                categories.getChildAt(i).findViewById(R.id.category_item_outter_layout).performClick();
            }
        }
        // The custom web view exists only after the category click takes effect, so both its
        // presence and a recorded load are awaited.
        await(() -> home.findViewById(R.id.customWebView) != null
                && shadowOf((WebView) home.findViewById(R.id.customWebView)).getLastLoadDataWithBaseURL() != null);
        WebView web = home.findViewById(R.id.customWebView);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("soft pouch"));

        // a shop's number tapped on the page
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:+919800000001");
        // The test calls the WebViewClient directly, as the WebView would on a link tap. The app
        // is expected to answer with an ACTION_VIEW intent for the same tel: URI.
        await(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent dial = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals("tel:+919800000001", dial.getDataString());
    }

    @Test
    public void googleSignInTheSignInServiceRefusesLeavesAGuest() {
        MainActivityNew home = startHome();
        chooseDrawerOption(home, "Login/SignUp");
        UserAuthenticationActivity login = next(home, UserAuthenticationActivity.class);
        // Each button's visibility must match its string resource as read by flag, so the test
        // holds whichever way the resource is set.
        assertEquals(flag(login, R.string.firebase_google_sign_in), login.findViewById(R.id.google_sign_in_button).getVisibility());
        assertEquals(flag(login, R.string.firebase_facebook_sign_in), login.findViewById(R.id.facebookSignInButton).getVisibility());

        // Earlier start records are cleared so that the next for-result start is the one the
        // Google tap makes.
        shadowOf(login).clearNextStartedActivities();
        // The Google button passes on the taps of the button it wraps.
        ((ViewGroup) login.findViewById(R.id.google_sign_in_button)).getChildAt(0).performClick();
        Intent google = shadowOf(login).getNextStartedActivityForResult().intent;
        // The result carries a default GoogleSignInAccount under the key googleSignInAccount. The
        // server refuses it, so the app must show the failure toast, keep the stored user a guest
        // and leave the sign-in screen open.
        Intent account = new Intent().putExtra("googleSignInAccount", GoogleSignInAccount.createDefault());
        shadowOf(login).receiveResult(google, Activity.RESULT_OK, account);
        idle();

        assertEquals("Failed sign in with google", ShadowToast.getTextOfLatestToast());
        assertEquals(User.UserType.GUEST, new UserDao().getUser().getUserType());
        assertFalse(login.isFinishing());
    }

    /**
     * The visibility the string resource's "true" or other value asks for.
     */
    private static int flag(Activity activity, int id) {
        // The match ignores case, so "TRUE" or "true" gives VISIBLE and any other value gives
        // GONE.
        return activity.getString(id).equalsIgnoreCase("true") ? View.VISIBLE : View.GONE;
    }
}
