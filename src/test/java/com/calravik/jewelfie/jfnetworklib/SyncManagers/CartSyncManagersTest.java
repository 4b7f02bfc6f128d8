/*
 * Drives BuyCartSyncManager and WishlistSyncManager against the server and checks what they report
 * through DataUpdateListener. started creates each manager's listener link to the shared Events
 * recorder, calls initSync and waits for the first load. After that, each step waits in
 * awaitLoaded until a recorded callback is seen and the manager is in LOAD_COMPLETE at the same
 * check. Events only counts and records, and the tests read its fields to learn that an add, a
 * quantity change or a delete has finished. The tests check that a second call of a kind is
 * refused while one is pending, that eleven wish-list items all load, and that a reload shows
 * removals made through another manager.
 */
package com.calravik.jewelfie.jfnetworklib.SyncManagers;

import static com.calravik.jewelfie.core.TestScreens.await;
import static com.calravik.jewelfie.core.TestScreens.guestUser;
import static com.calravik.jewelfie.core.TestScreens.initialiseNetworkLib;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.calravik.jewelfie.jfnetworklib.apiresponsehandler.IDataResponseListener;
import com.calravik.jewelfie.jfnetworklib.exception.ApiException;
import com.calravik.jewelfie.jfnetworklib.model.BuyCartItem;
import com.calravik.jewelfie.jfnetworklib.model.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Rules of the sync managers behind the cart screens, against the stand-in server: a refused add,
 * one request of a kind at a time, and loading every page of a list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CartSyncManagersTest {

    /**
     * Read through the supplier passed in setUp, on each request.
     */
    private User mUser;
    /** Held here: the managers keep their listeners weakly. */
    private final Events mEvents = new Events();

    @Before
    public void setUp() {
        initialiseNetworkLib(() -> mUser);
        // Assigned after initialiseNetworkLib; this works because the lambda reads the field when
        // it is called, not when it is passed.
        mUser = guestUser();
    }

    @Test
    public void buyCartRefusedAddIsAnErrorAndRequestsGoOneAtATime() {
        BuyCartSyncManager cart = started(new BuyCartSyncManager(mUser));

        // the server answers false for an item out of stock
        assertTrue(cart.addItem("neck-03", 1));
        // Returns false because the neck-03 add is still pending. The later empty mAdded check
        // shows that this refused call left no add behind.
        assertFalse(cart.addItem("ring-03", 1));
        // The single failure counted here is the server's refusal of neck-03.
        awaitLoaded(cart, () -> mEvents.mAddFailures == 1);
        assertTrue(mEvents.mAdded.isEmpty());
        // A refused add leaves the display dataset unchanged, here still empty.
        assertEquals(0, cart.getDisplayDataset().size());

        // With no add pending, the same ring-03 call is now accepted.
        assertTrue(cart.addItem("ring-03", 1));
        awaitLoaded(cart, () -> mEvents.mAdded.contains("ring-03"));
        assertTrue(cart.updateQuantityInCart("ring-03", 2));
        // Refused while the update to 2 is in flight, so the quantity must end at 2, not 4.
        assertFalse(cart.updateQuantityInCart("ring-03", 4));
        // Events records quantity updates as itemId=quantity, hence the text ring-03=2.
        awaitLoaded(cart, () -> mEvents.mQuantities.contains("ring-03=2"));
        assertEquals(2, line(cart, "ring-03").getQuantity());
    }

    @Test
    public void wishListLoadsEveryPage() {
        WishlistSyncManager wishList = started(new WishlistSyncManager(mUser));
        String[] ids = {"ring-02", "ring-03", "ring-01", "ear-01", "ear-02", "ear-03", "neck-01", "neck-02",
                "neck-03", "bang-01", "bang-02"};
        // Each add is awaited before the next, since an add sent while one is pending would be
        // refused.
        for (String id : ids) {
            assertTrue(wishList.addItem(id, 1));
            awaitLoaded(wishList, () -> mEvents.mAdded.contains(id));
        }

        // A second manager for the same user loads from the server, so its counts show what was
        // stored and not what the first manager holds.
        WishlistSyncManager fresh = started(new WishlistSyncManager(mUser));
        // Both the server's total and the loaded dataset must be 11, the second only after
        // awaitLoaded has seen LOAD_COMPLETE.
        assertEquals(11, fresh.getTotalCount());
        assertEquals(11, fresh.getDisplayDataset().size());
        // The first id added sits at index 10, the last place, so the test expects the list newest
        // first.
        assertEquals("ring-02", fresh.getDisplayDataset().get(10).getItemId());
    }

    @Test
    public void wishListReloadDropsAnItemRemovedElsewhere() {
        WishlistSyncManager wishList = started(new WishlistSyncManager(mUser));
        // Added in this order, the list reads ring-02, ear-01, ring-03 from newest to oldest.
        for (String id : new String[] {"ring-03", "ear-01", "ring-02"}) {
            assertTrue(wishList.addItem(id, 1));
            awaitLoaded(wishList, () -> mEvents.mAdded.contains(id));
        }
        // the same user on another device removes the oldest, the list's last item
        WishlistSyncManager elsewhere = started(new WishlistSyncManager(mUser));
        assertEquals("ring-03", elsewhere.getDisplayDataset().get(2).getItemId());
        // removeItem takes list positions in an ArrayList; position 2 is ring-03.
        assertTrue(elsewhere.removeItem(new ArrayList<>(List.of(2))));
        // mDeletes counts deletes from both managers, since both report to mEvents; 1 means this
        // removal has finished.
        awaitLoaded(elsewhere, () -> mEvents.mDeletes == 1);

        // this device removes the newest and loads the list again: only ear-01 is left
        assertTrue(wishList.removeItem(new ArrayList<>(List.of(0))));
        awaitLoaded(wishList, () -> mEvents.mDeletes == 2);
        // A size of 1 shows the reload also dropped ring-03, which was removed through the other
        // manager.
        assertEquals(1, wishList.getDisplayDataset().size());
        assertEquals("ear-01", wishList.getDisplayDataset().get(0).getItemId());
    }

    /**
     * Listens to the manager, starts its first load and waits for it.
     */
    private <M extends AbstractSyncManager<?, ?>> M started(M manager) {
        // The listener is added before initSync, so the first load's callbacks reach mEvents.
        manager.addListener(mEvents);
        manager.initSync();
        // The condition is always true, so this wait ends on LOAD_COMPLETE alone.
        awaitLoaded(manager, () -> true);
        return manager;
    }

    private static BuyCartItem line(BuyCartSyncManager cart, String itemId) {
        for (BuyCartItem line : cart.getDisplayDataset()) {
            if (line.getItemId().equals(itemId)) {
                return line;
            }
        }
        // Fails the test and names the missing id instead of returning null.
        throw new AssertionError(itemId + " is not in the cart");
    }

    /**
     * Runs the main looper until the condition holds and the manager has loaded every page.
     */
    private static void awaitLoaded(AbstractSyncManager<?, ?> manager, BooleanSupplier condition) {
        // Both parts must hold at the same check, so a callback seen before the last page has
        // loaded keeps the wait going.
        await(() -> condition.getAsBoolean() && manager.getCurSyncState() == AbstractSyncManager.SyncState.LOAD_COMPLETE);
    }

    /**
     * Only records; the tests poll these fields through awaitLoaded, and callbacks the tests don't
     * check are left empty.
     */
    private static class Events implements AbstractSyncManager.DataUpdateListener {
        final List<String> mAdded = new ArrayList<>();
        final List<String> mQuantities = new ArrayList<>();
        int mAddFailures;
        int mDeletes;

        public void countInvalidated() { }
        public void countUpdated() { }
        public void onDatasetChanged(IDataResponseListener.DataResponseMode responseMode) { }
        public void onDataUpdateError(ApiException exception) { }
        public void onItemDeleteSuccess(ArrayList<Integer> indexes) { mDeletes++; }
        public void onItemDeleteFailure(ApiException exception, ArrayList<Integer> indexes) { }
        public void onItemAddedSuccessfully(String itemId, int quantity) { mAdded.add(itemId); }
        public void onItemAddFailure(ApiException exception, String itemId) { mAddFailures++; }
        public void onQtyUpdateSuccessful(String itemId, int quantity) { mQuantities.add(itemId + "=" + quantity); }
        public void onQtyUpdateError(ApiException exception, String itemId, int quantity) { }
    }
}
