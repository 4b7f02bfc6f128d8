/*
 * Loads the user's order history page by page through UserRepository for the base sync manager, as
 * a list that can only be read.
 */
package com.calravik.jewelfie.jfnetworklib.SyncManagers;

import com.calravik.jewelfie.jfnetworklib.ApiAsyncTask;
import com.calravik.jewelfie.jfnetworklib.ReqPriority;
import com.calravik.jewelfie.jfnetworklib.model.Order;
import com.calravik.jewelfie.jfnetworklib.model.PagedListOfOrders;
import com.calravik.jewelfie.jfnetworklib.model.User;
import com.calravik.jewelfie.jfnetworklib.repositories.UserRepository;

public class OrdersSyncManager extends AbstractSyncManager<PagedListOfOrders, Order> {
    public OrdersSyncManager(User user) {
        super(user);
    }

    public OrdersSyncManager(User user, String deviceId) {
        super(user, deviceId);
    }

    /**
     * Orders cannot be removed or added here; asking the base class for either handler throws
     * UnsupportedOperationException.
     */
    @Override
    protected AbstractDeleteHandler getDeleteHandler() {
        throw new UnsupportedOperationException();
    }

    @Override
    protected AbstractAddHandler getAddHandler() {
        throw new UnsupportedOperationException();
    }

    /**
     * Only the loader is rebuilt, because orders have no add or delete handler.
     */
    @Override
    protected void resetHandlers() {
        mDataLoader = new OrdersDataLoader();
    }

    @Override
    protected AbstractDataLoader getDataLoader() {
        return new OrdersDataLoader();
    }

    private class OrdersDataLoader extends AbstractDataLoader {
        @Override
        protected ApiAsyncTask createAndExecDataLoadTask(int pageNumber, ReqPriority priority, String deviceId) {
            return UserRepository.getOrderDetails(pageNumber, priority, this, deviceId);
        }
    }
}
