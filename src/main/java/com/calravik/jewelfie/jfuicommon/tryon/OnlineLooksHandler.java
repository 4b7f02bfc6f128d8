/*
 * Loads and changes a user's try-on looks through UserRepository requests and relays each outcome
 * to the callback interface inherited from AbstractLooksHandler. Each kind of request keeps its
 * pending ApiAsyncTask in a field that is non-null only while the request runs. The list,
 * model-look, delete and set-as-default starters return false instead of issuing a duplicate, and
 * each listener clears its task field before notifying. Delete and set-as-default block each
 * other, share the group under operation, and reload the group list when they succeed. Two inner
 * handlers each fetch the pictures of one user look or model look at a time, and cancel a pending
 * fetch when a different look name is requested.
 */
package com.calravik.jewelfie.jfuicommon.tryon;

import com.calravik.jewelfie.jfnetworklib.ApiAsyncTask;
import com.calravik.jewelfie.jfnetworklib.ReqPriority;
import com.calravik.jewelfie.jfnetworklib.apiresponsehandler.IDataResponseListener;
import com.calravik.jewelfie.jfnetworklib.exception.ApiException;
import com.calravik.jewelfie.jfnetworklib.model.IUserPictureGroup;
import com.calravik.jewelfie.jfnetworklib.model.UserPictureGroup;
import com.calravik.jewelfie.jfnetworklib.model.UserPictureModel;
import com.calravik.jewelfie.jfnetworklib.repositories.UserRepository;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Acts as the listener for the user picture group list request itself, through onSuccess and
 * onError below.
 */
public class OnlineLooksHandler extends AbstractLooksHandler implements IDataResponseListener<UserPictureGroup[]> {

    private UserPictureMetaInfoHandler mUserPictureHandler;
    private final ModelPictureLookInfoHandler mModelPictureLookInfoHandler;
    /**
     * Group passed to the last accepted delete or set-as-default call. It is only reassigned when
     * neither task is pending, so the success listeners report the group their own request was
     * about.
     */
    private UserPictureGroup mCurrInOperationUserPicGroup;
    private ApiAsyncTask<UserPictureGroup[]> mMyLooksLoaderApiTask;
    private ApiAsyncTask<UserPictureGroup[]> mModelLooksLoaderApiTask;
    /**
     * Null until the first list fetch starts, then In_Progress, Completed or Error; the
     * model-looks status below follows the same pattern.
     */
    private TaskStatus mLookFetchTaskStatus;
    private TaskStatus mModelLooksFetchStatus;

    private ApiAsyncTask<String> mSetAsDefaultTask;
    private ApiAsyncTask<String> mDeleteLookTask;

    /**
     * On success the order matters: the deleted group is removed first, then a list reload is
     * requested (skipped if one is already pending), and only then is success reported.
     */
    private IDataResponseListener<String> mDeleteLookListener = new IDataResponseListener<String>() {
        @Override
        public void onSuccess(String response, DataResponseMode mode) {
            mDeleteLookTask = null;
            if(mCallBackInterface != null) {
                mCallBackInterface.removeDeletedEntryFromUserPictures(mCurrInOperationUserPicGroup);
            }
            fetchUserPictureGroups();
            if(mCallBackInterface != null) {
                mCallBackInterface.onLookDeleteSuccess();
            }
        }

        @Override
        public void onError(ApiException error) {
            mDeleteLookTask = null;
            if(mCallBackInterface != null) {
                mCallBackInterface.onLookDeleteError(error);
            }
        }
    };

    /**
     * On success the list is reloaded and the callback receives the group originally passed to
     * setLookAsDefault, not the copy that was sent.
     */
    private IDataResponseListener<String> mSetAsDefaultTaskListener = new IDataResponseListener<String>() {
        @Override
        public void onSuccess(String response, DataResponseMode mode) {
            mSetAsDefaultTask = null;
            fetchUserPictureGroups();
            if(mCallBackInterface != null) {
                mCallBackInterface.updateDefaultLook(mCurrInOperationUserPicGroup);
            }
            if(mCallBackInterface != null) {
                mCallBackInterface.onLookSetAsDefaultSuccess();
            }
        }

        @Override
        public void onError(ApiException error) {
            mSetAsDefaultTask = null;
            if(mCallBackInterface != null) {
                mCallBackInterface.onLookSetAsDefaultError(error);
            }
        }
    };

    private IDataResponseListener<UserPictureGroup[]> modelLooksLoaderTaskRespListener = new IDataResponseListener<UserPictureGroup[]>() {
        @Override
        public void onSuccess(UserPictureGroup[] response, DataResponseMode mode) {
            // The status becomes Completed even for a null response, which keeps the previous
            // model looks and sends no success callback.
            mModelLooksLoaderApiTask = null;
            mModelLooksFetchStatus = TaskStatus.Completed;
            if(response != null) {
                if(mCallBackInterface != null) {
                    mCallBackInterface.clearModelLooks();
                }
                ArrayList<UserPictureGroup> userPicGroupList = new ArrayList<>();
                for (UserPictureGroup ug : response) {
                    // Every returned group is flagged as a model look before it is handed over.
                    ug.setIsModelLook(true);
                    userPicGroupList.add(ug);
                }

                // Pictures are fetched for each default model look. The picture handler tracks one
                // name at a time, so a second default with a different name cancels the first
                // fetch.
                for (UserPictureGroup ug : response) {
                    if(ug.isDefault()) {
                        fetchModelLookPictures(ug);
                    }
                }

                if(mCallBackInterface != null) {
                    mCallBackInterface.addModelLooks(userPicGroupList);
                }
                if(mCallBackInterface != null) {
                    mCallBackInterface.onModelLooksFetchSuccess();
                }
            }
        }

        @Override
        public void onError(ApiException error) {
            mModelLooksLoaderApiTask = null;
            mModelLooksFetchStatus = TaskStatus.Error;
            if(mCallBackInterface != null) {
                mCallBackInterface.onModelLooksFetchError(error);
            }
        }
    };

    public OnlineLooksHandler(String userId, ILooksHandlerCallBackInterface callBackInterface,
                              ILooksHandlerDataSourceInterface dataSourceInterface) {
        super(userId, dataSourceInterface,  callBackInterface);
        mUserPictureHandler = new UserPictureMetaInfoHandler();
        mModelPictureLookInfoHandler = new ModelPictureLookInfoHandler();
    }

    @Override
    public boolean fetchUserPictureGroups() {
        boolean initiated = false;
        // A pending list request makes this a no-op that returns false, so repeated reloads from
        // the listeners never stack.
        if(mMyLooksLoaderApiTask == null) {
            mMyLooksLoaderApiTask = UserRepository.getUserPictureGroups(mUserId, ReqPriority.HIGH, this);
            mLookFetchTaskStatus = TaskStatus.In_Progress;
            initiated = true;
        }
        return initiated;
    }

    @Override
    public boolean deleteLook(UserPictureGroup selLook) {
        boolean successfullyQueued = false;
        // A pending delete or set-as-default task blocks both operations.
        if(mDeleteLookTask == null && mSetAsDefaultTask == null) {
            mCurrInOperationUserPicGroup = selLook;
            mDeleteLookTask = UserRepository.deleteUserPictureGroup(mUserId, selLook.getName(),
                                                                    ReqPriority.HIGH, mDeleteLookListener);
            successfullyQueued = true;
        }
        return successfullyQueued;
    }

    @Override
    public boolean setLookAsDefault(UserPictureGroup upg) {
        boolean successfullyQueued = false;
        if(mSetAsDefaultTask == null && mDeleteLookTask == null) {
            // The group returned by getUserPictureGroupCopy is marked default and sent, and upg
            // itself is not modified here.
            UserPictureGroup ug = upg.getUserPictureGroupCopy();
            if(ug != null) {
                ug.setIsDefault(true);
            }

            mSetAsDefaultTask = UserRepository.setUserPictureGroupAsDefault(mUserId, ug, ReqPriority.HIGH, mSetAsDefaultTaskListener);

            // The success listener reports the original group, not the copy.
            mCurrInOperationUserPicGroup = upg;
            successfullyQueued = true;
        }

        return successfullyQueued;
    }

    @Override
    public boolean handleNewlyCreatedLook(IUserPictureGroup createdUserPicGrp, ArrayList<UserPictureModel> cachedUserPicGroupModels) {
        boolean isDefaultLookUpdatePending = false;
        UserPictureGroup ug = (UserPictureGroup)createdUserPicGrp;
        // Set-as-default is triggered only for a group that is not yet default. The result is
        // false when the group is null, already default, or blocked by a pending delete or set
        // task.
        if(ug != null && !ug.isDefault()) {
            isDefaultLookUpdatePending = setLookAsDefault(ug);
        }
        return isDefaultLookUpdatePending;
    }

    @Override
    public boolean fetchUserPictures(UserPictureGroup selUsrPictureGroup) {
        // Cached meta info for this group is dropped before the fetch. The method returns true
        // even when the inner handler ignores a repeat request for the same name.
        if(mCallBackInterface != null) {
            mCallBackInterface.removeDeletedEntryFromCachedLooksMetaInfo(selUsrPictureGroup);
        }
        mUserPictureHandler.fetchUserPictures(selUsrPictureGroup);
        return true;
    }

    @Override
    public void onSuccess(UserPictureGroup[] response, DataResponseMode mode) {
        boolean updateUI = false;
        mMyLooksLoaderApiTask = null;
        mLookFetchTaskStatus = TaskStatus.Completed;
        // A null response keeps the current list and sends no success callback.
        if(response != null) {
            if(mCallBackInterface != null) {
                mCallBackInterface.clearUserPictureGroups();
            }
            ArrayList<UserPictureGroup> userPicGroupList = new ArrayList<>();
            for(UserPictureGroup pg : response) {
                userPicGroupList.add(pg);
                // The last default group in the response decides updateUI. It is true when no
                // default was known or the known default is not equal to this one. For example,
                // with A known, a response default of B gives true and a response default of A
                // gives false.
                if(pg.isDefault()) {
                    UserPictureGroup defLook = getDefaultUserPictureGroup();
                    // The default look received differs from the currently known one
                    updateUI = (defLook != null && !defLook.equals(pg)) || defLook == null;
                }
            }
            // The full list is published before onDefaultLookChanged, so listeners reacting to the
            // change see the new groups.
            if(mCallBackInterface != null) {
                mCallBackInterface.addUserPictureGroups(userPicGroupList);
            }
            if(updateUI) {
                if(mCallBackInterface != null) {
                    mCallBackInterface.onDefaultLookChanged();
                }
            }
            if(mCallBackInterface != null) {
                mCallBackInterface.onUserPictureGroupsLoadSuccess();
            }
        }
    }

    private UserPictureGroup getDefaultUserPictureGroup() {
        return mDataSourceInterface.getDefaultUserPictureGroup();
    }

    @Override
    public void onError(ApiException error) {
        mMyLooksLoaderApiTask = null;
        mLookFetchTaskStatus = TaskStatus.Error;
        if(mCallBackInterface != null) {
            mCallBackInterface.onUserPictureGroupsLoadError(error);
        }
    }

    @Override
    public TaskStatus getDefaultTaskStatus() {
        // Status of picture fetches for default looks, read directly from the inner handler. It is
        // null until such a fetch has started.
        return mUserPictureHandler.mDefaultLookTaskStatus;
    }

    @Override
    public TaskStatus getLooksFetchTaskStatus() {
        return mLookFetchTaskStatus;
    }

    @Override
    public boolean isDeleteOrSetDefaultTaskRunning() {
        return (mDeleteLookTask != null || mSetAsDefaultTask != null);
    }

    @Override
    public boolean fetchModelLooks() {
        boolean initiated = false;
        if(mModelLooksLoaderApiTask == null) {
            mModelLooksLoaderApiTask = UserRepository.getModelLooks(mUserId, ReqPriority.HIGH,
                                                                    modelLooksLoaderTaskRespListener);
            mModelLooksFetchStatus = TaskStatus.In_Progress;
            initiated = true;
        }
        return initiated;
    }

    @Override
    public TaskStatus getModelLooksFetchStatus() {
        return mModelLooksFetchStatus;
    }

    @Override
    public void fetchModelLookPictures(UserPictureGroup ug) {
        mModelPictureLookInfoHandler.fetchModelPictures(ug);
    }

    @Override
    public TaskStatus getModelLookInfoTaskStatus() {
        return mModelPictureLookInfoHandler.mTaskStatus;
    }

    @Override
    public void forceRefreshUserPictureGroups() {
        // The cache is flushed first. If a list request is already pending, no new one starts and
        // the flushed cache is refilled by that pending result.
        if(mCallBackInterface != null) {
            mCallBackInterface.flushCache();
        }
        fetchUserPictureGroups();
    }


    /**
     * Fetches the picture models of one user look at a time and tracks progress separately for
     * default and non-default looks.
     */
    private class UserPictureMetaInfoHandler implements IDataResponseListener<UserPictureModel[]> {

        private ApiAsyncTask<UserPictureModel[]> mApiTask;
        private String mCurrName;
        private UserPictureGroup mUserPictureGroupInOperation;
        public TaskStatus mDefaultLookTaskStatus;
        private TaskStatus mTaskStatus;

        private void fetchUserPictures(UserPictureGroup selUserPictureGroup) {
            // The group is replaced even when the request below is skipped, so callbacks report
            // the most recently requested group.
            mUserPictureGroupInOperation = selUserPictureGroup;
            String userPictureGroupName = selUserPictureGroup.getName();
            // A request starts only when no name is pending or the name differs ignoring case.
            // Asking for "Ring" while "ring" is pending is ignored, and asking for "Necklace"
            // cancels the pending task.
            if((mCurrName == null) || (!mCurrName.equalsIgnoreCase(userPictureGroupName))) {
                if (mApiTask != null) {
                    mApiTask.cancel(true);
                    mApiTask = null;
                }
                mCurrName = userPictureGroupName;
                mApiTask = UserRepository.getUserPictures(mUserId, mCurrName, this, ReqPriority.HIGH);

                // Only one of the two statuses moves to In_Progress, chosen by whether the group
                // is default.
                if(mUserPictureGroupInOperation.isDefault()) {
                    mDefaultLookTaskStatus = TaskStatus.In_Progress;
                } else {
                    mTaskStatus = TaskStatus.In_Progress;
                }
            }
        }

        @Override
        public void onSuccess(UserPictureModel[] response, DataResponseMode mode) {
            mApiTask = null;

            ArrayList<UserPictureModel> upmList = new ArrayList<>();
            Collections.addAll(upmList, response);
            if(mCallBackInterface != null) {
                mCallBackInterface.insertOrUpdateUserPictures(mCurrName, upmList);
            }

            // Clearing the name lets a later request for the same look fetch again.
            mCurrName = null;

            mTaskStatus = TaskStatus.Completed;
            // Both statuses end as Completed, whichever one was started.
            mDefaultLookTaskStatus = TaskStatus.Completed;
            if(mCallBackInterface != null) {
                mCallBackInterface.onUserPictureMetaInfoFetchSuccess(mUserPictureGroupInOperation, upmList);
            }
        }

        @Override
        public void onError(ApiException error) {
            mApiTask = null;
            mCurrName = null;
            mTaskStatus = TaskStatus.Error;
            mDefaultLookTaskStatus = TaskStatus.Error;
            if(mCallBackInterface != null) {
                mCallBackInterface.onUserPictureMetaInfoFetchError(mUserPictureGroupInOperation, error);
            }
        }
    }

    /**
     * Uses the same one-request-at-a-time scheme as UserPictureMetaInfoHandler, but for model
     * looks and with a single status.
     */
    private class ModelPictureLookInfoHandler implements IDataResponseListener<UserPictureModel[]> {

        private ApiAsyncTask<UserPictureModel[]> mApiTask;
        private String mCurrName;
        private UserPictureGroup mUserPictureGroupInOperation;
        private TaskStatus mTaskStatus;

        private void fetchModelPictures(UserPictureGroup selUserPictureGroup) {
            mUserPictureGroupInOperation = selUserPictureGroup;
            String userPictureGroupName = selUserPictureGroup.getName();
            if((mCurrName == null) || (!mCurrName.equalsIgnoreCase(userPictureGroupName))) {
                if (mApiTask != null) {
                    mApiTask.cancel(true);
                    mApiTask = null;
                }
                mCurrName = userPictureGroupName;
                mApiTask = UserRepository.getModelLookMetaInfo(mUserId, mCurrName, this, ReqPriority.HIGH);
                mTaskStatus = TaskStatus.In_Progress;
            }
        }

        @Override
        public void onSuccess(UserPictureModel[] response, DataResponseMode mode) {
            mApiTask = null;

            ArrayList<UserPictureModel> upmList = new ArrayList<>();
            Collections.addAll(upmList, response);
            if(mCallBackInterface != null) {
                mCallBackInterface.insertOrUpdateModelLookPictures(mCurrName, upmList);
            }

            // Clearing the name allows a later fetch of the same model look.
            mCurrName = null;

            mTaskStatus = TaskStatus.Completed;
            if(mCallBackInterface != null) {
                mCallBackInterface.onModelLookInfoFetchSuccess(mUserPictureGroupInOperation, upmList);
            }
        }

        @Override
        public void onError(ApiException error) {
            mApiTask = null;
            mCurrName = null;
            mTaskStatus = TaskStatus.Error;
            if(mCallBackInterface != null) {
                mCallBackInterface.onModelLookInfoFetchError(mUserPictureGroupInOperation, error);
            }
        }
    }

}
