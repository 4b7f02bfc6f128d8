package com.calravik.jewelfie.jfnetworklib.SyncManagers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.calravik.jewelfie.jfnetworklib.AppWorkingMode;
import com.calravik.jewelfie.jfnetworklib.HttpsApiAsyncTask;
import com.calravik.jewelfie.jfnetworklib.JFNetworkLibManager;
import com.calravik.jewelfie.jfnetworklib.ReqPriority;
import com.calravik.jewelfie.jfnetworklib.apiresponsehandler.HttpsApiResponseListener;
import com.calravik.jewelfie.jfnetworklib.apiresponsehandler.IDataResponseListener;
import com.calravik.jewelfie.jfnetworklib.exception.ApiException;
import com.calravik.jewelfie.jfnetworklib.model.APIConfiguration;
import com.calravik.jewelfie.jfnetworklib.model.BuyCartItem;
import com.calravik.jewelfie.jfnetworklib.model.DeviceModel;
import com.calravik.jewelfie.jfnetworklib.model.LoginAuthenticatedResponse;
import com.calravik.jewelfie.jfnetworklib.model.Order;
import com.calravik.jewelfie.jfnetworklib.model.OrderItem;
import com.calravik.jewelfie.jfnetworklib.model.Tenant;
import com.calravik.jewelfie.jfnetworklib.model.User;
import com.calravik.jewelfie.jfnetworklib.model.UserAddress;
import com.calravik.jewelfie.jfnetworklib.repositories.AuthenticationRepository;
import com.calravik.jewelfie.jfnetworklib.repositories.UserRepository;
import com.calravik.jewelfie.jfnetworklib.util.ApiConfigType;
import com.calravik.jewelfie.stubserver.StubApiServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * The sync managers behind the buy cart, wish list and orders screens, against the stand-in
 * server: paging, add, quantity, remove and what their listeners hear.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CartSyncManagersTest {

    private StubApiServer mServer;
    private User mUser;
    /** Held here: the managers keep their listeners weakly. */
    private final Events mEvents = new Events();

    @Before
    public void setUp() {
        mServer = StubApiServer.getInstance();
        JFNetworkLibManager.getInstance().initialiseJFNetworkLib(RuntimeEnvironment.getApplication(), mServer.getBaseUrl(),
                new JFNetworkLibManager.JFNetworkLibDataSource() {
                    public User getUser_2() { return mUser; }
                    public Tenant getTenant() { return null; }
                    public AppWorkingMode getAppWorkingMode() { return AppWorkingMode.AppWorkingModeOnline; }
                    public DeviceModel getDeviceModel() { return null; }
                    public HashMap<ApiConfigType, APIConfiguration> getExtraConfig() { return null; }
                    public void updateUser(LoginAuthenticatedResponse response) { mUser.setAccessToken(response.getAccessToken()); }
                    public User getContextUser() { return null; }
                });
        Answer<LoginAuthenticatedResponse> guest = new Answer<>();
        AuthenticationRepository.authenticateAnonymousUser(guest, ReqPriority.HIGH);
        signIn(await(guest).result());
    }

    @Test
    public void buyCartCountAndQuantitiesFollowAddQuantityAndRemove() {
        BuyCartSyncManager cart = started(new BuyCartSyncManager(mUser));
        assertEquals(0, cart.getTotalCount());

        assertTrue(cart.addItem("ring-02", 1));
        awaitLoaded(cart, () -> mEvents.mAdded.contains("ring-02"));
        assertTrue(cart.addItem("ear-01", 1));
        awaitLoaded(cart, () -> mEvents.mAdded.contains("ear-01"));
        assertEquals(2, cart.getTotalCount());
        assertEquals(Arrays.asList("ear-01", "ring-02"), ids(cart.getDisplayDataset()));

        assertTrue(cart.updateQuantityInCart("ring-02", 3));
        awaitLoaded(cart, () -> mEvents.mQuantities.contains("ring-02=3"));
        assertEquals(3, line(cart, "ring-02").getQuantity());
        cart.refreshDataset();
        awaitLoaded(cart, () -> true);
        assertEquals(3, line(cart, "ring-02").getQuantity());

        assertTrue(cart.removeItem(new ArrayList<>(Arrays.asList(0))));
        awaitLoaded(cart, () -> !mEvents.mDeleted.isEmpty());
        assertEquals(1, cart.getTotalCount());
        assertEquals(Arrays.asList("ring-02"), ids(cart.getDisplayDataset()));
    }

    @Test
    public void buyCartRefusedAddIsAnErrorAndRequestsGoOneAtATime() {
        BuyCartSyncManager cart = started(new BuyCartSyncManager(mUser));

        // the server answers false for an item out of stock
        assertTrue(cart.addItem("neck-03", 1));
        assertFalse(cart.addItem("ring-03", 1));
        awaitLoaded(cart, () -> mEvents.mAddFailures == 1);
        assertTrue(mEvents.mAdded.isEmpty());
        assertEquals(0, cart.getDisplayDataset().size());

        assertTrue(cart.addItem("ring-03", 1));
        awaitLoaded(cart, () -> mEvents.mAdded.contains("ring-03"));
        assertTrue(cart.updateQuantityInCart("ring-03", 2));
        assertFalse(cart.updateQuantityInCart("ring-03", 4));
        awaitLoaded(cart, () -> mEvents.mQuantities.contains("ring-03=2"));
        assertEquals(2, line(cart, "ring-03").getQuantity());
    }

    @Test
    public void wishListLoadsEveryPage() {
        WishlistSyncManager wishList = started(new WishlistSyncManager(mUser));
        String[] ids = {"ring-02", "ring-03", "ring-01", "ear-01", "ear-02", "ear-03", "neck-01", "neck-02",
                "neck-03", "bang-01", "bang-02"};
        for (String id : ids) {
            assertTrue(wishList.addItem(id, 1));
            awaitLoaded(wishList, () -> mEvents.mAdded.contains(id));
        }

        WishlistSyncManager fresh = started(new WishlistSyncManager(mUser));
        assertEquals(11, fresh.getTotalCount());
        assertEquals(11, fresh.getDisplayDataset().size());
        assertEquals("ring-02", fresh.getDisplayDataset().get(10).getItemId());
    }

    @Test
    public void orderPlacedAtCheckoutListsWithItsLinesAndAddress() throws Exception {
        String email = "buyer" + UUID.randomUUID().toString().substring(0, 8) + "@example.com";
        User user = new User();
        user.setmUserFirstName("Asha");
        user.setmUserEmail(email);
        user.setmPassword("secret1");
        Answer<LoginAuthenticatedResponse> registered = new Answer<>();
        AuthenticationRepository.registerUser(user, registered, ReqPriority.HIGH);
        signIn(await(registered).result());
        UserAddress address = new UserAddress();
        address.setAddressTitle("Home");
        address.setFirstName("Asha");
        address.setLastName("Rao");
        address.setAddress("12 MG Road");
        address.setCity("Pune");
        address.setState("Maharashtra");
        address.setPostalCode("411001");
        Answer<UserAddress> saved = new Answer<>();
        UserRepository.saveUserAddress(address, null, saved, ReqPriority.HIGH);
        await(saved).result();
        BuyCartSyncManager cart = started(new BuyCartSyncManager(mUser));
        cart.addItem("ring-02", 2);
        awaitLoaded(cart, () -> mEvents.mAdded.contains("ring-02"));
        OrdersSyncManager orders = started(new OrdersSyncManager(mUser));
        assertEquals(0, orders.getTotalCount());

        // what the checkout page's form sends when the user confirms the password
        HttpURLConnection checkout = (HttpURLConnection) new URL(mServer.getHttpsUrl()
                + "Chromeless/Account/ConfirmPassword").openConnection();
        checkout.setRequestMethod("POST");
        checkout.setDoOutput(true);
        checkout.setInstanceFollowRedirects(false);
        try (OutputStream out = checkout.getOutputStream()) {
            out.write(("email=" + URLEncoder.encode(email, "UTF-8") + "&password=secret1").getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(303, checkout.getResponseCode());

        orders.refreshDataset();
        cart.refreshDataset();
        awaitLoaded(orders, () -> true);
        awaitLoaded(cart, () -> true);
        assertEquals(1, orders.getTotalCount());
        Order order = orders.getDisplayDataset().get(0);
        assertEquals(1, order.getOrderItems().size());
        OrderItem line = order.getOrderItems().get(0);
        assertEquals("ring-02", line.getOrderItem().getCatalogItemId());
        assertEquals(2, line.getOrderItemQuantity());
        assertEquals("12 MG Road", order.getShippingAddress().getUserAddress());
        assertEquals(0, cart.getTotalCount());
    }

    private void signIn(LoginAuthenticatedResponse response) {
        mUser = new User();
        mUser.setAccessToken(response.getAccessToken());
        mUser.setmRefreshToken(response.getRefreshToken());
    }

    /**
     * Listens to the manager, starts its first load and waits for it.
     */
    private <M extends AbstractSyncManager<?, ?>> M started(M manager) {
        manager.addListener(mEvents);
        manager.initSync();
        awaitLoaded(manager, () -> true);
        return manager;
    }

    private static BuyCartItem line(BuyCartSyncManager cart, String itemId) {
        for (BuyCartItem line : cart.getDisplayDataset()) {
            if (line.getItemId().equals(itemId)) {
                return line;
            }
        }
        throw new AssertionError(itemId + " is not in the cart");
    }

    private static List<String> ids(List<BuyCartItem> lines) {
        List<String> ids = new ArrayList<>();
        for (BuyCartItem line : lines) {
            ids.add(line.getItemId());
        }
        return ids;
    }

    interface Condition {
        boolean holds();
    }

    /**
     * Runs the main looper until the condition holds and the manager has loaded every page.
     */
    private static void awaitLoaded(AbstractSyncManager<?, ?> manager, Condition condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!(condition.holds() && manager.getCurSyncState() == AbstractSyncManager.SyncState.LOAD_COMPLETE)
                && System.currentTimeMillis() < end) {
            idle();
        }
        assertTrue("the sync manager did not finish", condition.holds());
        assertEquals(AbstractSyncManager.SyncState.LOAD_COMPLETE, manager.getCurSyncState());
    }

    private static <T> Answer<T> await(Answer<T> answer) {
        long end = System.currentTimeMillis() + 30000;
        while (!answer.mDone && System.currentTimeMillis() < end) {
            idle();
        }
        assertTrue("no answer from the request", answer.mDone);
        return answer;
    }

    private static void idle() {
        ShadowLooper.idleMainLooper();
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static class Events implements AbstractSyncManager.DataUpdateListener {
        final List<String> mAdded = new ArrayList<>();
        final List<String> mQuantities = new ArrayList<>();
        final List<ArrayList<Integer>> mDeleted = new ArrayList<>();
        int mAddFailures;

        public void countInvalidated() { }
        public void countUpdated() { }
        public void onDatasetChanged(IDataResponseListener.DataResponseMode responseMode) { }
        public void onDataUpdateError(ApiException exception) { }
        public void onItemDeleteSuccess(ArrayList<Integer> indexes) { mDeleted.add(indexes); }
        public void onItemDeleteFailure(ApiException exception, ArrayList<Integer> indexes) { }
        public void onItemAddedSuccessfully(String itemId, int quantity) { mAdded.add(itemId); }
        public void onItemAddFailure(ApiException exception, String itemId) { mAddFailures++; }
        public void onQtyUpdateSuccessful(String itemId, int quantity) { mQuantities.add(itemId + "=" + quantity); }
        public void onQtyUpdateError(ApiException exception, String itemId, int quantity) { }
    }

    private static class Answer<T> implements HttpsApiResponseListener<T> {
        boolean mDone;
        T mResult;
        ApiException mError;

        public void onSuccess(T result, DataResponseMode mode) { mResult = result; mDone = true; }
        public void onError(ApiException error) { mError = error; mDone = true; }
        public boolean shouldTrustCertificate(X509Certificate[] chain, HttpsApiAsyncTask.UserTrustHandler handler) {
            return false;
        }

        T result() {
            assertNotNull(mError == null ? "" : mError.getHttpStatusCode() + " " + mError.getMessage(), mResult);
            return mResult;
        }
    }
}
