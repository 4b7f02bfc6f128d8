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
import com.calravik.jewelfie.jfnetworklib.model.Tenant;
import com.calravik.jewelfie.jfnetworklib.model.User;
import com.calravik.jewelfie.jfnetworklib.repositories.AuthenticationRepository;
import com.calravik.jewelfie.jfnetworklib.util.ApiConfigType;
import com.calravik.jewelfie.stubserver.StubApiServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Rules of the sync managers behind the cart screens, against the stand-in server: a refused add,
 * one request of a kind at a time, and loading every page of a list.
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
        int mAddFailures;

        public void countInvalidated() { }
        public void countUpdated() { }
        public void onDatasetChanged(IDataResponseListener.DataResponseMode responseMode) { }
        public void onDataUpdateError(ApiException exception) { }
        public void onItemDeleteSuccess(ArrayList<Integer> indexes) { }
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
