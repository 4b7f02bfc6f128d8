/*
 * Registry of sync managers in a SparseArray keyed by the ordinal of a SyncManager constant, so
 * each type holds at most one manager.
 */
package com.calravik.jewelfie.model;

import android.util.SparseArray;

import com.calravik.jewelfie.jfnetworklib.SyncManagers.AbstractSyncManager;
import com.calravik.jewelfie.jfuicommon.utils.SyncManager;

public class SyncManagerGroup {
    private SparseArray<AbstractSyncManager> syncManagerGroup;

    public SyncManagerGroup(){
        syncManagerGroup  = new SparseArray<AbstractSyncManager>();
    }

    public void putSyncManager(AbstractSyncManager abstractSyncManager, SyncManager syncManagerType){
        // A second put for the same type replaces the earlier manager.
        syncManagerGroup.put(syncManagerType.ordinal(), abstractSyncManager);
    }

    public AbstractSyncManager getSyncManager(SyncManager syncManagerType){
        // Returns null when no manager is registered for that type.
        return syncManagerGroup.get(syncManagerType.ordinal());
    }
}
