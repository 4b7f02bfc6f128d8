package com.calravik.jewelfie.core;

import com.calravik.jewelfie.jfnetworklib.SyncManagers.AbstractSyncManager;
import com.calravik.jewelfie.jfnetworklib.model.User;
import com.calravik.jewelfie.jfuicommon.tryon.manager.TryOnManager;
import com.calravik.jewelfie.jfuicommon.utils.SyncManager;
import com.calravik.jewelfie.model.SyncManagerGroup;

import java.util.HashMap;
import java.util.Observable;

/**
 * Singleton that holds the signed-in user and two maps keyed by user id, one of SyncManagerGroup
 * and one of TryOnManager. Lookups for the current user key on mAppUser.getUserId(). They only
 * find a manager when setAppUser has been given a user whose id was used in addSynchManager or
 * addTryOnManager.
 */
public class UserDataManager extends Observable {

    private static UserDataManager mAppSettings;
    private User mAppUser;
    /**
     * One group per user id; adding again under the same id replaces the earlier group.
     */
    private HashMap<String, SyncManagerGroup> mSynchManagerMap = new HashMap<>();
    private HashMap<String, TryOnManager> mTryOnManagerGroup = new HashMap<String,TryOnManager>();

    private UserDataManager() {
    }

    /**
     * Returns the single instance of UserDataManager
     *
     * @return UserDataManager instance
     */
    public static UserDataManager getInstance() {
        // Created lazily on the first call; every later call returns the same instance.
        if (mAppSettings == null) {
            mAppSettings = new UserDataManager();
        }
        return mAppSettings;
    }

    public User getAppUser() {
        return mAppUser;
    }

    public void setAppUser(User appUser) {
        this.mAppUser = appUser;
    }

    public HashMap<String, SyncManagerGroup> getSynchManagerMap() {
        return mSynchManagerMap;
    }

    public void addSynchManager(String userId, SyncManagerGroup syncManager) {
        mSynchManagerMap.put(userId, syncManager);
    }
    public  void addTryOnManager(String userId, TryOnManager tryOnManager)
    {
        mTryOnManagerGroup.put(userId,tryOnManager);
    }

    public TryOnManager getTryOnManagerForCurrentUser() {
        // Returns null when no managers are registered or no user is set; otherwise the lookup
        // also yields null when the current user's id has no entry.
        if(mTryOnManagerGroup == null || mTryOnManagerGroup.size() <= 0) {
            return null;
        }
        if(mAppUser == null) {
            return null;
        }

        return mTryOnManagerGroup.get(mAppUser.getUserId()) ;
    }

    public void removeTryOnManager(String userId) {
        if(mTryOnManagerGroup == null) {
            return;
        }
        mTryOnManagerGroup.remove(userId);
    }

    /**
     * Empties both maps but leaves mAppUser in place.
     */
    public void clearSyncManager() {
        if(mSynchManagerMap != null && mSynchManagerMap.size() > 0) {
            mSynchManagerMap.clear();
        }
        if(mTryOnManagerGroup != null && mTryOnManagerGroup.size() > 0) {
            mTryOnManagerGroup.clear();
        }
    }

    public void removeSyncManager(String userId) {
        mSynchManagerMap.remove(userId);
    }

    public AbstractSyncManager getSyncManager(SyncManager syncManagerType) {
        // Returns null on an empty map or with no current user; otherwise the type lookup is
        // delegated to the current user's group.
        if(mSynchManagerMap == null || mSynchManagerMap.size() <= 0) {
            return null;
        }
        if(mAppUser == null) {
            return null;
        }

        return mSynchManagerMap.get(mAppUser.getUserId()).getSyncManager(syncManagerType) ;
    }

    public void addListenerForCurrentUserContext(SyncManager type, AbstractSyncManager.DataUpdateListener listener) {
        // Without a current user there is no group to attach to, so the call is a no-op.
        if(mAppUser == null) {
            return;
        }
        // Returns without adding the listener when no group is registered for the current
        // user's id.
        SyncManagerGroup group = mSynchManagerMap.get(mAppUser.getUserId());
        if(group == null) {
            return;
        }
        AbstractSyncManager syncManager = group.getSyncManager(type) ;
        // Also does nothing when the group has no manager of the requested type.
        if(syncManager != null) {
            syncManager.addListener(listener);
        }
    }
}
