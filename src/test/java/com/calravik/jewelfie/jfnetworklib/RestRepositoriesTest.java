package com.calravik.jewelfie.jfnetworklib;

import static com.calravik.jewelfie.core.TestScreens.await;
import static com.calravik.jewelfie.core.TestScreens.guestUser;
import static com.calravik.jewelfie.core.TestScreens.initialiseNetworkLib;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Parcel;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.calravik.jewelfie.core.TestScreens.Listener;
import com.calravik.jewelfie.jfnetworklib.apiresponsehandler.IDataResponseListener;
import com.calravik.jewelfie.jfnetworklib.exception.ApiException;
import com.calravik.jewelfie.jfnetworklib.model.CatalogItem;
import com.calravik.jewelfie.jfnetworklib.cache.APICache;
import com.calravik.jewelfie.jfnetworklib.cache.CacheConfig;
import com.calravik.jewelfie.jfnetworklib.cache.CacheFactory;
import com.calravik.jewelfie.jfnetworklib.model.CategoryModel;
import com.calravik.jewelfie.jfnetworklib.model.LoginAuthenticatedResponse;
import com.calravik.jewelfie.jfnetworklib.model.PagedCatalogItems;
import com.calravik.jewelfie.jfnetworklib.model.SearchCriteria;
import com.calravik.jewelfie.jfnetworklib.model.SearchResult;
import com.calravik.jewelfie.jfnetworklib.model.Tenant;
import com.calravik.jewelfie.jfnetworklib.model.User;
import com.calravik.jewelfie.jfnetworklib.model.UserPictureModel;
import com.calravik.jewelfie.jfnetworklib.model.UserUpdateRequest;
import com.calravik.jewelfie.jfnetworklib.repositories.AuthenticationRepository;
import com.calravik.jewelfie.jfnetworklib.repositories.CategoryMenuItemRepository;
import com.calravik.jewelfie.jfnetworklib.repositories.LandingPageRepository;
import com.calravik.jewelfie.jfnetworklib.repositories.SearchRepository;
import com.calravik.jewelfie.jfnetworklib.repositories.SettingsRepository;
import com.calravik.jewelfie.jfnetworklib.repositories.UserRepository;
import com.calravik.jewelfie.jfnetworklib.repositories.WishlistRepository;
import com.calravik.jewelfie.jfnetworklib.util.NetworkUtils;
import com.calravik.jewelfie.stubserver.StubApiServer;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The network library's request pipeline (repository, ApiAsyncTask, RestClient, executors,
 * Gson models) against the stand-in API server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RestRepositoriesTest {

    /** A home carousel holding the whole catalogue, more than one page of it. */
    private static final String CAROUSEL = "best-sellers";

    private StubApiServer mServer;
    private Context mContext;
    /** The user the library signs its requests with, as the app's data source hands it out. */
    private User mUser;

    /**
     * The lambda reads mUser each time the library asks for the user, not once here, so assigning
     * mUser later in a test takes effect for the requests that follow.
     */
    @Before
    public void setUp() {
        mServer = StubApiServer.getInstance();
        mContext = RuntimeEnvironment.getApplication();
        initialiseNetworkLib(() -> mUser);
    }

    @Test
    public void pagedGetReturnsTheRequestedPage() {
        // Each page is awaited before the next request starts, so the two answers cannot overtake
        // each other.
        PagedCatalogItems first = await(page(0, ReqPriority.LOW)).result();
        PagedCatalogItems second = await(page(10, ReqPriority.LOW)).result();

        // The first page holds exactly 10 items, so 10 is the page size.
        assertEquals(10, first.getItems().size());
        assertEquals(0, first.getPageSettings().getSkip());
        assertEquals(10, second.getPageSettings().getSkip());
        // The second page holds the rest of the carousel: with a total of 14 it holds 4. This only
        // passes while the carousel has between 11 and 20 items.
        assertEquals(first.getTotalCount() - 10, second.getItems().size());
        List<String> firstIds = ids(first.getItems());
        // No id on the second page repeats the first, which shows skip offsets the results rather
        // than returning the same items again.
        for (String id : ids(second.getItems())) {
            assertFalse(firstIds.contains(id));
        }
    }

    @Test
    public void postSendsItsBody() {
        SearchCriteria everything = SearchCriteria.defaultSearchCriteria();
        SearchCriteria kundan = SearchCriteria.defaultSearchCriteria();
        kundan.setSearchTerm("Kundan");

        // Both searches differ only in the search term, which travels in the POST body; a lost
        // body would give both the same total and fail the next check.
        SearchResult all = await(search(everything)).result();
        SearchResult found = await(search(kundan)).result();

        assertTrue(found.getItems().getTotalCount() < all.getItems().getTotalCount());
        List<String> names = new ArrayList<>();
        for (CatalogItem item : found.getItems().getItems()) {
            names.add(item.getCatalogItemName());
        }
        assertTrue(names.contains("Kundan Choker"));
        // An unfiltered search also brings facet groups, so the response's other parts are parsed
        // too.
        assertFalse(all.getFacetGroups().isEmpty());
    }

    @Test
    public void expiredTokenIsRenewedAndTheRequestReplayed() {
        // mUser must hold real tokens before they are expired, because the renewal sends its
        // refresh token.
        mUser = guestUser();
        String expired = mUser.getAccessToken();
        // From here the server rejects the access token the guest holds, so the update is first
        // refused and then renewed.
        mServer.expireAccessTokens();

        // a request with a body is replayed with that body
        UserUpdateRequest update = new UserUpdateRequest();
        update.setFirstName("Asha");
        Listener<User> updated = new Listener<>();
        UserRepository.updateUserProfile(updated, ReqPriority.HIGH, update);

        // The returned first name proves the replayed request still carried the body, and the data
        // source's updateUser has written the new token into mUser.
        assertEquals("Asha", await(updated).result().getmUserFirstName());
        assertNotEquals(expired, mUser.getAccessToken());
    }

    @Test
    public void refusedRenewalBroadcastsUnauthorised() {
        mUser = guestUser();
        // A refresh token the server does not know makes the renewal itself fail.
        mUser.setmRefreshToken("not-a-refresh-token");
        mServer.expireAccessTokens();
        // A one-element array lets the anonymous receiver set a flag the test can read.
        final boolean[] unauthorised = new boolean[1];
        LocalBroadcastManager.getInstance(mContext).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                unauthorised[0] = true;
            }
        }, new IntentFilter(mContext.getString(R.string.un_auth_intent_action)));

        Listener<PagedCatalogItems> wishList = new Listener<>();
        WishlistRepository.getWishlistDetails(0, ReqPriority.HIGH, wishList, null);

        await(() -> unauthorised[0]);
        // The wishlist listener has heard neither success nor error when the broadcast arrives, so
        // a refused renewal reaches the app through the broadcast rather than the request's own
        // listener.
        assertFalse(wishList.mDone);
    }

    @Test
    public void badRequestBodyGivesFieldMessages() {
        Listener<LoginAuthenticatedResponse> login = new Listener<>();
        // Unknown credentials draw a 400 whose body holds per-field messages.
        AuthenticationRepository.authenticateUser("nobody@example.com", "secret1", login);
        ApiException error = await(login).mError;

        assertEquals(400, error.getHttpStatusCode());
        assertFalse(NetworkUtils.getSpecificErrorMessage(error, "UserEmail").isEmpty());
        // A field the body names no message for gives an empty string.
        assertEquals("", NetworkUtils.getSpecificErrorMessage(error, "Password"));
        String generic = NetworkUtils.getErrorMessage(error);
        assertFalse(generic.isEmpty());
        // The generic message is text taken from the body, not the raw JSON.
        assertFalse(generic.startsWith("{"));
    }

    @Test
    public void offlineCachedGetIsAnsweredFromDisk() {
        // This online answer is what gets saved to disk for the offline request below.
        PagedCatalogItems online = await(page(0, ReqPriority.HIGH)).result();
        goOffline();

        // The same page asked again offline is answered from the cache, with CACHE as its response
        // mode.
        Listener<PagedCatalogItems> cached = await(page(0, ReqPriority.HIGH));
        Listener<Tenant> notCached = new Listener<>();
        SettingsRepository.getTenantSettingsApi(notCached, ReqPriority.HIGH);
        await(notCached);

        assertEquals(IDataResponseListener.DataResponseMode.API_RESPONSE_MODE_CACHE, cached.mMode);
        assertEquals(ids(online.getItems()), ids(cached.result().getItems()));
        // A request with no saved answer fails with status 601 and the no_connection text.
        assertEquals(601, notCached.mError.getHttpStatusCode());
        assertEquals(mContext.getString(R.string.no_connection), notCached.mError.getMessage());
    }

    @Test
    public void aPathAndItsQueryVariantAreCachedApart() {
        APICache cache = CacheFactory.getAPICache(CacheConfig.getDefaultCacheConfig());
        String url = StubApiServer.getInstance().getBaseUrl() + "api/v1/categories";
        // The third save replaces the first under the same key, while the query variant keeps its
        // own entry, so the key is the whole URL with its query.
        cache.saveResponse(url, "[1]");
        cache.saveResponse(url + "?skip=10", "[2]");
        cache.saveResponse(url, "[3]");

        assertEquals("[3]", cache.getCachedResponse(url));
        assertEquals("[2]", cache.getCachedResponse(url + "?skip=10"));
    }

    /**
     * What screens hand on: categories in a parcel (a rebuilt drawer's lists), a look's picture by
     * Java serialization.
     */
    @Test
    public void servedModelsKeepTheirFieldsInAParcelAndSerialized() throws Exception {
        Listener<CategoryModel[]> served = new Listener<>();
        CategoryMenuItemRepository.getCategoryMenuItems(served, ReqPriority.HIGH);
        for (CategoryModel category : await(served).result()) {
            Parcel parcel = Parcel.obtain();
            category.writeToParcel(parcel, 0);
            // Rewinding to the start is needed before reading; otherwise createFromParcel would
            // read from the end of the written data.
            parcel.setDataPosition(0);
            CategoryModel back = CategoryModel.CREATOR.createFromParcel(parcel);
            parcel.recycle();
            // Comparing the Gson JSON of both copies compares every field Gson writes, without
            // relying on the models' equals.
            assertEquals(new Gson().toJson(category), new Gson().toJson(back));
        }

        // The picture is built from JSON with nested feature and confidence lists, so
        // serialization must carry those lists as well.
        UserPictureModel picture = new Gson().fromJson("{\"Id\":\"front\",\"Angle\":\"Front\","
                + "\"Features\":[{\"Type\":\"Neck\",\"MarkerLeftOffset\":0.5,\"MarkerTopOffset\":0.7}],"
                + "\"FeatureDetectionConfidence\":[{\"FeatureType\":\"Neck\",\"FeatureDetectionConfidence\":\"SUCCESS\"}]}",
                UserPictureModel.class);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(picture);
        UserPictureModel read = (UserPictureModel) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals(new Gson().toJson(picture), new Gson().toJson(read));
    }

    /**
     * Returns the listener before its answer arrives, so the caller decides when to await it; the
     * carousel is always the same one, paged by skip.
     */
    private Listener<PagedCatalogItems> page(int skip, ReqPriority priority) {
        Listener<PagedCatalogItems> listener = new Listener<>();
        LandingPageRepository.getMoreCatalogItem(listener, priority, CAROUSEL, skip);
        return listener;
    }

    /**
     * Every search here uses high priority, the catalogue category type and 0; only the criteria
     * change.
     */
    private Listener<SearchResult> search(SearchCriteria criteria) {
        Listener<SearchResult> listener = new Listener<>();
        SearchRepository.getSearchResults(listener, ReqPriority.HIGH, null, criteria,
                CategoryModel.CategoryType.Catalog, 0);
        return listener;
    }

    /**
     * Removes both the mobile and the Wi-Fi entries from the shadow connectivity manager, so the
     * library's requests meet the offline path shown in the cache test.
     */
    private void goOffline() {
        ConnectivityManager manager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
    }

    /**
     * Keeps the items' order, so comparing two id lists checks order as well as membership.
     */
    private static List<String> ids(List<CatalogItem> items) {
        List<String> ids = new ArrayList<>();
        for (CatalogItem item : items) {
            ids.add(item.getCatalogItemId());
        }
        return ids;
    }
}
