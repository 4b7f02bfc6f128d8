/*
 * Keeps a paged buy-cart list in step with the server through BuyCartRepository. It gives the base
 * sync manager a loader, an add handler and a remove handler, and adds a quantity-update path of
 * its own. Quantity updates run one at a time through an inner handler. When an update finishes,
 * the handler rewrites the quantity on matching items in mDisplayDataSet and then notifies each
 * live listener in mListenerList. Adds that the server answers with anything but a true result
 * become errors before the base handler sees them.
 */
package com.calravik.jewelfie.jfnetworklib.SyncManagers;

import com.calravik.jewelfie.jfnetworklib.ApiAsyncTask;
import com.calravik.jewelfie.jfnetworklib.ReqPriority;
import com.calravik.jewelfie.jfnetworklib.apiresponsehandler.IDataResponseListener;
import com.calravik.jewelfie.jfnetworklib.exception.ApiException;
import com.calravik.jewelfie.jfnetworklib.model.BuyCartItem;
import com.calravik.jewelfie.jfnetworklib.model.PagedBuyCartItems;
import com.calravik.jewelfie.jfnetworklib.model.User;
import com.calravik.jewelfie.jfnetworklib.repositories.BuyCartRepository;
import com.calravik.jewelfie.jfnetworklib.util.IDataAsyncTask;

import java.util.ArrayList;

public class BuyCartSyncManager extends AbstractSyncManager<PagedBuyCartItems, BuyCartItem>{

    public BuyCartSyncManager(User user) {
        super(user);
    }

    public BuyCartSyncManager(User user, String deviceId) {
        super(user, deviceId);
    }

    /**
     * Returns false and sends nothing while an earlier quantity update is still pending. True
     * means a request started; its outcome reaches the listeners later through
     * onQtyUpdateSuccessful or onQtyUpdateError.
     */
    public boolean updateQuantityInCart(String itemId, int qty) {
        if(mUpadteQtyHandler == null) {
            mUpadteQtyHandler = new UpdateQtyInCartHandler();
        }
        return mUpadteQtyHandler.updateQtyForItem(itemId, qty);
    }

    /**
     * Created on first use and then reused, so its busy state carries across calls.
     */
    public UpdateQtyInCartHandler mUpadteQtyHandler;

    private class UpdateQtyInCartHandler implements IDataResponseListener {

        /**
         * Set when a request starts and cleared in both callbacks; while it is set,
         * updateQtyForItem refuses new requests.
         */
        private ApiAsyncTask mCurAsyncTask;
        private String mCurItemId;
        private int mCurQty;

        public boolean updateQtyForItem(String itemId, int qty) {

            if(mCurAsyncTask != null) {
                return false;
            }else {

                mCurAsyncTask = BuyCartRepository.updateBuyCartToQuantity(this,
                        ReqPriority.HIGH, itemId, qty,
                        mUser.getUserId(), sessionId);
                // The callbacks receive only the result, so the item and quantity are kept here to
                // tell them which rows to patch and what to report.
                mCurItemId = itemId;
                mCurQty = qty;

            }
            return true;
        }

        @Override
        public void onSuccess(Object result, DataResponseMode mode) {

            // Every item with the matching id is updated, not just the first: updating item "A" to
            // 3 sets quantity 3 on each "A" row.
            for(int i=0; i < mDisplayDataSet.size(); i++) {
                BuyCartItem lst = mDisplayDataSet.get(i);
                if(lst.getItemId().equals(mCurItemId)){
                    lst.setQuantity(mCurQty);
                }
            }

            // Cleared before listeners run, so a listener may start another update from inside its
            // callback.
            mCurAsyncTask = null;
            for (ListenerWeakReference curWkRef : mListenerList) {
                final DataUpdateListener curLstner = curWkRef.get();
                if (curLstner != null) {
                    curLstner.onQtyUpdateSuccessful(mCurItemId, mCurQty);
                }
            }
        }

        @Override
        public void onError(ApiException ex) {
            // Displayed quantities stay unchanged on failure; listeners get the exception with the
            // item and quantity that were attempted.
            mCurAsyncTask = null;
            for (ListenerWeakReference curWkRef : mListenerList) {
                final DataUpdateListener curLstner = curWkRef.get();
                if (curLstner != null) {
                    curLstner.onQtyUpdateError(ex,mCurItemId, mCurQty);
                }
            }

        }
    }

    @Override
    protected AbstractDataLoader getDataLoader() {
        return new CartDataLoader();
    }

    @Override
    protected AbstractSyncManager<PagedBuyCartItems, BuyCartItem>.AbstractAddHandler getAddHandler() {
        return new AddToBuyCartHandler();
    }

    /**
     * Replaces all three handlers with new instances, dropping any state the old ones held.
     */
    @Override
    protected void resetHandlers() {
        mDataLoader = new CartDataLoader();
        mAddHandler = new AddToBuyCartHandler();
        mDeleteHandler = new RemoveFromCartHandler();
    }

    @Override
    protected AbstractDeleteHandler getDeleteHandler() {
        return new RemoveFromCartHandler();
    }

    protected class CartDataLoader extends AbstractDataLoader {
        @Override
        protected ApiAsyncTask createAndExecDataLoadTask(int pageNumber, ReqPriority priority, String deviceId) {
            return BuyCartRepository.getCartItemDetail(pageNumber, priority, this, deviceId);
        }
    }

    private class RemoveFromCartHandler extends AbstractDeleteHandler {
        @Override
        protected ApiAsyncTask createAndExecRemoveTask(ArrayList<String> listOfItems, ReqPriority priority, String userToken) {
            return BuyCartRepository.removeFromBuyCart(listOfItems, priority, this, userToken, sessionId);
        }
    }

    private class AddToBuyCartHandler extends AbstractAddHandler {
        @Override
        protected IDataAsyncTask createAndExecAddTask(String itemId, ReqPriority priority, int qty, String userToken) {
            return BuyCartRepository.addToBuyCart(this, priority, itemId, qty, userToken, sessionId);
        }

        @Override
        public void onSuccess(Object result, DataResponseMode mode) {
            // Boolean.valueOf gives true only for the text "true" in any letter case. Any other
            // non-null result, such as "false" or "0", is sent to onError as an HTTP_EXCEPTION; a
            // null result still counts as success.
            if (result != null && Boolean.valueOf(result.toString()).equals(false)) {
                onError(new ApiException(ApiException.API_EXCEPTION_TYPE.HTTP_EXCEPTION, "Invalid Operation"));
            } else {
                super.onSuccess(result, mode);
            }
        }
    }
}
