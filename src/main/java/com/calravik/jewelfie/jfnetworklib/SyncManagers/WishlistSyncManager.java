/*
 * Keeps a paged wishlist of catalog items in step with the server by routing the base sync
 * manager's load, add and remove requests to WishlistRepository. Add and remove pass sessionId
 * along with the item data. resetHandlers replaces the loader and both handlers with new
 * instances, while the get methods each build a new handler on every call.
 */
package com.calravik.jewelfie.jfnetworklib.SyncManagers;

import com.calravik.jewelfie.jfnetworklib.ApiAsyncTask;
import com.calravik.jewelfie.jfnetworklib.ReqPriority;
import com.calravik.jewelfie.jfnetworklib.model.CatalogItem;
import com.calravik.jewelfie.jfnetworklib.model.CatalogItemPagedList;
import com.calravik.jewelfie.jfnetworklib.model.User;
import com.calravik.jewelfie.jfnetworklib.repositories.WishlistRepository;
import com.calravik.jewelfie.jfnetworklib.util.IDataAsyncTask;

import java.util.ArrayList;

public class WishlistSyncManager extends AbstractSyncManager<CatalogItemPagedList, CatalogItem>{


    public WishlistSyncManager(User user) {
        super(user);
    }

    public WishlistSyncManager(User user, String deviceId) {
        super(user, deviceId);
    }

    @Override
    protected AbstractDataLoader getDataLoader() {
        return new WishlistLoader();
    }

    @Override
    protected AbstractAddHandler getAddHandler() {
        return new WishlistAddHandler();
    }

    @Override
    protected void resetHandlers() {
        mDataLoader = new WishlistLoader();
        mAddHandler = new WishlistAddHandler();
        mDeleteHandler = new WishlistDeleteHandler();
    }

    @Override
    protected AbstractDeleteHandler getDeleteHandler() {
        return new WishlistDeleteHandler();
    }

    private class WishlistLoader extends AbstractDataLoader {
        @Override
        protected ApiAsyncTask createAndExecDataLoadTask(int pageNumber, ReqPriority priority, String deviceId) {
            return WishlistRepository.getWishlistDetails(pageNumber, mCurReqPriority,this, deviceId);
        }
    }

    private class WishlistDeleteHandler extends AbstractDeleteHandler {
        @Override
        protected ApiAsyncTask createAndExecRemoveTask(ArrayList<String> listOfItems, ReqPriority priority, String deviceId) {
            // The whole list of ids goes in one request rather than one call per item.
            return WishlistRepository.removeItemFromWishlist(listOfItems, priority, this, deviceId,sessionId);
        }
    }

    private class WishlistAddHandler extends AbstractAddHandler {
        @Override
        protected IDataAsyncTask createAndExecAddTask(String itemId, ReqPriority priority, int qty, String deviceId) {
            return WishlistRepository.addToWishlist(itemId,priority, this, deviceId,sessionId);
        }
    }
}
