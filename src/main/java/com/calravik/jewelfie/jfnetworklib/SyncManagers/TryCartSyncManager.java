/*
 * Keeps the try cart, a paged list of catalog items, in step with the server by plugging
 * TryCartRepository calls into the base sync manager's loader, add handler and delete handler.
 * Each handler builds its request from the arguments it receives plus the manager's sessionId.
 * resetHandlers swaps all three for new instances.
 */
package com.calravik.jewelfie.jfnetworklib.SyncManagers;

import com.calravik.jewelfie.jfnetworklib.ApiAsyncTask;
import com.calravik.jewelfie.jfnetworklib.ReqPriority;
import com.calravik.jewelfie.jfnetworklib.apiresponsehandler.IDataResponseListener;
import com.calravik.jewelfie.jfnetworklib.model.CatalogItem;
import com.calravik.jewelfie.jfnetworklib.model.PagedCatalogItems;
import com.calravik.jewelfie.jfnetworklib.model.User;
import com.calravik.jewelfie.jfnetworklib.repositories.TryCartRepository;
import com.calravik.jewelfie.jfnetworklib.util.IDataAsyncTask;

import java.util.ArrayList;

public class TryCartSyncManager extends AbstractSyncManager<PagedCatalogItems, CatalogItem> {
    public TryCartSyncManager(User user) {
        super(user);
    }

    public TryCartSyncManager(User user, String deviceId) {
        super(user, deviceId);
    }

    @Override
    protected AbstractDataLoader getDataLoader() {
        return new TryCartDataLoader();
    }

    @Override
    protected AbstractDeleteHandler getDeleteHandler() {
        return new TryCartDeleteHandler();
    }

    @Override
    protected AbstractAddHandler getAddHandler() {
        return new AddToTryCartHandler();
    }

    @Override
    protected void resetHandlers() {
        mDataLoader = new TryCartDataLoader();
        mAddHandler = new AddToTryCartHandler();
        mDeleteHandler = new TryCartDeleteHandler();
    }

    private class TryCartDataLoader extends AbstractDataLoader {
        @Override
        protected ApiAsyncTask createAndExecDataLoadTask(int pageNumber, ReqPriority priority, String deviceId) {
            return TryCartRepository.getTryCartItems(pageNumber, priority, this, deviceId);
        }
    }

   private class TryCartDeleteHandler extends AbstractDeleteHandler {
        @Override
        protected ApiAsyncTask createAndExecRemoveTask(ArrayList<String> listOfItems, ReqPriority priority, String deviceId) {
            return TryCartRepository.removeItemFromTryCart(listOfItems, priority, this, deviceId, sessionId);
        }
    }

    private class AddToTryCartHandler extends AbstractAddHandler {
        @Override
        protected IDataAsyncTask createAndExecAddTask(String itemId, ReqPriority priority, int qty, String deviceId) {
            return TryCartRepository.addToTryCart(this, priority, itemId, deviceId, sessionId);
        }

        @Override
        public void onSuccess(Object result, IDataResponseListener.DataResponseMode mode) {
            super.onSuccess(result, mode);
        }
    }
}
