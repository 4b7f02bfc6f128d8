/*
 * Robolectric tests, in a wide landscape configuration, that drive MainActivityNew's cart, wish
 * list, try cart and orders screens against StubApiServer. Items go in through openProduct and
 * addToCartFromProductPage, which wait on the matching AbstractSyncManager from UserDataManager
 * until its count and state settle. Screens are reached through the tool-bar cart button or the
 * home navigation fragment's drawer handler. Assertions read row text through row and text, and
 * prices are compared with items fetched directly from the server's items endpoint. The checkout
 * test also registers a user, posts the password form itself and rebuilds the activity from saved
 * state.
 */
package com.calravik.jewelfie.ui.fragments;

import static com.calravik.jewelfie.core.TestScreens.await;
import static com.calravik.jewelfie.core.TestScreens.controller;
import static com.calravik.jewelfie.core.TestScreens.idle;
import static com.calravik.jewelfie.core.TestScreens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.calravik.jewelfie.R;
import com.calravik.jewelfie.core.TestScreens;
import com.calravik.jewelfie.core.TestScreens.Listener;
import com.calravik.jewelfie.core.UserDataManager;
import com.calravik.jewelfie.database.databasemodels.UserDao;
import com.calravik.jewelfie.jfnetworklib.ReqPriority;
import com.calravik.jewelfie.jfnetworklib.SyncManagers.AbstractSyncManager;
import com.calravik.jewelfie.jfnetworklib.model.CatalogItem;
import com.calravik.jewelfie.jfnetworklib.model.LoginAuthenticatedResponse;
import com.calravik.jewelfie.jfnetworklib.model.User;
import com.calravik.jewelfie.jfnetworklib.model.UserAddress;
import com.calravik.jewelfie.jfnetworklib.repositories.AuthenticationRepository;
import com.calravik.jewelfie.jfnetworklib.repositories.UserRepository;
import com.calravik.jewelfie.jfuicommon.fragments.NumberPickerDialogFragment;
import com.calravik.jewelfie.jfuicommon.utils.CommonUtil;
import com.calravik.jewelfie.jfuicommon.utils.SyncManager;
import com.calravik.jewelfie.model.NavigationDrawerSectionItem;
import com.calravik.jewelfie.stubserver.StubApiServer;
import com.calravik.jewelfie.tryon3.activities.NewTryOnActivity;
import com.calravik.jewelfie.ui.activities.MainActivityNew;
import com.calravik.jewelfie.ui.activities.UserAuthenticationActivity;
import com.facebook.internal.FacebookInitProvider;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;

/**
 * The buy cart, wish list, try cart and orders screens in the running app against the stand-in
 * server: items put in from a product page, quantity, remove, move to cart, try on and checkout.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w900dp-h600dp-land")
public class CartScreensTest {

    /**
     * The single server instance; tests use it for its HTTPS base URL when fetching items and
     * building expected checkout addresses.
     */
    private StubApiServer mServer;
    /**
     * Set by startHome; every helper reads fragments and menus from it, so startHome must run
     * first in each test.
     */
    private MainActivityNew mHome;

    @Before
    public void setUp() {
        mServer = StubApiServer.getInstance();
        // the Facebook SDK a signed-in user's menus ask for its token
        Robolectric.setupContentProvider(FacebookInitProvider.class);
    }

    @Test
    public void buyCartCountAndQuantityFollowProductPageQuantityAndRemove() {
        startHome();
        // Each add opens a product page and waits for the buy cart to grow by one, so the two adds
        // run one after the other before the cart is opened.
        addToCartFromProductPage("ring-02");
        addToCartFromProductPage("ear-01");

        BuyCartFragment cart = openCart();
        RecyclerView rows = cart.getView().findViewById(R.id.recycler_view_cart);
        await(() -> rows.getChildCount() == 2);
        // The tool-bar count is the counterTextView text in the cart button's action view, and it
        // must agree with the two rows.
        assertEquals("2", cartCount());
        View ring = row(rows, "Twisted Gold Band");
        assertEquals("1", text(ring, R.id.quantity_selector));
        // The row's selling price is compared with the server's own price for the item, formatted
        // by the app's formatter, at quantity 1.
        assertEquals(CommonUtil.getCurrencyFormattedPrice(item("ring-02").getCatalogItemSellingPrice()),
                text(ring, R.id.cart_item_selling_price));

        // Tapping the quantity area shows NumberPickerDialogFragment under its tag. The picker is
        // set to 3 and button1 confirms it.
        ring.findViewById(R.id.buyCartQtyLL).performClick();
        idle();
        NumberPickerDialogFragment picker = (NumberPickerDialogFragment) mHome.getSupportFragmentManager()
                .findFragmentByTag(NumberPickerDialogFragment.NUMBER_PICKER_TAG);
        ((NumberPicker) picker.getDialog().findViewById(R.id.numberPicker1)).setValue(3);
        picker.getDialog().findViewById(R.id.button1).performClick();
        // The row is found again by name on every poll instead of reusing the earlier view, since
        // the list can rebind after the update.
        await(() -> "3".equals(text(row(rows, "Twisted Gold Band"), R.id.quantity_selector)));

        row(rows, "Pearl Drop Earrings").findViewById(R.id.remove_from_cart).performClick();
        // Removing the earrings leaves one row and a count of 1. The ring keeps quantity 3, which
        // shows that a removal does not reset the other lines.
        await(() -> rows.getChildCount() == 1 && "1".equals(cartCount()));
        assertEquals("3", text(row(rows, "Twisted Gold Band"), R.id.quantity_selector));
    }

    @Test
    public void wishListItemMovesToCartAndIsRemoved() {
        startHome();
        Fragment product = openProduct("ear-03");
        product.getView().findViewById(R.id.wishlist_heart_image).performClick();
        AbstractSyncManager wishList = UserDataManager.getInstance().getSyncManager(SyncManager.WISH_LIST_SYNC_MANAGER);
        // The wish list manager's total, not the screen, confirms the heart tap took effect.
        await(() -> wishList.getTotalCount() == 1);

        MyWishlistFragment wishListScreen = (MyWishlistFragment) drawer("My Wish List");
        RecyclerView rows = wishListScreen.getView().findViewById(R.id.userProfileRecyclerView);
        await(() -> rows.getChildCount() == 1);
        row(rows, "Diamond Studs").findViewById(R.id.add_to_buy_cart).performClick();
        AbstractSyncManager buyCart = UserDataManager.getInstance().getSyncManager(SyncManager.BUY_CART_SYNC_MANAGER);
        // Moving the item to the cart is checked through the buy cart manager's total reaching 1.
        await(() -> buyCart.getTotalCount() == 1);

        BuyCartFragment cart = openCart();
        RecyclerView cartRows = cart.getView().findViewById(R.id.recycler_view_cart);
        await(() -> cartRows.getChildCount() == 1);
        assertEquals("Diamond Studs", text(cartRows.getChildAt(0), R.id.cart_item_name));

        // Popping the cart returns to the wish-list screen, whose rows are used again to remove
        // the item.
        mHome.getSupportFragmentManager().popBackStackImmediate();
        row(rows, "Diamond Studs").findViewById(R.id.remove_from_wishlist).performClick();
        // Waiting for LOAD_COMPLETE as well as a zero count means the reload has finished before
        // the empty-state text is checked.
        await(() -> wishList.getTotalCount() == 0 && wishList.getCurSyncState() == AbstractSyncManager.SyncState.LOAD_COMPLETE);
        assertTrue(texts(wishListScreen.getView()).contains("It seems your Wish list is empty."));
    }

    @Test
    public void tryCartItemOpensTryOnAndIsRemoved() {
        startHome();
        openProduct("neck-02").getView().findViewById(R.id.add_to_try_cart).performClick();
        AbstractSyncManager tryCart = UserDataManager.getInstance().getSyncManager(SyncManager.TRY_CART_SYNC_MANAGER);
        await(() -> tryCart.getTotalCount() == 1);

        MyTryCartFragment tryCartScreen = (MyTryCartFragment) drawer("My Try Cart");
        RecyclerView rows = tryCartScreen.getView().findViewById(R.id.recycler_view_try_cart);
        await(() -> rows.getChildCount() == 1);
        View row = row(rows, "Solitaire Pendant Chain");
        row.findViewById(R.id.try_cart_try_now_text).performClick();
        // Try now records a NewTryOnActivity start. Its serialized CatalogItem extra must carry
        // the chosen item's id.
        Intent tryOn = shadowOf(mHome).getNextStartedActivity();
        assertEquals(NewTryOnActivity.class.getName(), tryOn.getComponent().getClassName());
        assertEquals("neck-02", ((CatalogItem) tryOn.getSerializableExtra("selected_catalogue_item")).getCatalogItemId());

        // The try-cart row's remove control uses the id remove_from_wishlist.
        row.findViewById(R.id.remove_from_wishlist).performClick();
        await(() -> tryCart.getTotalCount() == 0 && tryCart.getCurSyncState() == AbstractSyncManager.SyncState.LOAD_COMPLETE);
        assertTrue(texts(tryCartScreen.getView()).contains("It seems your try cart is empty."));
    }

    @Test
    public void tryNowOnAProductPageAddsItToTheTryCartAndOpensTryOn() {
        startHome();
        openProduct("neck-02").getView().findViewById(R.id.try_now_link_background).performClick();
        // The product page's try-now link both starts try-on and adds the item. The test waits for
        // the start, then for the try cart's display dataset to hold one item.
        await(() -> shadowOf(mHome).peekNextStartedActivity() != null);
        assertEquals(NewTryOnActivity.class.getName(), shadowOf(mHome).getNextStartedActivity().getComponent().getClassName());
        await(() -> UserDataManager.getInstance().getSyncManager(SyncManager.TRY_CART_SYNC_MANAGER).getDisplayDataset().size() == 1);
    }

    @Test
    public void guestCheckoutAsksToSignIn() {
        startHome();
        addToCartFromProductPage("ring-03");
        BuyCartFragment cart = openCart();

        // The default user is a guest, so placing the order starts UserAuthenticationActivity with
        // the "sign in for checkout" extra set.
        cart.getView().findViewById(R.id.place_my_order).performClick();

        Intent next = shadowOf(mHome).getNextStartedActivity();
        assertEquals(UserAuthenticationActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("sign in for checkout", false));
    }

    @Test
    public void orderPlacedAtCheckoutShowsInOrdersWithItsLinesAndAddress() throws Exception {
        // Sign-in and the address are set up through the repositories before startHome, so the
        // home activity starts with a registered user.
        String email = signInRegisteredUserWithAddress();
        startHome();
        addToCartFromProductPage("neck-01");
        addToCartFromProductPage("bang-02");
        addToCartFromProductPage("ring-03");
        BuyCartFragment cart = openCart();
        RecyclerView cartRows = cart.getView().findViewById(R.id.recycler_view_cart);
        await(() -> cartRows.getChildCount() == 3);

        cart.getView().findViewById(R.id.place_my_order).performClick();
        // For a registered user, placing the order starts an ACTION_VIEW intent for the server's
        // Chromeless ConfirmPassword page, with the user's email as a query parameter.
        Intent browser = shadowOf(mHome).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        Uri page = browser.getData();
        // Only the part before the question mark is compared with the path; the email is then
        // checked as its own parameter.
        assertEquals(mServer.getHttpsUrl() + "Chromeless/Account/ConfirmPassword", page.toString().split("\\?")[0]);
        assertEquals(email, page.getQueryParameter("email"));
        // the user confirms the password on the checkout page
        confirmCheckout(page, email);
        // The browser's return is delivered as a cancelled result. The test then waits for the
        // orders manager to hold one order and the buy cart to be empty.
        shadowOf(mHome).receiveResult(browser, Activity.RESULT_CANCELED, null);
        await(() -> UserDataManager.getInstance().getSyncManager(SyncManager.ORDERS_SYNC_MANAGER).getTotalCount() == 1);
        await(() -> UserDataManager.getInstance().getSyncManager(SyncManager.BUY_CART_SYNC_MANAGER).getTotalCount() == 0);

        MyProfileFragment profile = (MyProfileFragment) drawer("My Orders");
        // MyOrdersFragment is a child of MyProfileFragment, so the wait covers both the child
        // being added and its view existing.
        await(() -> child(profile, MyOrdersFragment.class) != null && child(profile, MyOrdersFragment.class).getView() != null);
        MyOrdersFragment orders = child(profile, MyOrdersFragment.class);
        RecyclerView orderRows = orders.getView().findViewById(R.id.userProfileRecyclerView);
        await(() -> orderRows.getChildCount() == 1);
        // "1 of 3" shows the first of the order's three lines. The loop pages to 2 and then 3,
        // after which the next arrow must be GONE.
        assertEquals("1 of 3", text(orderRows.getChildAt(0), R.id.current_view_item));
        // the order's lines paged through to the last
        for (int line = 2; line <= 3; line++) {
            orderRows.getChildAt(0).findViewById(R.id.viewpager_next).performClick();
            idle();
            assertEquals(line + " of 3", text(orderRows.getChildAt(0), R.id.current_view_item));
        }
        assertEquals(View.GONE, orderRows.getChildAt(0).findViewById(R.id.viewpager_next).getVisibility());
        orderRows.getChildAt(0).findViewById(R.id.order_details_button).performClick();
        idle();
        OrderDetailsFragment details = (OrderDetailsFragment) mHome.getSupportFragmentManager().findFragmentById(R.id.container);
        RecyclerView lines = details.getView().findViewById(R.id.order_detials_recycler);
        // The details list must reach four adapter items. The address and total are then read from
        // its laid-out rows.
        await(() -> lines.getAdapter().getItemCount() == 4);
        List<String> shown = texts(lines);
        assertTrue(shown.toString(), shown.contains("Asha Rao"));
        assertTrue(shown.toString(), shown.contains("Area 5, 12 MG Road, Pune, Maharashtra- 411001."));
        // The expected total is the sum of the three server selling prices at quantity 1,
        // formatted the way the app formats prices.
        double total = item("neck-01").getCatalogItemSellingPrice() + item("bang-02").getCatalogItemSellingPrice()
                + item("ring-03").getCatalogItemSellingPrice();
        assertEquals(shown.toString(), CommonUtil.getCurrencyFormattedPrice(total), text(lines, R.id.order_details_total));
        // texts sees only laid-out rows, so the list is scrolled to position 2 to bring the item
        // lines into view.
        lines.scrollToPosition(2);
        idle();
        shown = texts(lines);
        assertTrue(shown.toString(), shown.contains("Temple Necklace") && shown.contains("Silver Kada"));

        // rebuilt after the system ended the app in the background, it shows the same order
        Bundle saved = new Bundle();
        // pause, saveInstanceState and stop capture the state the system keeps when it ends the
        // app. A new activity built with setup(saved) must restore the order details in the
        // container.
        controller(mHome).pause().saveInstanceState(saved).stop();
        MainActivityNew restored = Robolectric.buildActivity(MainActivityNew.class, mHome.getIntent()).setup(saved).get();
        RecyclerView restoredLines = restored.getSupportFragmentManager().findFragmentById(R.id.container)
                .getView().findViewById(R.id.order_detials_recycler);
        await(() -> restoredLines.getAdapter().getItemCount() == 4);
        assertTrue(texts(restoredLines).contains("Asha Rao"));

        // tapping a line opens that product's page
        restoredLines.scrollToPosition(2);
        idle();
        // The name at position 2 is read first and then used to find and tap that row, so the test
        // does not depend on which product lands there.
        String tapped = text(restoredLines.findViewHolderForAdapterPosition(2).itemView, R.id.details_name);
        row(restoredLines, tapped).performClick();
        idle();
        Fragment product = restored.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(product instanceof ProductDetailFragment);
        // The product page fills from the server, so the wait checks its name field for the tapped
        // product.
        await(() -> product.getView() != null && texts(product.getView(), R.id.catalogue_item_name).contains(tapped));
    }

    /**
     * Registers a user with a delivery address at the server and stores it as the app's signed-in
     * user, as a sign-in does.
     */
    private String signInRegisteredUserWithAddress() {
        // A random eight-character suffix gives each run a new email, so each registration creates
        // a new account.
        String email = "buyer" + UUID.randomUUID().toString().substring(0, 8) + "@example.com";
        User user = new User();
        user.setmUserFirstName("Asha");
        user.setmUserEmail(email);
        user.setmPassword("secret1");
        Listener<LoginAuthenticatedResponse> registered = new Listener<>();
        // Listener records completion and the result. Waiting on mDone turns the asynchronous call
        // into a sequential step.
        AuthenticationRepository.registerUser(user, registered, ReqPriority.HIGH);
        await(() -> registered.mDone);
        // The summary is saved as REGISTERED before setAppUser reads the user back from UserDao,
        // so the app's user is the newly registered one.
        new UserDao().saveUserSummary(User.UserType.REGISTERED, registered.mResult);
        UserDataManager.getInstance().setAppUser(new UserDao().getUser());
        UserAddress address = new UserAddress();
        address.setAddressTitle("Home");
        address.setFirstName("Asha");
        address.setLastName("Rao");
        address.setArea("Area 5");
        address.setAddress("12 MG Road");
        address.setCity("Pune");
        address.setState("Maharashtra");
        address.setPostalCode("411001");
        Listener<UserAddress> saved = new Listener<>();
        UserRepository.saveUserAddress(address, null, saved, ReqPriority.HIGH);
        // The wait also requires a non-null result, so a save that returns nothing never satisfies
        // it.
        await(() -> saved.mDone && saved.mResult != null);
        return email;
    }

    private void confirmCheckout(Uri page, String email) throws Exception {
        // Posts to the confirmation page URL with its query kept, and does not follow redirects,
        // so the 303 the server answers with can be asserted directly.
        HttpURLConnection form = (HttpURLConnection) new URL(page.toString()).openConnection();
        form.setRequestMethod("POST");
        form.setDoOutput(true);
        form.setInstanceFollowRedirects(false);
        try (OutputStream out = form.getOutputStream()) {
            // The email is URL-encoded for the form body, and the password is the same one used at
            // registration.
            out.write(("email=" + Uri.encode(email) + "&password=secret1").getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(303, form.getResponseCode());
    }

    private void startHome() {
        mHome = TestScreens.startHome();
        // Besides starting the screen, waits for the buy cart's first load to finish, so later
        // counts start from a settled dataset.
        AbstractSyncManager buyCart = UserDataManager.getInstance().getSyncManager(SyncManager.BUY_CART_SYNC_MANAGER);
        await(() -> buyCart.getCurSyncState() == AbstractSyncManager.SyncState.LOAD_COMPLETE);
    }

    private Fragment openProduct(String itemId) {
        CatalogItem item = item(itemId);
        // launchProductDetails puts the product page in the container, and idle runs that change
        // before the container is read.
        mHome.launchProductDetails(item);
        idle();
        Fragment product = mHome.getSupportFragmentManager().findFragmentById(R.id.container);
        // shown once the page has the item's details from the server
        await(() -> product.getView() != null && texts(product.getView()).contains(item.getCatalogItemName()));
        return product;
    }

    private void addToCartFromProductPage(String itemId) {
        AbstractSyncManager buyCart = UserDataManager.getInstance().getSyncManager(SyncManager.BUY_CART_SYNC_MANAGER);
        // The size is taken before the tap, so the wait checks growth by one even when the cart
        // already holds items.
        int before = buyCart.getDisplayDataset().size();
        openProduct(itemId).getView().findViewById(R.id.add_to_buy_cart).performClick();
        await(() -> buyCart.getDisplayDataset().size() == before + 1
                && buyCart.getCurSyncState() == AbstractSyncManager.SyncState.LOAD_COMPLETE);
    }

    private BuyCartFragment openCart() {
        // The cart opens through onOptionsItemSelected with the real menu item, the same path a
        // tap on the tool-bar button takes.
        mHome.onOptionsItemSelected(shadowOf(mHome).getOptionsMenu().findItem(R.id.shopping_cart));
        idle();
        return (BuyCartFragment) mHome.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * The screen the home page's drawer entry with this title opens.
     */
    private Fragment drawer(String title) {
        HomeNavigationFragment navigation = (HomeNavigationFragment) mHome.getSupportFragmentManager().findFragmentByTag("home_navigation_fragment");
        // The handler gets an item built from the title alone, of type ITEM. The returned screen
        // is whatever the container holds after idle.
        navigation.onDrawerOptionClicked(new NavigationDrawerSectionItem(title, 0, true, NavigationDrawerSectionItem.Item_Type.ITEM));
        idle();
        return mHome.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static <T extends Fragment> T child(Fragment parent, Class<T> type) {
        // Returns the first child fragment of the given type, or null while none has been added,
        // which callers poll on.
        for (Fragment fragment : parent.getChildFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    /** The count on the cart button of the tool bar. */
    private String cartCount() {
        // Reads the count from the action view of the shopping_cart menu item.
        View cartButton = shadowOf(mHome).getOptionsMenu().findItem(R.id.shopping_cart).getActionView();
        return text(cartButton, R.id.counterTextView);
    }

    /** A catalogue item as the server hands it out. */
    private CatalogItem item(String id) {
        try {
            // Fetches api/v1/items/ plus the id and parses the body with Gson into CatalogItem.
            // Any failure becomes an AssertionError that carries the cause.
            HttpURLConnection connection = (HttpURLConnection) new URL(mServer.getHttpsUrl() + "api/v1/items/" + id).openConnection();
            return new Gson().fromJson(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8), CatalogItem.class);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static View row(RecyclerView rows, String name) {
        // Only attached child views are searched, so the row must be laid out. The first child
        // whose texts contain the name is returned; otherwise the AssertionError names what was
        // sought.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (texts(rows.getChildAt(i)).contains(name)) {
                return rows.getChildAt(i);
            }
        }
        throw new AssertionError("no row shows " + name);
    }

    private static String text(View parent, int id) {
        // The view found under parent is cast to TextView; an id absent there gives a
        // NullPointerException.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
