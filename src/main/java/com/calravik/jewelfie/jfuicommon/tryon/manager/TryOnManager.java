/*
 * TryOnManager stands between try-on screens and a looks handler that LooksHandlerFactory picks
 * from a mode string. The manager passes itself to that handler as both data source and callback
 * target. Public methods forward fetch, delete and set-default requests to the handler and answer
 * from in-memory caches keyed by look name when they can; a null return from a fetch means the
 * result will come later through a callback. The data-source methods let the handler fill and
 * prune those groups and picture maps. Each callback method relays the handler's outcome to every
 * listener whose weak reference is still live.
 */
package com.calravik.jewelfie.jfuicommon.tryon.manager;

import com.calravik.jewelfie.jfnetworklib.exception.ApiException;
import com.calravik.jewelfie.jfnetworklib.model.IUserPictureGroup;
import com.calravik.jewelfie.jfnetworklib.model.PictureResolution;
import com.calravik.jewelfie.jfnetworklib.model.UserPictureGroup;
import com.calravik.jewelfie.jfnetworklib.model.UserPictureModel;
import com.calravik.jewelfie.jfuicommon.Capture.core.IProfilePictureCreatorCallbackListener;
import com.calravik.jewelfie.jfuicommon.Capture.core.OfflineLookCreator;
import com.calravik.jewelfie.jfuicommon.Model.OfflineUserPictureGroup;
import com.calravik.jewelfie.jfuicommon.tryon.AbstractLooksHandler;
import com.calravik.jewelfie.jfuicommon.tryon.ILooksHandlerCallBackInterface;
import com.calravik.jewelfie.jfuicommon.tryon.ILooksHandlerDataSourceInterface;
import com.calravik.jewelfie.jfuicommon.tryon.ListenerWeakReference;
import com.calravik.jewelfie.jfuicommon.tryon.LooksHandlerFactory;
import com.calravik.jewelfie.jfuicommon.tryon.TaskStatus;
import com.calravik.jewelfie.jfuicommon.tryon.TryOnManagerCallbackListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * <p>try-on screen looks handling and management.
 * <ul>
 * <li>handles proxy of instantiation of various Look Handlers</li>
 * <li>provides various Try on screen real time methods
 * </li>
 * </ul>
 *
 * @see ILooksHandlerCallBackInterface
 * @see ILooksHandlerDataSourceInterface
 * @see AbstractLooksHandler
 */
public class TryOnManager
        implements ILooksHandlerCallBackInterface, ILooksHandlerDataSourceInterface {

    /**
     * Listeners are wrapped in ListenerWeakReference; wrappers whose get() returns null are purged
     * on each add and remove, and skipped during callbacks.
     */
    private LinkedList<ListenerWeakReference> mListenerList;
    /**
     * User-look pictures keyed by group name; fetchUserPictures answers from here, and
     * insertOrUpdateUserPictures fills it.
     */
    private HashMap<String, ArrayList<UserPictureModel>> mCache;
    /**
     * User-look groups; the default one is found by scanning for the isDefault flag.
     */
    private ArrayList<UserPictureGroup> mUserPictureGroups;
    /**
     * Model-look groups; addModelLooks replaces the whole contents rather than appending.
     */
    private ArrayList<UserPictureGroup> mModelPictureGroups;
    /**
     * Model-look pictures keyed by group name, checked by fetchModelLookInfo before asking the
     * handler.
     */
    private HashMap<String, ArrayList<UserPictureModel>> mModelLooksPictureCache;

    /**
     * Set by updateDefaultLook to match the kind of look last made default; starts as UserLook.
     */
    private TryOnLooksMode mCurrLookMode = TryOnLooksMode.UserLook;
    private AbstractLooksHandler mInternalLooksHandler;

    /**
     * All collections are created before the factory call, so the handler receives a manager whose
     * collections are already initialized.
     */
    public TryOnManager(String strMode) {
        mListenerList = new LinkedList<>();
        mCache = new HashMap<>();
        mUserPictureGroups = new ArrayList<>();
        mModelPictureGroups = new ArrayList<>();
        mModelLooksPictureCache = new HashMap<>();
        mInternalLooksHandler = LooksHandlerFactory.getLooksHandler(strMode, this, this);
    }

    /**
     * Set the internal looks handler to be used by {@link TryOnManager}.
     * All cached data and registered listeners are reset first.
     *
     * @param internalLooksHandler an Implementation of {@link AbstractLooksHandler} class,
     *                             responsible for carrying out actual implementation
     *                             of various jewelfie-try on looks related tasks.
     * @see LooksHandlerFactory
     */
    public void setLooksHandler(AbstractLooksHandler internalLooksHandler) {
        // resetData runs first so the new handler does not inherit the old handler's groups and
        // pictures; it also drops all listeners, so callers must add them again after swapping
        // handlers.
        resetData();
        mInternalLooksHandler = internalLooksHandler;
    }

    public TryOnLooksMode getLooksMode() {
        return mCurrLookMode;
    }

    /**
     * Walks backwards so that removing index i does not shift entries that have not been visited
     * yet.
     */
    private void clearInvalidListenersFromList() {
        for (int i = mListenerList.size() - 1; i >= 0; i--) {
            if (mListenerList.get(i).get() == null) {
                mListenerList.remove(i);
            }
        }
    }

    /**
     * A listener is skipped when contains finds an equal wrapper already in the list, so adding
     * the same listener twice keeps one entry only if the wrapper's equals matches wrappers of the
     * same listener.
     */
    public void addListener(TryOnManagerCallbackListener listener) {
        ListenerWeakReference listenerWeakReference = new ListenerWeakReference(listener);
        if (!mListenerList.contains(listenerWeakReference)) {
            mListenerList.add(listenerWeakReference);
        }
        clearInvalidListenersFromList();
    }

    /**
     * Removal depends on the same wrapper equality as addListener; an unmatched listener only
     * triggers the purge of cleared entries.
     */
    public void removeListener(TryOnManagerCallbackListener listener) {
        ListenerWeakReference listenerWeakReference = new ListenerWeakReference(listener);
        if (mListenerList.contains(listenerWeakReference)) {
            mListenerList.remove(listenerWeakReference);
        }
        clearInvalidListenersFromList();
    }

    /**
     * Starts a model-looks fetch before the user-groups fetch; the returned flag reflects only the
     * user-groups request.
     */
    public boolean fetchUserPictureGroups() {
        fetchModelLooks();
        return mInternalLooksHandler.fetchUserPictureGroups();
    }

    public boolean fetchModelLooks() {
        return mInternalLooksHandler.fetchModelLooks();
    }

    /**
     * On a cache hit the stored list is returned; on a miss the handler fetch starts and null is
     * returned, with pictures expected via onModelLookInfoFetchSuccess. modelLook must be non-null
     * because getName is called unguarded.
     */
    public ArrayList<UserPictureModel> fetchModelLookInfo(UserPictureGroup modelLook) {
        if (mModelLooksPictureCache.containsKey(modelLook.getName())) {
            return mModelLooksPictureCache.get(modelLook.getName());
        }
        mInternalLooksHandler.fetchModelLookPictures(modelLook);

        return null;
    }

    public ArrayList<UserPictureGroup> getModelLooks() {
        return mModelPictureGroups;
    }

    public TaskStatus getModelLookFetchtaskStatus() {
        return mInternalLooksHandler.getModelLooksFetchStatus();
    }

    /**
     * Returns true whatever the handler does with the request.
     */
    public boolean forceRefreshUserPictureGroups() {
        mInternalLooksHandler.forceRefreshUserPictureGroups();
        return true;
    }

    /**
     * Returns false without a handler; otherwise the handler's own result.
     */
    public boolean deleteUserPictureGroup(UserPictureGroup lookToBeDeleted) {
        if (mInternalLooksHandler != null) {
            return mInternalLooksHandler.deleteLook(lookToBeDeleted);
        }
        return false;
    }

    public boolean setLookAsDefault(UserPictureGroup newDefaultLook) {
        if (mInternalLooksHandler != null) {
            return mInternalLooksHandler.setLookAsDefault(newDefaultLook);
        }
        return false;
    }

    /**
     * A null look returns null and starts nothing. A non-null cached list is returned directly; a
     * missing or null entry starts a fetch and returns null, with results expected via
     * onUserPictureMetaInfoFetchSuccess.
     */
    public ArrayList<UserPictureModel> fetchUserPictures(UserPictureGroup look) {
        if (look != null) {
            if (mCache.get(look.getName()) != null) {
                return mCache.get(look.getName());
            } else {
                mInternalLooksHandler.fetchUserPictures(look);
            }
        }
        return null;
    }

    /**
     * Bypasses the cache check, so the stale entry stays in mCache until the handler overwrites it
     * with insertOrUpdateUserPictures.
     */
    public void forceRefreshUserPictures(UserPictureGroup look) {
        mInternalLooksHandler.fetchUserPictures(look);
    }

    public boolean isMyLooksOperationInProgress() {
        if (mInternalLooksHandler != null) {
            return mInternalLooksHandler.isDeleteOrSetDefaultTaskRunning();
        }
        return false;
    }

    /**
     * Reports the looks-fetch task status, not the delete or set-default status; that one is
     * covered by isMyLooksOperationInProgress.
     */
    public TaskStatus getLookOperationStatus() {
        return mInternalLooksHandler.getLooksFetchTaskStatus();
    }

    public TaskStatus getDefaultUserMetaInfoTaskStatus() {
        if (mInternalLooksHandler != null) {
            return mInternalLooksHandler.getDefaultTaskStatus();
        }
        return TaskStatus.None;
    }

    public TaskStatus getModelLookInfoTaskStatus() {
        if (mInternalLooksHandler != null) {
            return mInternalLooksHandler.getModelLookInfoTaskStatus();
        }
        return TaskStatus.None;
    }

    /**
     * Collections are cleared in place, so lists already returned by getModelLooks or
     * getUserPictureGroups also become empty; the listener list is replaced by a fresh empty one.
     */
    public void resetData() {
        mListenerList = null;
        mCache.clear();
        mUserPictureGroups.clear();
        mModelLooksPictureCache.clear();
        mModelPictureGroups.clear();
        mListenerList = new LinkedList<>();
    }

    /**
     * If several groups are flagged, the last one in list order wins. If none is flagged, the
     * first group is marked default and returned; for [A, B] with no flags the result is A, now
     * with isDefault true. An empty list returns null.
     */
    public UserPictureGroup getDefaultModelLook() {
        UserPictureGroup defaultGroup = null;
        for (UserPictureGroup group : mModelPictureGroups) {
            if (group.isDefault()) {
                defaultGroup = group;
            }
        }
        if (defaultGroup == null && mModelPictureGroups.size() > 0) {
            defaultGroup = mModelPictureGroups.get(0);
            defaultGroup.setIsDefault(true);
        }
        return defaultGroup;
    }

    /**
     * Drops the cached entry from whichever map removeDeletedEntry selects by isModelLook, then
     * asks the handler for model-look pictures.
     */
    public void forceRefreshModelPictures(UserPictureGroup group) {
        removeDeletedEntry(group);
        mInternalLooksHandler.fetchModelLookPictures(group);
    }

    public boolean handleNewlyCreatedLook(IUserPictureGroup newAddedLook, ArrayList<UserPictureModel> items) {
        if (mInternalLooksHandler != null) {
            return mInternalLooksHandler.handleNewlyCreatedLook(newAddedLook, items);
        }
        return false;
    }

    /**
     * A new OfflineLookCreator is made per call and saves at PictureResolution.Large; the result
     * goes to the given listener, and no cache here is touched.
     */
    public void updateOfflineUserPictureGroup(IProfilePictureCreatorCallbackListener listener, OfflineUserPictureGroup offlineUserPictureGroup) {
        OfflineLookCreator offlineLookCreator = new OfflineLookCreator();
        offlineLookCreator.saveProfilePicture(offlineUserPictureGroup, PictureResolution.Large, listener);
    }

    /**
     * Replaces pictures only for a look that is already in mUserPictureGroups and already has an
     * mCache entry; a listed look with no cached pictures returns false and stores nothing.
     */
    public boolean updateAdjustPointsForLookLocally(UserPictureGroup look, ArrayList<UserPictureModel> adjustedXYValues) {
        boolean result = false;
        if (mUserPictureGroups.contains(look)) {
            result = mCache.containsKey(look.getName());
            if (result) {
                mCache.put(look.getName(), adjustedXYValues);
            }
        }
        return result;
    }

    /**
     * isModelLook picks which picture map loses the entry; the group lists themselves are left
     * untouched.
     */
    private void removeDeletedEntry(UserPictureGroup lookUserPicUserPictureGroup) {
        if (!lookUserPicUserPictureGroup.isModelLook()) {
            if (mCache.get(lookUserPicUserPictureGroup.getName()) != null) {
                mCache.remove(lookUserPicUserPictureGroup.getName());
            }
        } else {
            if (mModelLooksPictureCache.containsKey(lookUserPicUserPictureGroup.getName())) {
                mModelLooksPictureCache.remove(lookUserPicUserPictureGroup.getName());
            }
        }
    }

    /**
     * Returns the live list, so later clears and adds are visible to holders of this reference.
     */
    @Override
    public ArrayList<UserPictureGroup> getUserPictureGroups() {
        return mUserPictureGroups;
    }

    /**
     * Returns null for a name with no cached pictures.
     */
    @Override
    public ArrayList<UserPictureModel> getCachedLooksInfo(String lookGroupName) {
        return mCache.get(lookGroupName);
    }

    /**
     * Returns the first flagged user group, or null if none is flagged.
     */
    @Override
    public UserPictureGroup getDefaultUserPictureGroup() {
        for (UserPictureGroup group : mUserPictureGroups) {
            if (group.isDefault()) {
                return group;
            }
        }
        return null;
    }

    @Override
    public void clearUserPictureGroups() {
        if (mUserPictureGroups == null) {
            mUserPictureGroups = new ArrayList<>();
        } else {
            mUserPictureGroups.clear();
        }
    }

    @Override
    public void addUserPictureGroups(ArrayList<UserPictureGroup> groups) {
        if (mUserPictureGroups != null) {
            mUserPictureGroups.addAll(groups);
        }
    }

    /**
     * Replaces any earlier list stored under the same name.
     */
    @Override
    public void insertOrUpdateUserPictures(String groupName, ArrayList<UserPictureModel> userPictures) {
        if (mCache != null) {
            mCache.put(groupName, userPictures);
        }
    }

    /**
     * Removes the group from the list using UserPictureGroup equality and drops its cached
     * pictures by name.
     */
    @Override
    public void removeDeletedEntryFromUserPictures(UserPictureGroup group) {
        if (mUserPictureGroups != null) {
            mUserPictureGroups.remove(group);
        }

        if (mCache != null) {
            mCache.remove(group.getName());
        }
    }

    @Override
    public void clearModelLooks() {
        if (mModelPictureGroups == null) {
            mModelPictureGroups = new ArrayList<>();
        } else {
            mModelPictureGroups.clear();
        }
    }

    /**
     * Clears before adding, so each call replaces the model looks. addUserPictureGroups appends
     * instead, so user groups need clearUserPictureGroups first to avoid duplicates.
     */
    @Override
    public void addModelLooks(ArrayList<UserPictureGroup> modelLooks) {
        if (mModelPictureGroups != null) {
            mModelPictureGroups.clear();
            mModelPictureGroups.addAll(modelLooks);
        }
    }

    @Override
    public void insertOrUpdateModelLookPictures(String groupName, ArrayList<UserPictureModel> userPictures) {
        if (mModelLooksPictureCache != null) {
            mModelLooksPictureCache.put(groupName, userPictures);
        }
    }

    /**
     * Only the list matching the look's kind is updated: the equal group is flagged default and
     * every other group in that list is unflagged. The other list keeps its flags, so a user look
     * and a model look can both be flagged at once.
     */
    @Override
    public void updateDefaultLook(UserPictureGroup lookWhichIsDefault) {
        if (lookWhichIsDefault.isModelLook()) {
            mCurrLookMode = TryOnLooksMode.ModelLook;
            for (UserPictureGroup group : mModelPictureGroups) {
                if (group.equals(lookWhichIsDefault)) {
                    group.setIsDefault(true);
                } else {
                    group.setIsDefault(false);
                }
            }
        } else {
            mCurrLookMode = TryOnLooksMode.UserLook;
            for (UserPictureGroup group : mUserPictureGroups) {
                if (group.equals(lookWhichIsDefault)) {
                    group.setIsDefault(true);
                } else {
                    group.setIsDefault(false);
                }
            }
        }
    }

    @Override
    public void removeDeletedEntryFromCachedLooksMetaInfo(UserPictureGroup lookUserPicUserPictureGroup) {
        removeDeletedEntry(lookUserPicUserPictureGroup);
    }

    /**
     * Clears only user-look data; model groups and model pictures stay cached.
     */
    @Override
    public void flushCache() {
        if (mCache != null) {
            mCache.clear();
        }
        if (mUserPictureGroups != null) {
            mUserPictureGroups.clear();
        }
    }

    /**
     * Each callback below uses this pattern: iterate by index and call only listeners whose
     * reference is still live.
     */
    @Override
    public void onUserPictureGroupsLoadSuccess() {
        for (int i = 0; i < mListenerList.size(); i++) {
            ListenerWeakReference weakRef = mListenerList.get(i);
            if (weakRef != null && weakRef.get() != null) {
                weakRef.get().onUserPictureGroupsLoadSuccess();
            }
        }
    }

    @Override
    public void onUserPictureGroupsLoadError(ApiException error) {
        for (int i = 0; i < mListenerList.size(); i++) {
            ListenerWeakReference weakRef = mListenerList.get(i);
            if (weakRef != null && weakRef.get() != null) {
                weakRef.get().onUserPictureGroupsLoadError(error);
            }
        }
    }

    @Override
    public void onLookDeleteSuccess() {
        for (int i = 0; i < mListenerList.size(); i++) {
            ListenerWeakReference weakRef = mListenerList.get(i);
            if (weakRef != null && weakRef.get() != null) {
                weakRef.get().onLookDeleteSuccess();
            }
        }
    }

    @Override
    public void onLookDeleteError(ApiException error) {
        for (int i = 0; i < mListenerList.size(); i++) {
            ListenerWeakReference weakRef = mListenerList.get(i);
            if (weakRef != null && weakRef.get() != null) {
                weakRef.get().onLookDeleteError(error);
            }
        }
    }

    /**
     * Requests the new default's pictures before notifying listeners; a cache hit is discarded, a
     * miss starts a fetch, and when no group is flagged default nothing is fetched.
     */
    @Override
    public void onLookSetAsDefaultSuccess() {
        fetchUserPictures(getDefaultUserPictureGroup());
        for (int i = 0; i < mListenerList.size(); i++) {
            ListenerWeakReference weakRef = mListenerList.get(i);
            if (weakRef != null && weakRef.get() != null) {
                weakRef.get().onLookSetAsDefaultSuccess();
            }
        }
    }

    @Override
    public void onLookSetAsDefaultError(ApiException error) {
        for (int i = 0; i < mListenerList.size(); i++) {
            ListenerWeakReference weakRef = mListenerList.get(i);
            if (weakRef != null && weakRef.get() != null) {
                weakRef.get().onLookSetAsDefaultError(error);
            }
        }
    }

    /**
     * When the handler passes null pictures, the cached list for the look's name is used. That
     * lookup runs at the first live listener and the same list is passed on to every later
     * listener.
     */
    @Override
    public void onUserPictureMetaInfoFetchSuccess(UserPictureGroup look, ArrayList<UserPictureModel> userPictures) {
        for (int i = 0; i < mListenerList.size(); i++) {
            ListenerWeakReference weakRef = mListenerList.get(i);
            if (weakRef != null && weakRef.get() != null) {
                TryOnManagerCallbackListener listener = weakRef.get();
                if (userPictures == null) {
                    userPictures = mCache.get(look.getName());
                }
                listener.onUserPictureMetaInfoFetchSuccess(look, userPictures);
            }
        }
    }

    @Override
    public void onUserPictureMetaInfoFetchError(UserPictureGroup look, ApiException error) {
        for (int i = 0; i < mListenerList.size(); i++) {
            ListenerWeakReference weakRef = mListenerList.get(i);
            if (weakRef != null && weakRef.get() != null) {
                weakRef.get().onUserPictureMetaInfoFetchError(look, error);
            }
        }
    }

    /**
     * Like onLookSetAsDefaultSuccess, a fetch for the current default look's pictures is started
     * before listeners hear of the change.
     */
    @Override
    public void onDefaultLookChanged() {
        fetchUserPictures(getDefaultUserPictureGroup());
        for (int i = 0; i < mListenerList.size(); i++) {
            ListenerWeakReference weakRef = mListenerList.get(i);
            if (weakRef != null && weakRef.get() != null) {
                weakRef.get().onDefaultLookChanged();
            }
        }
    }

    @Override
    public void onModelLooksFetchSuccess() {
        for (int i = 0; i < mListenerList.size(); i++) {
            ListenerWeakReference weakRef = mListenerList.get(i);
            if (weakRef != null && weakRef.get() != null) {
                weakRef.get().onModelLooksFetchSuccess();
            }
        }
    }

    @Override
    public void onModelLooksFetchError(ApiException error) {
        for (int i = 0; i < mListenerList.size(); i++) {
            ListenerWeakReference weakRef = mListenerList.get(i);
            if (weakRef != null && weakRef.get() != null) {
                weakRef.get().onModelLooksFetchError(error);
            }
        }
    }

    /**
     * The picture list is only relayed here; storing it in mModelLooksPictureCache happens through
     * insertOrUpdateModelLookPictures.
     */
    @Override
    public void onModelLookInfoFetchSuccess(UserPictureGroup modelLook, ArrayList<UserPictureModel> lookMetaInfo) {
        for (int i = 0; i < mListenerList.size(); i++) {
            ListenerWeakReference weakRef = mListenerList.get(i);
            if (weakRef != null && weakRef.get() != null) {
                weakRef.get().onModelLookInfoFetchSuccess(modelLook, lookMetaInfo);
            }
        }
    }

    @Override
    public void onModelLookInfoFetchError(UserPictureGroup modelLook, ApiException error) {
        for (int i = 0; i < mListenerList.size(); i++) {
            ListenerWeakReference weakRef = mListenerList.get(i);
            if (weakRef != null && weakRef.get() != null) {
                weakRef.get().onModelLookInfoFetchError(modelLook, error);
            }
        }
    }

    /**
     * Which kind of look is current; updateDefaultLook switches between the two values.
     */
    public enum TryOnLooksMode {
        UserLook,
        ModelLook,
    }
}
