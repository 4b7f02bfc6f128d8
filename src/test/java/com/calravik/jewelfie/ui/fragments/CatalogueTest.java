/*
 * Robolectric tests that drive the home activity on a wide landscape screen against StubApiServer.
 * They check catalogue search and filters, category price sorting, product variants, the pincode
 * check, posting and paging reviews, related items with buy now, and the share intent. Expected
 * results come from the same JSON fixtures the server reads, through TestScreens.data and the item
 * and searchText helpers. Most tests begin with startHome, and openProduct builds on search to
 * reach a product page. signIn registers an account over HTTPS and stores the authenticated user
 * before any step that needs one. Each asynchronous result is waited for with await.
 */
package com.calravik.jewelfie.ui.fragments;

import static com.calravik.jewelfie.core.TestScreens.await;
import static com.calravik.jewelfie.core.TestScreens.data;
import static com.calravik.jewelfie.core.TestScreens.idle;
import static com.calravik.jewelfie.core.TestScreens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.calravik.jewelfie.R;
import com.calravik.jewelfie.core.JewelFieApp;
import com.calravik.jewelfie.core.TestScreens;
import com.calravik.jewelfie.core.TestScreens.Listener;
import com.calravik.jewelfie.database.databasemodels.UserDao;
import com.calravik.jewelfie.core.UserDataManager;
import com.calravik.jewelfie.jfnetworklib.HttpsApiAsyncTask;
import com.calravik.jewelfie.jfnetworklib.ReqPriority;
import com.calravik.jewelfie.jfnetworklib.apiresponsehandler.HttpsApiResponseListener;
import com.calravik.jewelfie.jfnetworklib.exception.ApiException;
import com.calravik.jewelfie.jfnetworklib.model.LoginAuthenticatedResponse;
import com.calravik.jewelfie.jfnetworklib.model.ProductReview;
import com.calravik.jewelfie.jfnetworklib.repositories.ItemDetailRepository;
import com.calravik.jewelfie.jfnetworklib.repositories.AuthenticationRepository;
import com.calravik.jewelfie.jfnetworklib.model.User;
import com.calravik.jewelfie.jfuicommon.fragments.PostReviewDialogFragment;
import com.calravik.jewelfie.jfuicommon.views.AuthEditTextField;
import com.calravik.jewelfie.stubserver.StubApiServer;
import com.calravik.jewelfie.ui.activities.MainActivityNew;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.jsoup.Jsoup;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Catalogue results, product detail and reviews against the stand-in server, from the launcher:
 * a term search and a facet filter, a price sort of a category, a variant switch, the pincode
 * delivery check, a posted review, the next page of reviews, the next page on scrolling with a
 * price range filter, and a related item opened and bought with "buy now".
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w900dp-h600dp-land")
public class CatalogueTest {

    /**
     * Shared server; its HTTPS URL is the base for direct registration posts and for fetching the
     * page behind a shared link.
     */
    private StubApiServer mServer;
    /**
     * Used to read string resources and to open the shared image through the content resolver.
     */
    private JewelFieApp mApp;

    @Before
    public void setUp() {
        mServer = StubApiServer.getInstance();
        mApp = (JewelFieApp) RuntimeEnvironment.getApplication();
        // The app's database outlives a test's application, so each start begins as a first one.
        new UserDao().deleteUser();
    }

    @Test
    public void searchShowsMatchingItemsAndAFacetFilterNarrowsThem() {
        // The term must match some fixture items but not all of them, so the search does real
        // narrowing.
        SearchViewFragment results = search(startHome(), "ring");
        List<String> found = names(results);
        assertFalse(found.isEmpty());
        // Strictly fewer results than fixture items, so a search that returned everything would
        // fail here.
        assertTrue(found.size() < data("items.json").getAsJsonArray().size());
        for (String name : found) {
            // The term must appear somewhere in the item's lower-cased name, description,
            // attribute values or category name, as built by searchText.
            assertTrue(name, searchText(item(name)).contains("ring"));
        }

        // Opening the filter pane puts a filter fragment into filter_container; idle lets that
        // transaction finish before its views are read.
        results.getView().findViewById(R.id.filterLl).performClick();
        idle();
        View filter = results.getChildFragmentManager().findFragmentById(R.id.filter_container).getView();
        // The group is matched by its exact label. The value is matched by prefix because its
        // label is followed by a count in brackets.
        find(filter.findViewById(R.id.group_recycler), "Stone", false).performClick();
        idle();
        find(filter.findViewById(R.id.value_recycler), "Diamond (", true).performClick();
        filter.findViewById(R.id.apply_textView).performClick();
        // The old list stays until the filtered reply arrives, so the wait needs a non-empty list
        // that differs from the search results. A filter leaving the list empty or unchanged would
        // time out here.
        await(() -> results.getCount() > 0 && !names(results).equals(found));

        List<String> filtered = names(results);
        // Filtering only removes items from the search results and never adds new ones.
        assertTrue(found.containsAll(filtered));
        for (String name : filtered) {
            assertEquals("Diamond", item(name).getAsJsonObject("Attributes").get("Stone").getAsString());
        }
    }

    @Test
    public void priceSortOrdersTheCategoryByPrice() {
        MainActivityNew home = startHome();
        RecyclerView categories = home.findViewById(R.id.category_recycler_view);
        await(() -> categories.getAdapter().getItemCount() > 0);
        // Taps the first category tile. Its results load into display_container inside
        // HomeNavigationFragment, not directly into the activity's container.
        categories.getChildAt(0).findViewById(R.id.category_item_outter_layout).performClick();
        HomeNavigationFragment navigation = (HomeNavigationFragment) home.getSupportFragmentManager().findFragmentById(R.id.container);
        // At least two results are needed for the sort to change the order at all.
        await(() -> navigation.getChildFragmentManager().findFragmentById(R.id.display_container) instanceof SearchViewFragment
                && ((SearchViewFragment) navigation.getChildFragmentManager().findFragmentById(R.id.display_container)).getCount() > 1);
        SearchViewFragment results = (SearchViewFragment) navigation.getChildFragmentManager().findFragmentById(R.id.display_container);
        List<String> before = names(results);

        results.getView().findViewById(R.id.sortLl).performClick();
        idle();
        DialogFragment sort = (DialogFragment) results.getChildFragmentManager().findFragmentByTag("sort_fragment");
        ListView options = sort.getDialog().findViewById(R.id.sortOptionsListView);
        // The option is found by its title, so the test does not depend on the position of the
        // option in the list.
        int lowToHigh = texts(options, R.id.sort_title).indexOf("Price - Low to High");
        // The position is also passed as the row id.
        options.performItemClick(options.getChildAt(lowToHigh), lowToHigh, lowToHigh);
        // Done once the same items come back in a new order. This needs the category's first order
        // to differ from price order.
        await(() -> results.getCount() == before.size() && !names(results).equals(before));

        assertEquals("Price - Low to High", ((TextView) results.getView().findViewById(R.id.sort_textView)).getText().toString());
        // Each adjacent pair must be non-decreasing; equal prices are allowed.
        for (int i = 1; i < results.getCount(); i++) {
            assertTrue(results.getDataAtPosition(i - 1).getCatalogItemSellingPrice()
                    <= results.getDataAtPosition(i).getCatalogItemSellingPrice());
        }
    }

    @Test
    public void variantSwitchShowsTheChosenVariant() {
        View page = openProduct(startHome(), "Rose Solitaire Ring");
        TextView price = page.findViewById(R.id.catalogue_item_price_field);
        String firstPrice = price.getText().toString();
        View variants = page.findViewById(R.id.variantview);
        // Takes the second Size option listed for the item in the fixture, so the choice is a
        // different size from the first one listed.
        String size = item("Rose Solitaire Ring").getAsJsonObject("VariantOptions").getAsJsonArray("Size").get(1).getAsString();

        ((View) find(variants, size, false).getParent()).performClick();
        // The price changing is the sign that the variant's data has arrived.
        await(() -> !price.getText().toString().equals(firstPrice));

        // Searched again after the switch instead of reusing the earlier view, so the check sees
        // the labels shown now. A chosen option is drawn with white text.
        TextView chosen = (TextView) find(page.findViewById(R.id.variantview), size, false);
        assertEquals(Color.WHITE, chosen.getCurrentTextColor());
        assertNotEquals(firstPrice, price.getText().toString());
    }

    @Test
    public void pincodeCheckTellsServedUnservedAndRefusesAnInvalidOne() {
        MainActivityNew home = startHome();
        View page = openProduct(home, "Rose Solitaire Ring");
        AuthEditTextField pincode = page.findViewById(R.id.pincodeEditText);
        TextView answer = page.findViewById(R.id.availabilty_message);
        // A pincode the server serves: the tenant's first delivery prefix with "001" appended.
        String served = data("tenant.json").getAsJsonObject().getAsJsonArray("DeliveryPincodePrefixes")
                .get(0).getAsString() + "001";

        // The letter makes the value invalid. The field shows its validity error, and no answer is
        // shown because no check was made.
        check(home, page, pincode, "12a4");
        assertEquals(mApp.getString(R.string.pincode_validity_msg), pincode.getEditText().getError().toString());
        assertEquals(View.GONE, answer.getVisibility());

        check(home, page, pincode, served);
        await(() -> answer.getVisibility() == View.VISIBLE);
        // The served message is the available string, one space, then the pincode.
        assertEquals(mApp.getString(R.string.product_available) + " " + served, answer.getText().toString());

        // Expected to match none of the tenant's delivery prefixes, so the unavailable message is
        // shown.
        check(home, page, pincode, "999999");
        await(() -> answer.getVisibility() == View.VISIBLE);
        assertEquals(mApp.getString(R.string.product_unavailable), answer.getText().toString());
    }

    @Test
    public void postedReviewIsListed() {
        // Posting a review here happens with a registered user signed in.
        MainActivityNew home = signIn();
        View page = openProduct(home, "Silver Kada");
        page.findViewById(R.id.review_textView).performClick();
        idle();
        ItemReviewFragment reviews = (ItemReviewFragment) home.getSupportFragmentManager().findFragmentById(R.id.container);
        // The empty-review layout becoming visible means the first list request has finished with
        // no reviews, which the test expects for this product.
        await(() -> reviews.getView().findViewById(R.id.no_review_layout).getVisibility() == View.VISIBLE);

        reviews.getView().findViewById(R.id.postReviewView).performClick();
        idle();
        PostReviewDialogFragment post = (PostReviewDialogFragment) home.getSupportFragmentManager()
                .findFragmentByTag("post_review_dialog_fragment");
        // The dialog's root view is used, so every form field can be reached, not just those
        // inside review_lay_back.
        View form = post.getDialog().findViewById(R.id.review_lay_back).getRootView();
        ((TextView) form.findViewById(R.id.reviewTitleEditText)).setText("Sturdy");
        ((TextView) form.findViewById(R.id.reviewPostEditText)).setText("Wears well every day");
        ((android.widget.RatingBar) form.findViewById(R.id.reviewRatingsBar)).setRating(4);
        ((androidx.appcompat.app.AlertDialog) post.getDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();

        // The new review must show up in the open list without reopening the screen, and the empty
        // layout must hide.
        RecyclerView list = reviews.getView().findViewById(R.id.itemReviewsRecyclerView);
        await(() -> texts(list, R.id.reviewTitleTextView).contains("Sturdy"));
        assertTrue(texts(list, R.id.user_review).contains("Wears well every day"));
        assertEquals(View.GONE, reviews.getView().findViewById(R.id.no_review_layout).getVisibility());

        // The server keeps it: a new review screen for the product lists it too.
        ItemReviewFragment again = ItemReviewFragment.getInstance(reviews.getProductIdForReview(), null);
        // A fresh screen fetches its list again, so finding the title proves the server stored the
        // review.
        home.replaceFragment(again, true, null, null);
        await(() -> again.getView() != null
                && texts(again.getView().findViewById(R.id.itemReviewsRecyclerView), R.id.reviewTitleTextView).contains("Sturdy"));
    }

    @Test
    public void scrollingLoadsTheNextPageAndAPriceRangeNarrowsTheResults() {
        // The term "a" is expected to match every fixture item, as the wait below requires.
        SearchViewFragment results = search(startHome(), "a");
        RecyclerView grid = results.getView().findViewById(R.id.searchFragmentRecyclerView);
        // The first page holds 10 results.
        assertEquals(10, results.getCount());
        // Scrolling to the last row asks for further pages. Loading goes on until every fixture
        // item is listed.
        grid.scrollToPosition(grid.getAdapter().getItemCount() - 1);
        await(() -> results.getCount() == data("items.json").getAsJsonArray().size());

        results.getView().findViewById(R.id.filterLl).performClick();
        idle();
        View filter = results.getChildFragmentManager().findFragmentById(R.id.filter_container).getView();
        find(filter.findViewById(R.id.group_recycler), "Price", false).performClick();
        idle();
        // The first price band's checkbox carries the band's label.
        TextView band = (TextView) ((ViewGroup) filter.findViewById(R.id.value_recycler)).getChildAt(0).findViewById(R.id.checkBox);
        // A label like "1000 - 5000 (4)" splits into "1000", "5000" and "4": the low bound, the
        // high bound and the number of items in the band.
        String[] range = band.getText().toString().split(" - | \\(|\\)");
        band.performClick();
        filter.findViewById(R.id.apply_textView).performClick();
        // After applying, the result count must equal the count shown in the band's label.
        await(() -> results.getCount() == Integer.parseInt(range[2]));

        for (int i = 0; i < results.getCount(); i++) {
            double price = results.getDataAtPosition(i).getCatalogItemSellingPrice();
            // Both bounds are inclusive.
            assertTrue(price >= Double.parseDouble(range[0]) && price <= Double.parseDouble(range[1]));
        }
    }

    @Test
    public void relatedItemOpensAndItsBuyNowOpensTheCartWithIt() {
        MainActivityNew home = startHome();
        View page = openProduct(home, "Rose Solitaire Ring");
        // The related items are expected to be the other fixture items sharing this product's
        // CatalogId, with the product itself left out.
        List<String> expected = new ArrayList<>();
        for (JsonElement item : data("items.json").getAsJsonArray()) {
            if (item.getAsJsonObject().get("CatalogId").equals(item("Rose Solitaire Ring").get("CatalogId"))
                    && !item.getAsJsonObject().get("Name").getAsString().equals("Rose Solitaire Ring")) {
                expected.add(item.getAsJsonObject().get("Name").getAsString());
            }
        }
        // footer is called again on each poll, so the page is scrolled to its end each time while
        // the related list loads.
        await(() -> texts(footer(page), R.id.catalogue_item_name).size() == expected.size());
        View related = footer(page).findViewById(R.id.collection_item_recylerView);
        assertTrue(texts(related, R.id.catalogue_item_name).containsAll(expected));

        // The first related item by name. Its row is opened by tapping the cover photo.
        String tapped = texts(related, R.id.catalogue_item_name).get(0);
        ((ViewGroup) related).getChildAt(0).findViewById(R.id.catalogue_item_cover_photo).performClick();
        idle();
        // Taken once after idle. The wait then checks that this fragment shows the tapped item's
        // name, which means the second product page is shown.
        Fragment second = home.getSupportFragmentManager().findFragmentById(R.id.container);
        await(() -> second.getView() != null && second.getView().findViewById(R.id.catalogue_item_name) != null
                && tapped.equals(((TextView) second.getView().findViewById(R.id.catalogue_item_name)).getText().toString()));

        // Buy now is in the second product's footer.
        footer(second.getView()).findViewById(R.id.buy_now).performClick();
        await(() -> home.getSupportFragmentManager().findFragmentById(R.id.container) instanceof BuyCartFragment);
        View cart = home.getSupportFragmentManager().findFragmentById(R.id.container).getView();
        // The cart must hold exactly one line: the tapped item.
        await(() -> texts(cart, R.id.cart_item_name).equals(java.util.Collections.singletonList(tapped)));
    }

    @Test
    public void shareSendsTheTextWithTheLinkAndTheImageThroughTheFileProvider() throws Exception {
        MainActivityNew home = startHome();
        openProduct(home, "Silver Kada").findViewById(R.id.share_product).performClick();
        // A collection while the image loads must not lose the share.
        System.gc();
        // peek only looks at the started activity; the next line takes it off the queue.
        await(() -> shadowOf(home).peekNextStartedActivity() != null);

        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        // The text is the product name, a newline, and the link as its last line.
        assertTrue(text, text.startsWith("Silver Kada\n"));
        // The link is the product's page on the shop's site, which the stand-in serves.
        URI link = new URI(text.substring(text.lastIndexOf('\n') + 1));
        // The link's scheme and host must rebuild the https base URL resource, which is expected
        // to end with a slash.
        assertEquals("https://" + mApp.getString(R.string.base_url), link.getScheme() + "://" + link.getHost() + "/");
        // The link's path without its leading slash is appended to the server's HTTPS URL. The
        // page fetched there must have a title starting with the product name.
        assertTrue(Jsoup.connect(mServer.getHttpsUrl() + link.getPath().substring(1)).get().title().startsWith("Silver Kada - "));
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The image is shared as a content URI, not as a file path.
        assertEquals("content", image.getScheme());
        assertEquals("com.mobile.srijain.shareImageProvider", image.getAuthority());
        // Left open: closing the provider's descriptor needs java.io opened to Robolectric.
        assertNotNull(BitmapFactory.decodeStream(mApp.getContentResolver().openInputStream(image)));
    }

    @Test
    public void scrollingToTheLastReviewLoadsTheNextPage() {
        MainActivityNew home = signIn();
        openProduct(home, "Kundan Choker").findViewById(R.id.review_textView).performClick();
        idle();
        // The product id is read from the review screen, so the posts below go to the same
        // product.
        String id = ((ItemReviewFragment) home.getSupportFragmentManager().findFragmentById(R.id.container)).getProductIdForReview();
        // One more than the page of 10 the screen asks for.
        for (int i = 1; i <= 11; i++) {
            ProductReview review = new ProductReview();
            review.setTitle("Review " + i);
            review.setPost("Fine work");
            review.setRating(5);
            Listener<String> posted = new Listener<>();
            // Posts go straight through the repository, one at a time. Each waits for its result
            // before the next starts, so they reach the server in order.
            ItemDetailRepository.postReview(posted, ReqPriority.HIGH, id, review);
            await(posted).result();
        }

        // A fresh screen so its first fetch happens after all eleven reviews exist.
        ItemReviewFragment reviews = ItemReviewFragment.getInstance(id, null);
        home.replaceFragment(reviews, true, null, null);
        await(() -> reviews.getView() != null
                && ((RecyclerView) reviews.getView().findViewById(R.id.itemReviewsRecyclerView)).getAdapter().getItemCount() == 10);
        RecyclerView list = reviews.getView().findViewById(R.id.itemReviewsRecyclerView);
        // A scroll far larger than the list moves it to its end, which loads the second page
        // holding the eleventh review.
        list.scrollBy(0, 100000);
        await(() -> list.getAdapter().getItemCount() == 11);
        // Scrolls again so the added row is on screen before titles are read. The test expects the
        // row holding "Review 1".
        list.scrollBy(0, 100000);
        await(() -> texts(list, R.id.reviewTitleTextView).contains("Review 1"));
    }

    /**
     * The product page's footer (its buttons and related items), scrolled into view.
     */
    private static View footer(View page) {
        // The detail list is expected to have more than one row, and its last adapter position is
        // the footer.
        RecyclerView detail = page.findViewById(R.id.catalogue_item_recycler_view);
        await(() -> detail.getAdapter() != null && detail.getAdapter().getItemCount() > 1);
        detail.scrollToPosition(detail.getAdapter().getItemCount() - 1);
        // scrollToPosition only asks for a layout, so the wait lasts until the last row is bound
        // to a view holder.
        await(() -> detail.findViewHolderForAdapterPosition(detail.getAdapter().getItemCount() - 1) != null);
        return detail.findViewHolderForAdapterPosition(detail.getAdapter().getItemCount() - 1).itemView;
    }

    private void check(MainActivityNew home, View page, AuthEditTextField pincode, String value) {
        // Setting the text and requesting focus alone does not set the activity's current focus
        // under Robolectric, so the shadow is set too.
        pincode.getEditText().setText(value);
        pincode.getEditText().requestFocus();
        // The focus the typing user gives the field.
        shadowOf(home).setCurrentFocus(pincode.getEditText());
        page.findViewById(R.id.check_button).performClick();
        // idle runs the click's work. Server answers are awaited by the callers.
        idle();
    }

    /**
     * Types the term into the toolbar's search box and waits for the first results.
     */
    private SearchViewFragment search(MainActivityNew home, String term) {
        // The search box sits inside the action view of the toolbar's search menu item, read from
        // the shadow's options menu.
        TextView box = shadowOf(home).getOptionsMenu().findItem(R.id.search).getActionView().findViewById(R.id.search_view);
        box.setText(term);
        // Sends the search action that the keyboard's search key would send.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
        // The results fragment replaces the activity's container. The wait needs at least one
        // result.
        SearchViewFragment results = (SearchViewFragment) home.getSupportFragmentManager().findFragmentById(R.id.container);
        await(() -> results.getCount() > 0);
        return results;
    }

    /**
     * Searches the product by its name, taps it in the results and waits for its page.
     */
    private View openProduct(MainActivityNew home, String name) {
        SearchViewFragment results = search(home, name);
        ViewGroup grid = results.getView().findViewById(R.id.searchFragmentRecyclerView);
        // The row index is taken as the name's index in the results. If the name is absent,
        // indexOf gives -1, getChildAt gives null and the click throws.
        int position = names(results).indexOf(name);
        grid.getChildAt(position).findViewById(R.id.itemImage).performClick();
        idle();
        // The fragment in the container hosts product pages as its child fragments. The wait lasts
        // until a resumed page shows the product's name.
        Fragment swipe = home.getSupportFragmentManager().findFragmentById(R.id.container);
        await(() -> productPage(swipe) != null
                && name.equals(((TextView) productPage(swipe).findViewById(R.id.catalogue_item_name)).getText().toString()));
        return productPage(swipe);
    }

    private static View productPage(Fragment swipe) {
        // Returns the view of the first child ProductDetailFragment that is resumed and has a name
        // field. Pages that exist but are not resumed are passed over, and null means none is
        // ready yet.
        for (Fragment page : swipe.getChildFragmentManager().getFragments()) {
            if (page instanceof ProductDetailFragment && page.getView() != null
                    && page.getView().findViewById(R.id.catalogue_item_name) != null && page.isResumed()) {
                return page.getView();
            }
        }
        return null;
    }

    /**
     * From home, registers an account on the server, signs in with it through the app's
     * authentication request and keeps the answer as the sign-in screen does.
     */
    private MainActivityNew signIn() {
        MainActivityNew home = startHome();
        // nanoTime makes the address new on each call, so registering does not clash with an
        // account made earlier on the same server.
        String email = "reviewer" + System.nanoTime() + "@example.com";
        JsonObject user = new JsonObject();
        user.addProperty("FirstName", "Asha");
        user.addProperty("LastName", "Rao");
        user.addProperty("Email", email);
        user.addProperty("Password", "secret12");
        // Registers the account straight with the server; the helper fails the test unless the
        // reply is 200.
        post("api/v1/users", user.toString());

        AuthenticationRepository.authenticateUser(email, "secret12", new HttpsApiResponseListener<LoginAuthenticatedResponse>() {
            // Saves the answer as a registered user, then makes that stored user the app's current
            // one.
            public void onSuccess(LoginAuthenticatedResponse response, DataResponseMode mode) {
                UserDao userDao = new UserDao();
                userDao.saveUserSummary(User.UserType.REGISTERED, response);
                UserDataManager.getInstance().setAppUser(userDao.getUser());
                User.reset();
            }

            public void onError(ApiException e) {
                // A failed sign-in becomes an assertion error carrying the server's message.
                throw new AssertionError(e.getMessage());
            }

            public boolean shouldTrustCertificate(X509Certificate[] chain, HttpsApiAsyncTask.UserTrustHandler handler) {
                return false;
            }
        });
        // The stored user turning REGISTERED is the sign that onSuccess has run.
        await(() -> new UserDao().getUser().getUserType() == User.UserType.REGISTERED);
        return home;
    }

    private MainActivityNew startHome() {
        MainActivityNew home = TestScreens.startHome();
        // The home screen counts as loaded once the image carousel's pager exists and its adapter
        // has at least one page.
        await(() -> home.findViewById(R.id.imagesCarouselViewPager) != null
                && ((ViewPager) home.findViewById(R.id.imagesCarouselViewPager)).getAdapter().getCount() > 0);
        return home;
    }

    private void post(String path, String body) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(mServer.getHttpsUrl() + path).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // The body is written as UTF-8 bytes with a text/json content type. The stream is
            // closed by the try block before the response code is read.
            connection.setRequestProperty("Content-Type", "text/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            assertEquals(200, connection.getResponseCode());
        } catch (java.io.IOException e) {
            // Any I/O failure fails the test with the cause attached.
            throw new AssertionError(e);
        }
    }

    private static List<String> names(SearchViewFragment results) {
        List<String> names = new ArrayList<>();
        // Names are listed in the fragment's data order, which tests compare before and after
        // sorting or filtering.
        for (int i = 0; i < results.getCount(); i++) {
            names.add(results.getDataAtPosition(i).getCatalogItemName());
        }
        return names;
    }

    private static JsonObject item(String name) {
        // Returns the first fixture item whose name matches exactly. A missing name fails the test
        // instead of returning null.
        for (JsonElement item : data("items.json").getAsJsonArray()) {
            if (item.getAsJsonObject().get("Name").getAsString().equals(name)) {
                return item.getAsJsonObject();
            }
        }
        throw new AssertionError("no item " + name);
    }

    /**
     * The item's name, description, attribute values and category, lower case.
     */
    private static String searchText(JsonObject item) {
        StringBuilder text = new StringBuilder(item.get("Name").getAsString()).append(' ')
                .append(item.get("Description").getAsString());
        // Every attribute value is appended, whatever its key.
        for (String key : item.getAsJsonObject("Attributes").keySet()) {
            text.append(' ').append(item.getAsJsonObject("Attributes").get(key).getAsString());
        }
        for (JsonElement category : data("categories.json").getAsJsonArray()) {
            // An item's category is the entry whose CategoryId equals the item's CatalogId, and
            // its name is added to the text.
            if (category.getAsJsonObject().get("CategoryId").getAsString().equals(item.get("CatalogId").getAsString())) {
                text.append(' ').append(category.getAsJsonObject().get("Name").getAsString());
            }
        }
        // Root-locale lower casing makes the match with a lower-case term independent of the
        // device's default locale.
        return text.toString().toLowerCase(Locale.ROOT);
    }

    /**
     * Depth-first search: the view itself is tested before its children, which are visited in
     * child order. The first match is returned, or null if there is none. prefix chooses
     * startsWith over exact equality.
     */
    private static View find(View view, String text, boolean prefix) {
        if (view instanceof TextView) {
            String shown = ((TextView) view).getText().toString();
            if (prefix ? shown.startsWith(text) : shown.equals(text)) {
                return view;
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text, prefix);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
