/*
 * Robolectric tests that drive the app from its splash screen to the home screen in a wide
 * landscape configuration and check the screens against the JSON data files that StubApiServer
 * answers with. A test opens an activity through open(), waits in awaitStarted() for the intent
 * the running screen asks to start, and then builds that intent into the next activity, because
 * Robolectric only records started activities. Expected values are read from the same files with
 * data() and compared with the texts on screen. Every controller goes into mStarted so tearDown
 * can close it, and the server's minimum client version is reset after each test.
 */
package com.calravik.jewelfie.ui.activities;

import static com.calravik.jewelfie.core.TestScreens.await;
import static com.calravik.jewelfie.core.TestScreens.data;
import static com.calravik.jewelfie.core.TestScreens.idle;
import static com.calravik.jewelfie.core.TestScreens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.calravik.jewelfie.R;
import com.calravik.jewelfie.core.JewelFieApp;
import com.calravik.jewelfie.database.databasemodels.UserDao;
import com.calravik.jewelfie.jfnetworklib.model.User;
import com.calravik.jewelfie.jfuicommon.adapters.CatalogItemListAdapter;
import com.calravik.jewelfie.jfuicommon.fragments.HelpScreenDialogFragment;
import com.calravik.jewelfie.jfuicommon.utils.HelpScreenManager;
import com.calravik.jewelfie.stubserver.StubApiServer;
import com.calravik.jewelfie.ui.fragments.BrandPageFragment;
import com.calravik.jewelfie.ui.fragments.ForceUpgradeDialogFragment;
import com.calravik.jewelfie.ui.fragments.HomeNavigationFragment;
import com.calravik.jewelfie.ui.fragments.ProductDetailFragment;
import com.calravik.jewelfie.ui.fragments.QuickStartItemsFragment;
import com.calravik.jewelfie.ui.fragments.SearchViewFragment;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mobile.srijain.SplashPageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The start from the launcher to the home screen against the stand-in server: the splash signs
 * a guest in and opens MainActivityNew, whose category pane and landing page come from the
 * server; a category opens its items; a 410 answer and the un-authorised broadcast.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w900dp-h600dp-land")
public class HomeStartTest {

    /**
     * Singleton shared by every test, so anything a test sets on it stays set until tearDown
     * resets it.
     */
    private StubApiServer mServer;
    private JewelFieApp mApp;
    /**
     * Every controller a test builds, whether through open() or by hand, in start order; tearDown
     * closes each of them.
     */
    private final List<ActivityController<?>> mStarted = new ArrayList<>();

    @Before
    public void setUp() {
        mServer = StubApiServer.getInstance();
        mApp = (JewelFieApp) RuntimeEnvironment.getApplication();
        // The app's database outlives a test's application, so each start begins as a first one.
        new UserDao().deleteUser();
    }

    /**
     * Closes the screens the test opened: a window left open would be laid out again in the next
     * test, by then without this test's data.
     */
    @After
    public void tearDown() {
        // Clears the minimum version that goneAnswerOpensForceUpgrade sets, so later tests' starts
        // are not held to it.
        mServer.setMinimumClientVersion(null);
        for (ActivityController<?> controller : mStarted) {
            controller.close();
        }
    }

    @Test
    public void splashShowsItsViews() {
        // A null intent gives the plain launcher start.
        SplashPageActivity splash = open(SplashPageActivity.class, null);

        assertEquals(View.VISIBLE, splash.findViewById(com.mobile.srijain.R.id.splash_page_icon_view).getVisibility());
        // On a start that succeeds the retry control stays hidden; the next line confirms the
        // splash then moves on to the home screen.
        assertTrue(splash.findViewById(com.mobile.srijain.R.id.splash_try_again).getVisibility() != View.VISIBLE);
        assertNotNull(awaitStarted(MainActivityNew.class));
    }

    @Test
    public void guestStartLandsOnHomeFilledFromServer() {
        MainActivityNew home = startHome();

        // setUp deleted any stored user, so the user present now is the one the splash signed in,
        // and it must be a guest.
        assertEquals(User.UserType.GUEST, new UserDao().getUser().getUserType());
        List<String> categoryNames = new ArrayList<>();
        for (JsonElement category : data("categories.json").getAsJsonArray()) {
            categoryNames.add(category.getAsJsonObject().get("Name").getAsString());
        }
        RecyclerView categories = home.findViewById(R.id.category_recycler_view);
        // Only the rows that are laid out can be read, so the adapter count is matched against the
        // whole file and the shown titles against the file's first entries. For example, with 8
        // categories and 5 rows on screen, the 5 titles must equal the first 5 names.
        await(() -> categories.getAdapter().getItemCount() == categoryNames.size());
        List<String> shown = texts(categories, R.id.category_title_textview);
        assertTrue(shown.size() > 0);
        assertEquals(categoryNames.subList(0, shown.size()), shown);

        JsonObject homeData = data("home.json").getAsJsonObject();
        ViewPager banners = home.findViewById(R.id.imagesCarouselViewPager);
        assertEquals(homeData.getAsJsonArray("MobileAppCarouselPictures").size(), banners.getAdapter().getCount());
        String firstCarousel = homeData.getAsJsonArray("ItemCarousels").get(0).getAsJsonObject().get("DisplayName").getAsString();
        assertTrue(texts(home.findViewById(R.id.landingPageRecyclerView), 0).contains(firstCarousel));
        // the first home page brings its help overlay once
        await(() -> home.getSupportFragmentManager().findFragmentByTag("home") instanceof HelpScreenDialogFragment);
        // Once the overlay has been shown, HelpScreenManager no longer reports the home help as
        // due, which is what keeps it to a single showing.
        assertFalse(HelpScreenManager.shouldDisplayHelpForScreen(mApp, HelpScreenManager.Screen.HomeScreen));
    }

    @Test
    public void categoryOpensItsItemsAlsoOnARebuiltHomeScreen() {
        startHome();
        // a rotation rebuilds the screen, and the framework its fragments
        ActivityController<?> controller = mStarted.get(mStarted.size() - 1);
        controller.recreate();
        // After recreate the controller holds a new activity, so views must be looked up again on
        // it rather than on the old instance.
        MainActivityNew home = (MainActivityNew) controller.get();
        RecyclerView categories = home.findViewById(R.id.category_recycler_view);
        await(() -> categories.getAdapter().getItemCount() > 0);
        JsonObject category = data("categories.json").getAsJsonArray().get(0).getAsJsonObject();
        String categoryId = category.get("CategoryId").getAsString();
        // The expected names are the items whose CatalogId equals the first category's CategoryId.
        List<String> expected = new ArrayList<>();
        for (JsonElement item : data("items.json").getAsJsonArray()) {
            if (categoryId.equals(item.getAsJsonObject().get("CatalogId").getAsString())) {
                expected.add(item.getAsJsonObject().get("Name").getAsString());
            }
        }

        // This relies on the first laid-out row being the file's first category, the order that
        // guestStartLandsOnHomeFilledFromServer checks.
        categories.getChildAt(0).findViewById(R.id.category_item_outter_layout).performClick();

        HomeNavigationFragment navigation = (HomeNavigationFragment) home.getSupportFragmentManager().findFragmentById(R.id.container);
        await(() -> navigation.getChildFragmentManager().findFragmentById(R.id.display_container) instanceof SearchViewFragment);
        Fragment results = navigation.getChildFragmentManager().findFragmentById(R.id.display_container);
        // The search pane receives the category through its "id" argument.
        assertEquals(categoryId, results.getArguments().getString("id"));
        // containsAll allows the pane to show other texts as well as the category's items.
        await(() -> texts(results.getView(), 0).containsAll(expected));
    }

    @Test
    public void offersGroupKeepsItsRowsAndBackArrowOnARebuiltHomeScreen() {
        startHome();
        ActivityController<?> controller = mStarted.get(mStarted.size() - 1);
        MainActivityNew home = (MainActivityNew) controller.get();
        clickCategory(home.findViewById(R.id.category_recycler_view), "Offers");
        await(() -> displayed(home) instanceof SearchViewFragment);

        // The rebuild happens while the offers group is displayed, so the test checks what the
        // framework restores, not a fresh start.
        controller.recreate();
        MainActivityNew rebuilt = (MainActivityNew) controller.get();
        // The sub-category list may not exist until the rebuilt screen has restored its pane, so
        // the null check comes first; the list must then hold exactly the one row "All offers".
        await(() -> rebuilt.findViewById(R.id.sub_category_recycler_view) != null
                && texts(rebuilt.findViewById(R.id.sub_category_recycler_view), R.id.category_title_textview)
                .equals(Collections.singletonList("All offers")));
        rebuilt.findViewById(R.id.back_image).performClick();
        // The back arrow must take the pane away from the search view.
        await(() -> !(displayed(rebuilt) instanceof SearchViewFragment));
    }

    @Test
    public void goneAnswerOpensForceUpgrade() {
        // With a minimum client version set, the splash must start ForceUpgradeActivity instead of
        // the home screen.
        mServer.setMinimumClientVersion("99.0");
        open(SplashPageActivity.class, null);

        Intent next = awaitStarted(ForceUpgradeActivity.class);
        ForceUpgradeActivity upgrade = open(ForceUpgradeActivity.class, next);
        // Lets queued main-thread work run so the upgrade dialog fragment is added before the
        // search below.
        idle();
        ForceUpgradeDialogFragment dialog = null;
        // Every fragment is checked because the dialog is looked up by class, not by tag; the last
        // match wins.
        for (Fragment fragment : upgrade.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ForceUpgradeDialogFragment) {
                dialog = (ForceUpgradeDialogFragment) fragment;
            }
        }
        assertNotNull(dialog);
        assertTrue(dialog.getDialog().isShowing());
    }

    @Test
    public void unauthorisedBroadcastClearsStoredUser() {
        startHome();
        assertNotNull(new UserDao().getUser());

        // A local broadcast only reaches receivers registered in this process, such as the running
        // home screen.
        LocalBroadcastManager.getInstance(mApp).sendBroadcast(new Intent(mApp.getString(R.string.un_auth_intent_action)));
        // Delivers the queued broadcast before the user store is checked.
        idle();

        assertNull(new UserDao().getUser());
    }

    @Test
    public void collectionPageShowsItsSectionsAndOpensAnItem() {
        MainActivityNew home = startHome();
        JsonObject collections = null;
        // The last category carrying an IsCollectionHomePage key is used; if none has it,
        // collections stays null and the next line throws.
        for (JsonElement category : data("categories.json").getAsJsonArray()) {
            if (category.getAsJsonObject().has("IsCollectionHomePage")) {
                collections = category.getAsJsonObject();
            }
        }
        // The first brand nested in the collection's own Categories array.
        JsonObject bridal = collections.getAsJsonArray("Categories").get(0).getAsJsonObject();
        HomeNavigationFragment navigation = (HomeNavigationFragment) home.getSupportFragmentManager().findFragmentById(R.id.container);
        clickCategory(home.findViewById(R.id.category_recycler_view), collections.get("Name").getAsString());
        // brandPage() returns null until the brand page exists and has a view, so the text check
        // only runs once there is a page to read.
        await(() -> brandPage(navigation) != null && texts(brandPage(navigation).getView(), 0).contains(bridal.get("Name").getAsString()));

        // the collection's first brand, picked in the pane, has a brand page of its own
        clickCategory(home.findViewById(R.id.sub_category_recycler_view), bridal.get("Name").getAsString());
        // The brand page counts as loaded when its banner pager has one page for each entry in the
        // brand's BrandPageBanners.
        await(() -> brandPage(navigation) != null && ((ViewPager) brandPage(navigation).getView()
                .findViewById(R.id.imagesCarouselViewPager)).getAdapter().getCount() == bridal.getAsJsonArray("BrandPageBanners").size());
        View page = brandPage(navigation).getView();
        String carousel = bridal.getAsJsonArray("BrandPageCarousels").get(0).getAsJsonObject().get("Name").getAsString();
        await(() -> texts(page, R.id.brands_header_tv).contains(carousel));
        RecyclerView items = page.findViewById(R.id.collection_item_recylerView);
        // The name is taken from the first laid-out row before the tap, so the product page can be
        // matched against it.
        String item = texts(items, R.id.catalogue_item_name).get(0);

        items.getChildAt(0).findViewById(R.id.catalogue_item_cover_photo).performClick();
        // The product page replaces the whole top-level container here, unlike the deep-link
        // tests, which expect it inside the navigation fragment's display pane.
        await(() -> home.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ProductDetailFragment
                && texts(home.findViewById(R.id.container), R.id.catalogue_item_name).contains(item));
    }

    @Test
    public void productLinkOpensThatProduct() {
        JsonObject product = data("items.json").getAsJsonArray().get(1).getAsJsonObject();
        // The link is the server's https base followed by the second item's Url path.
        String link = mServer.getHttpsUrl() + product.get("Url").getAsString();
        open(SplashPageActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        // The splash starts the home screen with the link, and that recorded intent is what gets
        // built here.
        MainActivityNew home = open(MainActivityNew.class, awaitStarted(MainActivityNew.class));

        await(() -> showsProduct(home, product.get("Name").getAsString()));
    }

    @Test
    public void appLinkHandedToTheStartingSplashOpensThatProduct() {
        JsonObject product = data("items.json").getAsJsonArray().get(2).getAsJsonObject();
        // The splash is set up without the link, and the link then arrives through newIntent, as
        // it would for a splash that is already running. It is added to mStarted by hand because
        // it is not built through open().
        ActivityController<SplashPageActivity> splash = Robolectric.buildActivity(SplashPageActivity.class).setup();
        mStarted.add(splash);
        Bundle appLink = new Bundle();
        // The product URL goes under "target_url" inside an "al_applink_data" bundle extra.
        appLink.putString("target_url", mServer.getHttpsUrl() + product.get("Url").getAsString());
        splash.newIntent(new Intent().putExtra("al_applink_data", appLink));

        MainActivityNew home = open(MainActivityNew.class, awaitStarted(MainActivityNew.class));
        await(() -> showsProduct(home, product.get("Name").getAsString()));
    }

    @Test
    public void carouselMoreListsAllItsItemsAndChatRowOpensWhatsApp() {
        MainActivityNew home = startHome();
        RecyclerView landing = home.findViewById(R.id.landingPageRecyclerView);
        // The chat row is expected to use the phone of the tenant's first store.
        String phone = data("tenant.json").getAsJsonObject().getAsJsonObject("Tenant").getAsJsonArray("stores")
                .get(0).getAsJsonObject().get("Phone").getAsString();
        landing.findViewById(R.id.layout_whatsapp_chat).performClick();
        // The chat intent is recorded on the activity's shadow rather than opened.
        Intent chat = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, chat.getAction());
        assertEquals(Uri.parse("https://api.whatsapp.com/send?phone=" + phone), chat.getData());

        // the best sellers (every item) show their first page, and "More" lists them all
        JsonObject carousel = data("home.json").getAsJsonObject().getAsJsonArray("ItemCarousels").get(1).getAsJsonObject();
        List<String> expected = new ArrayList<>();
        for (JsonElement item : data("items.json").getAsJsonArray()) {
            expected.add(item.getAsJsonObject().get("Name").getAsString());
        }
        // Scrolling to the last position lays out the lower carousels, so their headers can be
        // found.
        landing.scrollToPosition(landing.getAdapter().getItemCount() - 1);
        await(() -> texts(landing, R.id.collection_header_tv).contains(carousel.get("DisplayName").getAsString()));
        // Every laid-out row whose header carries the carousel's name gets its "More" control
        // tapped.
        for (int i = 0; i < landing.getChildCount(); i++) {
            if (texts(landing.getChildAt(i), R.id.collection_header_tv).contains(carousel.get("DisplayName").getAsString())) {
                landing.getChildAt(i).findViewById(R.id.collection_header_more).performClick();
            }
        }
        await(() -> home.getSupportFragmentManager().findFragmentById(R.id.container) instanceof QuickStartItemsFragment);
        RecyclerView grid = home.getSupportFragmentManager().findFragmentById(R.id.container).getView()
                .findViewById(R.id.productGridRecyclerView);
        CatalogItemListAdapter list = (CatalogItemListAdapter) grid.getAdapter();
        // scrolling to the end brings the next page, until the footer goes
        await(() -> {
            grid.scrollToPosition(list.getItemCount() - 1);
            return list.getItemCount() == expected.size() && !list.isFooterPosition(expected.size() - 1);
        });
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getItemCount(); i++) {
            shown.add(list.getItem(i).getCatalogItemName());
        }
        // Both lists are sorted because the grid's order need not match the file's order; only the
        // set of names is compared.
        Collections.sort(shown);
        Collections.sort(expected);
        assertEquals(expected, shown);
    }

    /**
     * Splash, guest sign-in, then the screen the splash opens, with its data loaded.
     */
    private MainActivityNew startHome() {
        // A null intent starts the splash as the launcher would; the guest sign-in happens inside
        // the splash.
        open(SplashPageActivity.class, null);
        Intent next = awaitStarted(MainActivityNew.class);
        MainActivityNew home = open(MainActivityNew.class, next);
        // its banners and its metal-rate strip shown
        await(() -> home.findViewById(R.id.imagesCarouselViewPager) != null
                && ((ViewPager) home.findViewById(R.id.imagesCarouselViewPager)).getAdapter().getCount() > 0
                && !texts(home.findViewById(R.id.landingPageRecyclerView), R.id.tv_rate).isEmpty());
        return home;
    }

    /**
     * The controller is added to mStarted before setup runs, so tearDown closes it even if
     * creating or resuming the activity throws.
     */
    private <T extends Activity> T open(Class<T> activity, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(activity, intent);
        mStarted.add(controller);
        return controller.setup().get();
    }

    /**
     * The next start of the given activity; other starts (a previous test's late answers) are
     * passed over.
     */
    private Intent awaitStarted(Class<?> activity) {
        // A one-element array lets the lambda pass its found intent back out, since a lambda
        // cannot assign a local variable.
        Intent[] started = new Intent[1];
        await(() -> {
            // Each evaluation takes one more recorded start off the application's queue; starts of
            // other activities are taken and dropped, which is how late starts left by a previous
            // test are skipped.
            Intent next = shadowOf(mApp).getNextStartedActivity();
            if (next != null && next.getComponent().getClassName().equals(activity.getName())) {
                started[0] = next;
            }
            return started[0] != null;
        });
        return started[0];
    }

    /**
     * Taps the row with the title in a category list.
     */
    private void clickCategory(RecyclerView list, String title) {
        await(() -> texts(list, R.id.category_title_textview).contains(title));
        // Every laid-out row whose title text matches is tapped, not only the first.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i), R.id.category_title_textview).contains(title)) {
                list.getChildAt(i).findViewById(R.id.category_item_outter_layout).performClick();
            }
        }
    }

    /**
     * Returns the fragment in the navigation fragment's display pane, or null when that pane is
     * empty.
     */
    private static Fragment displayed(MainActivityNew home) {
        return ((HomeNavigationFragment) home.getSupportFragmentManager().findFragmentById(R.id.container))
                .getChildFragmentManager().findFragmentById(R.id.display_container);
    }

    /**
     * Whether the home screen's display pane holds the product page of the item with the name.
     */
    private boolean showsProduct(MainActivityNew home, String name) {
        Fragment shown = ((HomeNavigationFragment) home.getSupportFragmentManager().findFragmentById(R.id.container))
                .getChildFragmentManager().findFragmentById(R.id.display_container);
        // This is false until the product fragment is in the pane and has created its view, so the
        // text lookup never reads a missing view.
        return shown instanceof ProductDetailFragment && shown.getView() != null
                && texts(shown.getView(), R.id.catalogue_item_name).contains(name);
    }

    private BrandPageFragment brandPage(HomeNavigationFragment navigation) {
        Fragment shown = navigation.getChildFragmentManager().findFragmentById(R.id.display_container);
        // Returns null both when the pane holds another fragment and when the brand page has no
        // view yet, so callers can treat null as "not ready".
        return shown instanceof BrandPageFragment && shown.getView() != null ? (BrandPageFragment) shown : null;
    }
}
