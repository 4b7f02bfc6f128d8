/*
 * Defines what a looks handler can do with user looks: fetch them, delete them and set a default.
 * It holds what every subclass shares: the user id, a data source it reads current groups and
 * cached pictures from, and a callback it sends results and cache changes to. LooksHandlerFactory
 * picks the subclass by app working mode, so callers only use this type.
 */
package com.calravik.jewelfie.jfuicommon.tryon;

import com.calravik.jewelfie.jfnetworklib.model.IUserPictureGroup;
import com.calravik.jewelfie.jfnetworklib.model.UserPictureGroup;
import com.calravik.jewelfie.jfnetworklib.model.UserPictureModel;

import java.util.ArrayList;

public abstract class AbstractLooksHandler{
    protected ILooksHandlerDataSourceInterface mDataSourceInterface;
    protected ILooksHandlerCallBackInterface mCallBackInterface;
    protected String mUserId;

    public AbstractLooksHandler(String userId, ILooksHandlerDataSourceInterface dataSourceInterface,
                                ILooksHandlerCallBackInterface callBackInterface) {
        this.mDataSourceInterface = dataSourceInterface;
        this.mCallBackInterface = callBackInterface;
        this.mUserId = userId;
    }

    public abstract boolean fetchUserPictureGroups();
    public abstract boolean fetchModelLooks();
    public abstract boolean deleteLook(UserPictureGroup lookToDelete);
    public abstract boolean setLookAsDefault(UserPictureGroup lookToSetAsDefault);
    public abstract boolean fetchUserPictures(UserPictureGroup picturesToFetchFor);
    public abstract void fetchModelLookPictures(UserPictureGroup modelLookGroup);
    public abstract TaskStatus getLooksFetchTaskStatus();
    public abstract TaskStatus getDefaultTaskStatus();
    public abstract TaskStatus getModelLooksFetchStatus();
    public abstract TaskStatus getModelLookInfoTaskStatus();
    public abstract boolean isDeleteOrSetDefaultTaskRunning();
    /**
     * The offline subclass casts newLook to its own offline group type, so callers in offline mode
     * must pass that type.
     */
    public abstract boolean handleNewlyCreatedLook(IUserPictureGroup newLook, ArrayList<UserPictureModel> newLookPictures);
    public abstract void forceRefreshUserPictureGroups();
}
