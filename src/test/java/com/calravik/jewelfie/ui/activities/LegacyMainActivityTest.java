/*
 * Robolectric tests that drive the legacy MainActivity against StubApiServer. setUp points the
 * app's saved base URL and the network library at the server before each test. startLegacyMain
 * runs the splash first so a guest session exists, then builds MainActivity directly. The drawer
 * test reads row titles through drawerTitles and compares the catalogue tab's text with names
 * taken from items.json through itemNames. The search test submits a term, then opens a fresh
 * MainActivity to read the stored history.
 */
package com.calravik.jewelfie.ui.activities;

import static com.calravik.jewelfie.core.TestScreens.await;
import static com.calravik.jewelfie.core.TestScreens.data;
import static com.calravik.jewelfie.core.TestScreens.idle;
import static com.calravik.jewelfie.core.TestScreens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.calravik.jewelfie.R;
import com.calravik.jewelfie.core.JewelFieApp;
import com.calravik.jewelfie.jfnetworklib.JFNetworkLibManager;
import com.calravik.jewelfie.jfuicommon.utils.SharedPreferencesUtil;
import com.calravik.jewelfie.model.NavigationDrawerSectionItem;
import com.calravik.jewelfie.stubserver.StubApiServer;
import com.calravik.jewelfie.ui.fragments.CategoryTabDisplayFragment;
import com.calravik.jewelfie.ui.fragments.LandingPageFragment;
import com.calravik.jewelfie.ui.fragments.NavigationGroupDetailFragment;
import com.calravik.jewelfie.ui.fragments.SearchViewFragment;
import com.google.gson.JsonElement;
import com.mobile.srijain.SplashPageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The legacy main screen (MainActivity) after the splash's guest start: its drawer lists the
 * server's categories and opens a catalogue (tabs of its items) and a group (its children), and
 * its search box keeps the terms searched.
 */
@RunWith(RobolectricTestRunner.class)
public class LegacyMainActivityTest {

    /**
     * The Robolectric application, cast to JewelFieApp so it can serve as both the context and the
     * last argument of the network library's initialisation; setUp sets it, and startLegacyMain
     * also uses it to build MainActivity's intent.
     */
    private JewelFieApp mApp;

    @Before
    public void setUp() {
        StubApiServer server = StubApiServer.getInstance();
        mApp = (JewelFieApp) RuntimeEnvironment.getApplication();
        // The saved base URL and the network library both get the same server URL, so requests go
        // to the stub whichever of the two a caller reads. This must happen before any activity is
        // built.
        SharedPreferencesUtil.saveBaseUrl(mApp, server.getBaseUrl());
        JFNetworkLibManager.getInstance().initialiseJFNetworkLib(mApp, server.getBaseUrl(), mApp);
    }

    @Test
    public void opensWithItsDrawerOfCategories() {
        MainActivity main = startLegacyMain();
        ListView drawerList = main.findViewById(R.id.navigationListView);
        // The drawer fills from the server asynchronously, so the test waits for the "Collections"
        // row before any assertion; otherwise the checks could run on a list that is not yet
        // filled.
        await(() -> drawerTitles(drawerList).contains("Collections"));

        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof LandingPageFragment);
        assertTrue(drawerTitles(drawerList).containsAll(List.of("Home", "Rings", "Offers")));

        // performItemClick takes an adapter position, and drawerTitles keeps list indices aligned
        // with positions by giving every other row an empty title. The view argument is null
        // because no row view is needed.
        drawerList.performItemClick(null, drawerTitles(drawerList).indexOf("Rings"), 0);
        idle();
        Fragment tabs = main.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(tabs instanceof CategoryTabDisplayFragment);
        // The expected names come from items.json filtered on CatalogId "cat-rings", so the check
        // follows the served data. An empty filter result would pass containsAll trivially.
        await(() -> texts(tabs.getView()).containsAll(itemNames("cat-rings")));

        // Back leaves the catalogue screen. The "Collections" position is then looked up again
        // rather than reused.
        main.onBackPressed();
        drawerList.performItemClick(null, drawerTitles(drawerList).indexOf("Collections"), 0);
        idle();
        Fragment group = main.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(group instanceof NavigationGroupDetailFragment);
        await(() -> texts(group.getView()).containsAll(List.of("Bridal", "Daily Wear")));
    }

    @Test
    public void searchIsKeptInTheHistory() {
        MainActivity main = startLegacyMain();
        AutoCompleteTextView searchBox = expandSearch(main);

        searchBox.setText("Kundan");
        // onEditorAction with IME_ACTION_SEARCH runs the same handling as the keyboard's search
        // key; idle then lets the fragment change run before the container is read.
        searchBox.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();

        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(shown instanceof SearchViewFragment);
        // Row 0 of the history list is its "clear" row; the newest term follows it.
        ListAdapter history = expandSearch(startLegacyMain()).getAdapter();
        // The history is read from a second, freshly started MainActivity, so it reflects what the
        // first screen stored rather than the first screen's adapter.
        assertEquals("Kundan", history.getItem(1));
    }

    /**
     * The splash signs a guest in; the legacy screen is then opened in place of the one it starts.
     */
    private MainActivity startLegacyMain() {
        // setup() takes the splash through create, start and resume. Its guest start completes
        // asynchronously, and a recorded next activity shows that it finished.
        SplashPageActivity splash = Robolectric.buildActivity(SplashPageActivity.class).setup().get();
        await(() -> shadowOf(splash).peekNextStartedActivity() != null);
        // The activity the splash asked for is not launched. MainActivity is built instead from an
        // explicit intent, and idle lets its start-up work run before it is returned.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(mApp, MainActivity.class)).setup().get();
        idle();
        return main;
    }

    private static AutoCompleteTextView expandSearch(MainActivity main) {
        // Expanding the toolbar's search item inflates its action view, and the text box is then
        // found by id inside the toolbar. The options menu must already exist, which activity
        // setup provides.
        main.getToolbar().getMenu().findItem(R.id.search).expandActionView();
        idle();
        return main.getToolbar().findViewById(R.id.search_view);
    }

    /**
     * The titles of the drawer's rows, by list position (section headers and the user space give
     * empty titles).
     */
    private static List<String> drawerTitles(ListView list) {
        List<String> titles = new ArrayList<>();
        // Each adapter position adds exactly one entry, so indexOf gives a clickable position.
        // Rows that are not NavigationDrawerSectionItem become "" and never match a title.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            titles.add(item instanceof NavigationDrawerSectionItem ? ((NavigationDrawerSectionItem) item).getTitle() : "");
        }
        return titles;
    }

    /**
     * Names of the catalogue's items in the category, from the data the stand-in server serves.
     */
    private static List<String> itemNames(String categoryId) {
        List<String> names = new ArrayList<>();
        // Keeps the Name of each entry whose CatalogId equals categoryId, in file order; an
        // unknown id gives an empty list.
        for (JsonElement item : data("items.json").getAsJsonArray()) {
            if (categoryId.equals(item.getAsJsonObject().get("CatalogId").getAsString())) {
                names.add(item.getAsJsonObject().get("Name").getAsString());
            }
        }
        return names;
    }
}
