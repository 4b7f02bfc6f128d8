package com.calravik.jewelfie.jfnetworklib.SyncManagers;

import com.calravik.jewelfie.jfnetworklib.ReqPriority;
import com.calravik.jewelfie.jfnetworklib.apiresponsehandler.IDataResponseListener;
import com.calravik.jewelfie.jfnetworklib.exception.ApiException;
import com.calravik.jewelfie.jfnetworklib.model.ResponseItem;
import com.calravik.jewelfie.jfnetworklib.model.ResponseModel;
import com.calravik.jewelfie.jfnetworklib.model.User;
import com.calravik.jewelfie.jfnetworklib.util.IDataAsyncTask;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;

/**
 * Generic class to used to carry out data sync operations such as
 * data load,add,remove,edit etc based on the type of user interaction
 *
 * <p>
 * This data sync manager keep tracks of data that is currently being displayed
 * and verifies with server before refreshing the display data adapters
 * This avoids several data access handlers directly running
 * GET requests on server and updating UI
 * </p>
 *
 * @see DataUpdateListener
 * @see SyncState
 *
 *
 * @param <T> Server response type that the sync data loader gets
 * @param <I>generic type of {@link ResponseItem},
 *           this data set is used to update all the user interaction adapters
 */
public abstract class AbstractSyncManager<T extends ResponseModel, I extends ResponseItem> {

    /*================= Member Variables ======================*/

    protected User mUser;

    /**
     * list of items currently displayed, as per the last load from server
     */
    protected ArrayList<I> mDisplayDataSet;

    protected LinkedList<ListenerWeakReference> mListenerList;

    /**
     *  keep track of current request priority
     *  low priority - requests that are performed in background
     *  high - request that are intitiated by user tap events on page
     */
    protected ReqPriority mCurReqPriority;

    protected AbstractDataLoader mDataLoader;

    protected AbstractAddHandler mAddHandler;

    protected AbstractDeleteHandler mDeleteHandler;

    protected SyncState mCurSyncState;

    protected String sessionId = null;

    private boolean isLastUnAuthErrorHandled = false;

    /**
     * The listener for the sync process to update the state of the display views.
     */
    public static interface DataUpdateListener {

        public void countInvalidated();
        public void countUpdated();

        public void onDatasetChanged(IDataResponseListener.DataResponseMode responseMode);
        public void onDataUpdateError(ApiException exception);

        public void onItemDeleteSuccess(ArrayList<Integer> catalogItemIndexes);
        public void onItemDeleteFailure(ApiException exception, ArrayList<Integer> catalogItemIndexes);

        public void onItemAddedSuccessfully(String catalogItemId, int quantity);
        public void onItemAddFailure(ApiException exception, String catalogItemId);

        public void onQtyUpdateSuccessful(String catalogItemId, int quantity);
        public void onQtyUpdateError(ApiException exception, String catalogItemId,int quantity);


    }

    /**
     * The sync states of the manager, to track what is being done for data load.
     */
    public enum SyncState{
        NONE,
        LOAD_COMPLETE,
        LOADING,
        LOAD_ERROR
    }


    /*================= Constructor ======================*/

    protected AbstractSyncManager(User user){

        mUser = user;
        if((mCurSyncState == SyncState.NONE) && mUser != null)
            mDataLoader.startLoad(false);

        mCurReqPriority = ReqPriority.LOW;
        mListenerList = new LinkedList<>();
        mDisplayDataSet = new ArrayList<I>();

        mDataLoader = getDataLoader();

        mCurSyncState = SyncState.NONE;
    }

    protected AbstractSyncManager(User user, String sessionId){

        mUser = user;
        if((mCurSyncState == SyncState.NONE) && mUser != null)
            mDataLoader.startLoad(false);

        mCurReqPriority = ReqPriority.LOW;
        mListenerList = new LinkedList<>();
        mDisplayDataSet = new ArrayList<I>();

        mDataLoader = getDataLoader();

        mCurSyncState = SyncState.NONE;

        this.sessionId = sessionId;

    }

    /*================= Methods Related to Initialization/Cancellation ======================*/

    /**
     * initialising the sync manager object to start loading data
     * <p>loading data ensures a single request is being performed at a time
     */
    public void initSync(){
        // Add an initial data loading helper.

        if(mCurSyncState == SyncState.NONE)
            mDataLoader.startLoad(false);

    }

    /**
     * initialising the sync manager object to start loading data
     * @param user The user to set.
     */
    public void initSync(User user) {
        this.mUser=user;
        if((mCurSyncState == SyncState.NONE) && mUser != null)
            mDataLoader.startLoad(false);
    }

    /**
     * getter method for the display dataset
     *
     * @return the dataset to be displayed after all the sync operations
     *          never returns null
     */
    public ArrayList<I> getDisplayDataset(){

        if(mDisplayDataSet==null)
            return new ArrayList<>();

        return mDisplayDataSet;
    }

    /**
     * This method will cancel all the currently sync routines.<p>
     * Used while resetting
     */
    public void resetSyncServices() {
        if (mAddHandler != null) {
            if (mAddHandler.mCurAsyncTask != null) {
                mAddHandler.mCurAsyncTask.cancel(true);
            }
        }
        if (mDeleteHandler != null) {
            if (mDeleteHandler.mCurAsyncTask != null) {
                mDeleteHandler.mCurAsyncTask.cancel(true);
            }
        }
        if (mDataLoader != null) {
            if (mDataLoader.mCurAsyncTask != null)
                mDataLoader.mCurAsyncTask.cancel(true);
        }

        mDisplayDataSet = null;
        mDisplayDataSet = new ArrayList<I>();

        mCurSyncState = SyncState.NONE;
        resetHandlers();
    }

    /**
     * getter for the currently set sync state.<p>
     * The sync state tells if the data to be loaded is doing good or if any error occurred
     *
     * @return the current sync state
     */
    public SyncState getCurSyncState() {
        return mCurSyncState;
    }

    /**
     * Obtain the total count from non data loading data sets
     * @return the last available cached total count value,
     * Returns -1 if the complete data load was never performed
     */
    public int getTotalCount() {
        return mDataLoader.getTotalCount();
    }

    /**
     * Check whether the last unauthorised error has been already checked
     * @return true if the last unauthorised error has been already processed, false otherwise
     */
    public boolean isLastUnAuthErrorHandled() {
        return isLastUnAuthErrorHandled;
    }

    /**
     * set whether the unauthrised error has been already checked
     * @param lastUnAuthErrorHandled the {@code boolean} to indicate whether the unauthrised error has been checked
     */
    public void setLastUnAuthErrorHandled(boolean lastUnAuthErrorHandled) {
        isLastUnAuthErrorHandled = lastUnAuthErrorHandled;
    }

    /**
     * Initiates an add command for an item to the server.
     * <p>Add is initiated on a high priority, as it's initiated by the user.
     * The add is one item at a time.
     * <p>If an add operation is happening, the current call is ignored.
     * You'll handle it based on the inputs and the returns.
     *
     * @param addItem the item that you wish to add
     * @return true if the add call is accepted, false if not.
     */
    public boolean addItem(I addItem){
        return addItem(addItem, 1);
    }

    /**
     * Initiates an add command for an item to the server.
     * <p>Add is initiated on a high priority, as it's initiated by the user.
     * The add is one with the given qty (call {@link #addItem(ResponseItem)} for qty =1).
     * <p>If an add operation is happening, the current call is ignored.
     * You'll handle it based on the inputs and the returns.
     *
     * @param addItem the item that you wish to add
     * @param qty the qty of the item to be added
     * @return true if the add call is accepted, false if not.
     */
    @Deprecated
    public boolean addItem(I addItem,int qty){

        if( mAddHandler == null )
            mAddHandler = getAddHandler();
        return mAddHandler.addItem(addItem, qty);
    }
    /**
     * Initiates an add command for an item to the server.
     * <p>Add is initiated on a high priority, as it's initiated by the user.
     * The add is one item at a time.
     * <p>If an add operation is happening, the current call is ignored.
     * You'll handle it based on the inputs and the returns.
     *
     * @param catalogItemId the catalog id of the item that you wish to add
     * @return true if the add call is accepted, false if not.
     */
    @Deprecated
    public boolean addItem(String  catalogItemId){
        return addItem(catalogItemId, 1);
    }

    /**
     * Initiates an add command for an item to the server.
     * <p>Add is initiated on a high priority, as it's initiated by the user.
     * <p>If an add operation is happening, the current call is ignored.
     * You'll handle it based on the inputs and the returns.
     *
     * @param catalogItemId the catalog id of the item that you wish to add
     * @param qty the qty of the item to be added
     * @return true if the add call is accepted, false if not.
     */
    @Deprecated
    public boolean addItem(String catalogItemId,int qty){

        if(mAddHandler == null)
            mAddHandler = getAddHandler();
        return mAddHandler.addItemWithId(catalogItemId, qty);
    }

    /**
     * Initiates an delete command for an item to the server.
     * <p>Delete is initiated on a high priority, as it's initiated by the user.
     * <p> If a delete request is happening, the request is ignored. You'll handle it based on the
     * inputs and the returns.
     *
     * @param catalogItemIndexes the indexes in the dataset of the item that you wish to delete
     * @return true if the delete call is accepted, false if not.
     */
    public boolean removeItem(ArrayList<Integer> catalogItemIndexes){

        if(mDeleteHandler == null)
            mDeleteHandler = getDeleteHandler();
        return mDeleteHandler.requestItemsDelete(catalogItemIndexes);

    }

    /**
     * Forces a refresh on the entire dataset and will throw out appropriate events specifying the
     * state of the synchronization manager.
     */
    public void refreshDataset(){

        mDataLoader.startLoad(true);
    }

    /**
     * One of the most important methods in the manager.
     * This controls the updates of the entire data and the exceptions encountered.
     * So you must set it appropriately.
     * <p>Adds a listener that is notified on the load/add/delete operations of the manager.
     * Ensure to add a listener for better controls of the dataset, to be notified about errors and the state
     * of the dataset.
     * Only the listeners added here are notified.
     * <p>Note that only the listeners added by this method are hooked. Any other
     * listener is not notified about the events occurred in the dataset.
     *
     * @param listener the listener to add.
     *                 On add, it is notified on various events that occur on the dataset
     */
    public void addListener(DataUpdateListener listener){

        ListenerWeakReference wListener = new ListenerWeakReference(listener);
        if(!mListenerList.contains(wListener)){

            mListenerList.add(wListener);
        }
        clearInvalidListenersFromList();
    }

    /**
     * removes a preset dataset listener.
     * <p>Removing a presently added listener removes it forever.
     * So there is a use case where you remove a listener, the Activity is in CPU killed state,
     * upon activity recreation, ensure you add back the listener,
     * otherwise you'll miss out on any dataset events that occur.
     *
     * @param listener the listener to be removed
     */
    public void removeListener(DataUpdateListener listener){

        ListenerWeakReference wListener = new ListenerWeakReference(listener);
        if(mListenerList.contains(wListener)){

            mListenerList.remove(wListener);
        }
        clearInvalidListenersFromList();
    }

    private void clearInvalidListenersFromList(){

        // Remove all un-reffed objects
        int currentListSize = mListenerList.size();
        for(int i=currentListSize-1; i>=0; i--){
            if(mListenerList.get(i).get()==null){

                mListenerList.remove(i);
            }
        }
    }

    /**
     * Set high priority
     * @see com.calravik.jewelfie.jfnetworklib.ReqPriority
     */
    public void setHighPriority() {
        mCurReqPriority = ReqPriority.HIGH;
    }

    /**
     * Set lower priority
     * @see com.calravik.jewelfie.jfnetworklib.ReqPriority
     */
    public void setLowPriority() {
        mCurReqPriority = ReqPriority.LOW;
    }


    /*================= Abstract Methods Factory Methods for Handlers ======================*/

    /**
     * factory method to create add handler object.
     * Note that the add handler can have only one request executing at one point.
     *
     * @return create an add handler object
     */
    protected abstract AbstractAddHandler getAddHandler();
    /**
     * factory method to create delete handler object.
     * Note that the delete handler can have only one request executing at one point.
     *
     * @return the same delete handler object
     */
    protected abstract AbstractDeleteHandler getDeleteHandler();
    /**
     * factory method to create data load handler object.
     * Note that the load handler can have only one request executing at one point.
     *
     * @return the same data load handler object
     */
    protected abstract AbstractDataLoader getDataLoader();
    /**
     * used for resetting the handlers
     */
    protected abstract void resetHandlers();

    /*================= Helper Methods ======================*/

    protected class ListenerWeakReference extends WeakReference<DataUpdateListener> {

        public ListenerWeakReference(DataUpdateListener listener) {
            super(listener);
        }

        @Override
        public boolean equals(Object o) {
            if(o==null
                    || !(o instanceof WeakReference))
                return false;

            DataUpdateListener contextListener = get();
            return contextListener == ((WeakReference<?>) o).get();
        }
    }

    /*================= Inner Class - Add ======================*/
    /**
     * An abstract class that handles the add requests to the server for additons and removals.
     */
    protected abstract class AbstractAddHandler implements IDataResponseListener {

        private IDataAsyncTask mCurAsyncTask;
        private String mCurCatalogItemId;
        private I mCurItem;
        private int mQty;

        /**
         * Abstract factory method for providing the add handler for the given
         * catalog item id and priority
         *
         * @param catalogItemId catalog id of the item that you wish to add/remove
         * @param reqPriority priority of the control depending on the type of current user controls
         * @param qty the quantity of the item to be added
         * @param userId the id of the current user
         * @return returns the task which concludes the add call.
         */
        protected abstract IDataAsyncTask createAndExecAddTask(String catalogItemId,
                                                               ReqPriority reqPriority,
                                                               int qty,
                                                               String userId);

        /**
         * add call to set up an item to the server to add to the cart
         * @param addItem the item that you wish to add
         * @param qty the questity to set to the item
         * @return {@code true} if the add is processed, {@code false} otherwise\
         */
        public final boolean addItem(I addItem, int qty) {
            boolean added = false;
            if (mCurAsyncTask == null) {
                mCurAsyncTask = createAndExecAddTask(addItem.getItemId(),
                        ReqPriority.HIGH,
                        qty,
                        mUser.getUserId());
                mCurItem =addItem;
                mCurCatalogItemId = null;
                mQty = qty;
                added = true;
            }
            return added;
        }
        /**
         *add call to set up an item to the server to add to the cart
         * @param catalogItemId the id of the catalog item that you wish to add
         * @param qty the questity to set to the item
         * @return {@code true} if the add is processed, {@code false} otherwise
         */
        public final boolean addItemWithId(String catalogItemId, int qty){

            boolean added = false;
            if (mCurAsyncTask == null) {
                mCurAsyncTask = createAndExecAddTask(catalogItemId,
                        ReqPriority.HIGH,
                        qty,
                        mUser.getUserId());
                mCurCatalogItemId = catalogItemId;
                mCurItem = null;
                mQty = qty;
                added = true;
            }
            return added;
        }

        @Override
        public void onSuccess(Object object,
                              DataResponseMode dataResponseMode) {

            String catalogId = mCurCatalogItemId;
            mCurAsyncTask = null;

            if (mCurItem != null) {
                mDisplayDataSet.add(0, mCurItem);
                catalogId = mCurItem.getItemId();
            }

            for (ListenerWeakReference ref : mListenerList) {
                DataUpdateListener listener = ref.get();
                if (listener != null)
                    listener.onItemAddedSuccessfully(catalogId,mQty);
            }
            mDataLoader.startLoad(false);
        }


        /**
         * Callback method, when a API request failure occurs, that has to signal
         * the data set listeners. When a error occurs, it is not cached anywhere.
         * Action must be taken by the listeners
         *
         */
        @Override
        public final void onError(ApiException exception) {

            isLastUnAuthErrorHandled = false;

            mCurAsyncTask = null;

            for(ListenerWeakReference ref : mListenerList){

                DataUpdateListener listener = ref.get();
                if(listener != null){

                    listener.onItemAddFailure(exception,
                            mCurItem != null ? mCurItem.getItemId() : mCurCatalogItemId);
                }
            }
        }
    }
    /*================= Inner Class - Delete ======================*/

    /**
     * An abstract class that handles the delete requests to the server for additons and removals.
     */
    protected abstract class AbstractDeleteHandler implements IDataResponseListener<String> {

        private IDataAsyncTask mCurAsyncTask;
        private ArrayList<Integer> mCurCatalogItemIndexes;

        /**
         * Abstract factory method for providing the delete handler for the given
         * catalog item id and priority
         *
         * @param catalogItemIds catalog id's of the items that you wish to delete
         * @param reqPriority priority of the control depending on the type of current user controls
         * @param userId the id of the current user
         * @return returns the task which concludes the add call.
         */
        protected abstract IDataAsyncTask createAndExecRemoveTask(ArrayList<String> catalogItemIds,
                                                                  ReqPriority reqPriority,
                                                                  String userId);

        /**
         * delete request call to set up an item to the server to remove from the cart
         *
         * @param catalogItemIndexes the indexes of the catalog item that you wish to add
         * @return {@code true} if the delete is processed, {@code false} otherwise
         */
        public boolean requestItemsDelete(ArrayList<Integer> catalogItemIndexes) {
            boolean deleted = false;
            if(mCurAsyncTask == null){

                ArrayList<String> removeIds = new ArrayList<>();

                for(int i=0; i<catalogItemIndexes.size(); i++){

                    try {

                        I item = mDisplayDataSet.get(catalogItemIndexes.get(i));

                        removeIds.add(item.getItemId());

                    } catch (Exception e) {
                    }
                }

                mCurAsyncTask = createAndExecRemoveTask(removeIds, ReqPriority.HIGH, mUser.getUserId());
                mCurCatalogItemIndexes = catalogItemIndexes;
                deleted = true;
            }
            return deleted;
        }

        @Override
        public void onSuccess(String responseMessage,
                              DataResponseMode dataResponseMode){

            ArrayList<Integer> indexes = new ArrayList<>(mCurCatalogItemIndexes);
            Collections.sort(indexes);
            // Remove from highest index to prevent error.
            for(int i=indexes.size()-1; i>=0; i--){

                if(i<indexes.size() && indexes.get(i)<mDisplayDataSet.size())
                    mDisplayDataSet.remove((int)indexes.get(i));
            }

            for(ListenerWeakReference ref : mListenerList){

                DataUpdateListener listener = ref.get();
                if(listener != null){
                    listener.onItemDeleteSuccess(indexes);
                }
            }
            mDataLoader.startLoad(false);
            mCurAsyncTask = null;

        }

        @Override
        public void onError(ApiException exception) {

            isLastUnAuthErrorHandled = false;

            for(ListenerWeakReference ref : mListenerList){

                DataUpdateListener listener = ref.get();
                if(listener != null){

                    listener.onItemDeleteFailure(exception, mCurCatalogItemIndexes);
                }
            }
            mCurAsyncTask = null;
        }
    }
    /*================= Inner Class - Load ======================*/
    /**
     * An abstract class that is used to load the data from server page by page.
     */
    protected abstract class AbstractDataLoader implements IDataResponseListener<T> {

        private IDataAsyncTask mCurAsyncTask;

        /*================= List Loading Helper Params ======================*/
        private ArrayList<I> mSyncDataSet = new ArrayList<>();
        private boolean mShouldReloadDispData = false;
        /*================= End - List Loading Helper Params ======================*/
        private int mTotalCount = -1;

        public AbstractDataLoader() {}

        /**
         * Abstract factory method for providing the data load task for the given
         * catalog item id and priority and the skip value (if their are multiple calls).
         *
         * @param skip the current skip value to be sent (used to advance loading through pages).
         * @param reqPriority priority of the control depending on the type of current user controls
         * @param userId the id of the current user
         * @return returns the task which concludes the data load operation.
         */
        protected abstract IDataAsyncTask createAndExecDataLoadTask(int skip,
                                                                    ReqPriority reqPriority,
                                                                    String userId);


        /**
         * A getter for getting the total count cached variable.
         * <p>Note that the total count <b>must always</b> be preloaded by calling
         * {@link #startLoad(boolean)} on an instance of Sync Manager.
         *
         * @return returns the last loaded total count of the dataset from the sever
         */
        public int getTotalCount() {
            return mTotalCount;
        }

        /**
         * initialse the process of data loading
         * @param reloadList if set to {@code true} the current cached dataset of data is cleared and
         *                   the loading is started fresh
         */
        public final void startLoad(boolean reloadList) {
            mCurSyncState = SyncState.LOADING;
            mShouldReloadDispData = reloadList;
            mTotalCount = -1;
            loadItems(0);

            for(ListenerWeakReference ref : mListenerList){

                DataUpdateListener listener = ref.get();
                if(listener != null){
                    listener.countInvalidated();
                }
            }
        }

        private void loadItems(int skipValue) {

            if(mCurAsyncTask != null){
                mCurAsyncTask.cancel(true);
                mCurAsyncTask = null;
            }
            if(mUser != null){
                mCurAsyncTask = createAndExecDataLoadTask(skipValue,
                        mCurReqPriority,
                        mUser.getUserId());
            }

        }

        /**
         * Callback method, when the API request gives the success response.
         * Invokes the {@link DataUpdateListener#onDatasetChanged(IDataResponseListener.DataResponseMode)}
         * callback listener methods
         * of the listeners.
         * <p>Note that this method will auto invoke the next call to the server to fetch the next set of
         * elements
         *
         * @param pagedResponse result of the response
         * @param dataResponseMode the response mode passed on to the listeners
         */
        @Override
        public final void onSuccess(T pagedResponse, final DataResponseMode dataResponseMode) {

            mCurAsyncTask = null;

            if (pagedResponse.getPageSettings().getSkip() == 0) {

                mSyncDataSet.clear();
                mTotalCount = pagedResponse.getTotalCount();
                for(ListenerWeakReference ref : mListenerList){

                    DataUpdateListener listener = ref.get();
                    if(listener != null){
                        listener.countUpdated();
                    }
                }
                if (mShouldReloadDispData) {
                    mDisplayDataSet.clear();
                    mShouldReloadDispData = false;
                }
            }

            mSyncDataSet.addAll(pagedResponse.getResponseItems());

            // Check whether the display list differs from the loaded page.
            boolean dispListChanged = false;
            try {

                int initialIndex = pagedResponse.getPageSettings().getSkip();
                for (int i = 0; i < pagedResponse.getResponseItems().size(); i++) {

                    if (!mDisplayDataSet.get(initialIndex + i).equals(pagedResponse.getResponseItems().get(i))) {
                        dispListChanged = true;
                        break;
                    }
                }
            } catch (IndexOutOfBoundsException e) {
                dispListChanged = true;
            }


            if (pagedResponse.getResponseItems().size() > 0
                    && mSyncDataSet.size() < pagedResponse.getTotalCount()) {
                loadItems(pagedResponse.getPageSettings().getSkip() + pagedResponse.getResponseItems().size());
                mCurSyncState = SyncState.LOADING;
            } else {
                mCurSyncState = SyncState.LOAD_COMPLETE;
                if (mDisplayDataSet.size() != mSyncDataSet.size()) {
                    dispListChanged = true;
                }
            }

            if (dispListChanged) {

                mDisplayDataSet.clear();
                mDisplayDataSet.addAll(mSyncDataSet);
                for(ListenerWeakReference ref : mListenerList){

                    DataUpdateListener listener = ref.get();
                    if(listener != null){
                        listener.onDatasetChanged(dataResponseMode);
                    }
                }
            }
        }

        /**
         * Callback method, when a API request failure occurs. Invokes
         * the {@link DataUpdateListener#onDataUpdateError(ApiException)} method
         * of all the listeners that are currently added.
         *
         */
        @Override
        public final void onError(ApiException exception) {

            mCurAsyncTask = null;
            mShouldReloadDispData = false;
            isLastUnAuthErrorHandled = false;
            mCurSyncState = SyncState.LOAD_ERROR;

            for (ListenerWeakReference ref : mListenerList) {

                DataUpdateListener listener = ref.get();
                if (listener != null) {

                    listener.onDataUpdateError(exception);
                }
            }
        }
    }
}
