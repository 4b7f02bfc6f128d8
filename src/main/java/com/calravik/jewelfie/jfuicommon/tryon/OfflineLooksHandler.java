/*
 * Runs the looks handler in offline mode with no network work. Fetches do nothing, status queries
 * report completion, and changes go straight into the data source's lists and are announced
 * through the callback. After a delete, the first remaining look becomes the default, and the
 * success callbacks are posted with short delays so they arrive after the caller returns.
 */
package com.calravik.jewelfie.jfuicommon.tryon;

import android.os.Handler;

import com.calravik.jewelfie.jfnetworklib.model.IUserPictureGroup;
import com.calravik.jewelfie.jfnetworklib.model.UserPictureGroup;
import com.calravik.jewelfie.jfnetworklib.model.UserPictureModel;
import com.calravik.jewelfie.jfuicommon.Model.OfflineUserPictureGroup;

import java.util.ArrayList;

public class OfflineLooksHandler extends AbstractLooksHandler {
    public OfflineLooksHandler(String userId, ILooksHandlerDataSourceInterface dataSourceInterface,
                               ILooksHandlerCallBackInterface callBackInterface) {
        super(userId, dataSourceInterface, callBackInterface);
    }

    /**
     * There is no fetch offline, so this returns false with no callback.
     */
    @Override
    public boolean fetchUserPictureGroups() {
        return false;
    }

    @Override
    public boolean fetchModelLooks() {
        return false;
    }

    @Override
    public boolean deleteLook(UserPictureGroup lookToDelete) {
        if(mCallBackInterface != null) {
            mCallBackInterface.removeDeletedEntryFromUserPictures(lookToDelete);
        }
        // new Handler() binds to the calling thread's Looper, so this must run on a thread that
        // has one; the runnable later runs on that same thread after 300 ms.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(mCallBackInterface != null) {
                    mCallBackInterface.onLookDeleteSuccess();
                }
                // In offline mode the first remaining look becomes the default one.
                ArrayList<UserPictureGroup> userPictureGroups = mDataSourceInterface.getUserPictureGroups();
                // If groups remain, the first becomes default, and setLookAsDefault sends load
                // success after its own 250 ms delay. If none remain, load success is sent here,
                // so both paths end with that callback.
                if(userPictureGroups!=null && userPictureGroups.size() > 0) {
                    setLookAsDefault(userPictureGroups.get(0));
                }else {
                    if(mCallBackInterface != null) {
                        mCallBackInterface.onUserPictureGroupsLoadSuccess();
                    }
                }
            }
        }, 300);
        return true;
    }

    @Override
    public boolean setLookAsDefault(final UserPictureGroup lookToSetAsDefault) {
        ArrayList<UserPictureGroup> userPictureGroups = mDataSourceInterface.getUserPictureGroups();
        // Groups are matched with equals, so every group equal to the argument is marked default
        // and all others are cleared; if none matches, no group is left as default.
        for(UserPictureGroup pictureGroup : userPictureGroups)
        {
            if(pictureGroup.equals(lookToSetAsDefault)) {
                pictureGroup.setIsDefault(true);
            }else {
                pictureGroup.setIsDefault(false);
            }
        }
        if (mCallBackInterface != null) {
            // Set-default success is sent at once. The list refresh and meta-info callbacks follow
            // 250 ms later, with null pictures.
            mCallBackInterface.onLookSetAsDefaultSuccess();
        }
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mCallBackInterface != null) {
                    mCallBackInterface.onUserPictureGroupsLoadSuccess();
                }

                if (mCallBackInterface != null) {
                    mCallBackInterface.onUserPictureMetaInfoFetchSuccess(lookToSetAsDefault,
                            null);
                }
            }
        }, 250);
        return true;
    }

    @Override
    public boolean fetchUserPictures(UserPictureGroup picturesToFetchFor) {
        // Returns true without doing any work or making any callback.
        return true;
    }

    @Override
    public void fetchModelLookPictures(UserPictureGroup modelLookGroup) {
    }

    @Override
    public TaskStatus getLooksFetchTaskStatus() {
        // No background fetch runs here, so every status getter returns Completed.
        return TaskStatus.Completed;
    }

    @Override
    public TaskStatus getDefaultTaskStatus() {
        return TaskStatus.Completed;
    }

    @Override
    public TaskStatus getModelLooksFetchStatus() {
        return TaskStatus.Completed;
    }

    @Override
    public TaskStatus getModelLookInfoTaskStatus() {
        return TaskStatus.Completed;
    }

    @Override
    public boolean isDeleteOrSetDefaultTaskRunning() {
        // Returns false even while delayed callbacks from deleteLook or setLookAsDefault are still
        // queued.
        return false;
    }

    @Override
    public boolean handleNewlyCreatedLook(IUserPictureGroup newLook,
                                          ArrayList<UserPictureModel> newLookPictures) {
        // The cast throws ClassCastException unless newLook is an OfflineUserPictureGroup; a null
        // inner group leaves everything unchanged.
        UserPictureGroup newUserPicGroup = ((OfflineUserPictureGroup)newLook).getmUserPicGroup();
        if(newUserPicGroup!=null) {
            // Set all looks as non default and the new look as default
            for (UserPictureGroup group : mDataSourceInterface.getUserPictureGroups()) {
                group.setIsDefault(false);
            }

            // Replace the new look at its position if it already exists,
            // else insert it at the first position.
            ArrayList<UserPictureGroup> result = mDataSourceInterface.getUserPictureGroups();
            // Example: with groups [A, B, C] and the new look equal to B at index 1, removal gives
            // [A, C] and re-insertion gives [A, B', C], so the look keeps its place; a look not
            // found goes to index 0.
            int existingGroupIndex = result.indexOf(newUserPicGroup);
            if(existingGroupIndex > -1) {
                // The newly created look is there.
                result.remove(existingGroupIndex);
            }
            newUserPicGroup.setIsDefault(true);
            result.add(existingGroupIndex > -1 ? existingGroupIndex : 0, newUserPicGroup);

            ArrayList<UserPictureModel> newLookExisting = mDataSourceInterface.getCachedLooksInfo(
                    newUserPicGroup.getName());
            if(newLookExisting == null) {
                mCallBackInterface.insertOrUpdateUserPictures(newUserPicGroup.getName(), newLookPictures);
            }
            else {
                // Replace pictures already cached and append the new ones.
                int numOfLooks = newLookPictures.size();
                // Each new picture replaces an equal cached one or is appended: cached [p1, p2]
                // with new [p2', p3] becomes [p1, p2', p3], edited in the cached list itself.
                for(int i = 0; i < numOfLooks; i++) {
                    UserPictureModel picturelook = newLookPictures.get(i);
                    int currIndex = newLookExisting.indexOf(picturelook);
                    if(currIndex > -1 && currIndex < newLookExisting.size()) {
                        // The look is there in the group of existing looks.
                        newLookExisting.set(currIndex, picturelook);
                    }
                    else {
                        newLookExisting.add(picturelook);
                    }
                }
            }

            if(mCallBackInterface != null) {
                mCallBackInterface.onDefaultLookChanged();
                // Listeners get the new picture list as passed in, not the merged cached list.
                mCallBackInterface.onUserPictureMetaInfoFetchSuccess(newUserPicGroup, newLookPictures);
            }
        }
        // Every path returns false.
        return false;
    }

    @Override
    public void forceRefreshUserPictureGroups() {
        if(mCallBackInterface!=null) {
            // After the flush, the offline fetch does nothing, so the groups are not reloaded
            // here.
            mCallBackInterface.flushCache();
        }
        fetchUserPictureGroups();
    }
}
