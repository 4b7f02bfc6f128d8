/*
 * Robolectric tests, run in a wide landscape configuration, of the rates StubApiServer serves and
 * of app rating. The rates appear on the home screen's MaterialRateView and on
 * MaterialDetailsActivity2. The rate tests change a rate on the server, trigger the screen's
 * refresh and wait for the new formatted value. tearDown restores the two gold rates they change
 * on the shared server. The rating test checks the drawer's store intent, then seeds
 * TOTAL_RUN_COUNT and rebuilds the home activity to see whether the rating AlertDialog appears.
 */
package com.calravik.jewelfie.ui.activities;

import static com.calravik.jewelfie.core.TestScreens.await;
import static com.calravik.jewelfie.core.TestScreens.chooseDrawerOption;
import static com.calravik.jewelfie.core.TestScreens.find;
import static com.calravik.jewelfie.core.TestScreens.idle;
import static com.calravik.jewelfie.core.TestScreens.startHome;
import static com.calravik.jewelfie.core.TestScreens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.ExpandableListView;

import androidx.appcompat.app.AlertDialog;

import com.calravik.jewelfie.R;
import com.calravik.jewelfie.core.JewelFieApp;
import com.calravik.jewelfie.jfuicommon.utils.CommonUtil;
import com.calravik.jewelfie.jfuicommon.utils.SharedPreferencesUtil;
import com.calravik.jewelfie.stubserver.StubApiServer;
import com.calravik.jewelfie.ui.views.MaterialRateView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * Precious-metal prices from the stand-in server, on the home page's rate strip and on the
 * prices screen opened from the drawer, each refreshed after a rate change; rating the app from
 * the drawer and after the run count.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w900dp-h600dp-land")
public class MetalPricesAndRatingTest {

    /**
     * The single server instance from getInstance. Rates set on it stay set, which is why tearDown
     * resets them.
     */
    private StubApiServer mServer;
    private JewelFieApp mApp;

    @Before
    public void setUp() {
        mServer = StubApiServer.getInstance();
        mApp = (JewelFieApp) RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // Resets the material-level gold rate (null variant) to 6200 and the 24K variant to 7250.
        // These are the values the strip test and the prices test expect before they change
        // anything.
        mServer.setRate("mat-gold", null, 6200);
        mServer.setRate("mat-gold", "24K", 7250);
    }

    @Test
    public void homeRateStripShowsPublishedRatesAndRefreshes() {
        MainActivityNew home = startHome();
        // The strip appears only after the home content loads, so the test first waits for it to
        // exist, then waits for its material labels to fill.
        await(() -> find(home.getWindow().getDecorView(), MaterialRateView.class) != null);
        MaterialRateView strip = find(home.getWindow().getDecorView(), MaterialRateView.class);
        await(() -> !texts(strip, R.id.tv_material).isEmpty());

        assertEquals(List.of("Gold", "Silver"), texts(strip, R.id.tv_material));
        // The expected text goes through the app's own currency formatter, so the check does not
        // depend on the formatter's symbol or grouping.
        assertEquals(CommonUtil.getCurrencyPriceInDecimalFormat(6200), texts(strip, R.id.tv_rate).get(0));

        // The server rate changes first and the refresh icon is clicked after. The await can then
        // only pass if the strip fetched again and replaced its old 6200 text.
        mServer.setRate("mat-gold", null, 6300);
        strip.findViewById(R.id.iv_refresh_rate).performClick();

        await(() -> texts(strip, R.id.tv_rate).get(0).equals(CommonUtil.getCurrencyPriceInDecimalFormat(6300)));
    }

    @Test
    public void drawerOpensPricesScreenListingEachMaterialsVariants() {
        MainActivityNew home = startHome();
        chooseDrawerOption(home, "Precious Metal Prices");
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(MaterialDetailsActivity2.class.getName(), next.getComponent().getClassName());
        // The drawer only recorded a start intent. The prices activity is built from that same
        // intent so any extras it carries reach the screen.
        MaterialDetailsActivity2 prices = Robolectric.buildActivity(MaterialDetailsActivity2.class, next).setup().get();
        ExpandableListView list = prices.findViewById(R.id.expandableListView);
        // The test waits until the list has exactly two material groups. The Diamond check below
        // confirms that a third material is not among them.
        await(() -> list.getExpandableListAdapter().getGroupCount() == 2);

        list.expandGroup(0);
        list.expandGroup(1);
        idle();
        List<String> shown = texts(list, 0);
        assertTrue(shown.containsAll(List.of("Gold", "Silver")));
        assertFalse(shown.contains("Diamond"));
        assertTrue(shown.containsAll(List.of("24K", "22K", "18K", "925")));
        // The variant rate is shown with a leading space, so the expected string is built the same
        // way.
        assertTrue(shown.contains(" " + CommonUtil.getCurrencyFormattedPrice(7250f)));

        mServer.setRate("mat-gold", "24K", 7300);
        // The menu item with id material triggers the reload. Group 0 is expanded again on every
        // poll, so its variant rows are present whenever the list is rebuilt.
        shadowOf(prices).clickMenuItem(R.id.material);

        await(() -> {
            list.expandGroup(0);
            return texts(list, 0).contains(" " + CommonUtil.getCurrencyFormattedPrice(7300f));
        });
    }

    @Test
    public void rateAppFromDrawerAndAfterRunCount() {
        MainActivityNew home = startHome();
        chooseDrawerOption(home, "Rate App");
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse(mApp.getString(R.string.playstore_app_url) + mApp.getPackageName()), store.getData());

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mApp);
        // commit() writes synchronously, so the next activity creation reads the seeded count. At
        // 51 no rating question is expected; at 100 below, one is.
        prefs.edit().putInt(SharedPreferencesUtil.TOTAL_RUN_COUNT, 51).commit();
        Robolectric.buildActivity(MainActivityNew.class).setup();
        assertNull(rateDialog());

        prefs.edit().putInt(SharedPreferencesUtil.TOTAL_RUN_COUNT, 100).commit();
        Robolectric.buildActivity(MainActivityNew.class).setup();
        AlertDialog ask = rateDialog();
        assertNotNull(ask);
        // The negative button is expected to clear the dialog flag, which getDialogFlag then reads
        // as false.
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(SharedPreferencesUtil.getDialogFlag(mApp));
    }

    /**
     * The rating question, if one shows (the home page's help overlay is another dialog).
     */
    private static AlertDialog rateDialog() {
        // Returns the first shown AlertDialog that is still showing. Dialogs of other types are
        // skipped, and null means no rating question is up.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && dialog.isShowing()) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }
}
