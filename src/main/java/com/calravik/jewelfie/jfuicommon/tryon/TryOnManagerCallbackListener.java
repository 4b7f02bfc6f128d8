/*
 * Notifications for the outcomes of asynchronous look operations: loading a user's picture groups,
 * a change of default look, loading model looks, deleting a look or making it the default, and
 * loading the picture details of a user or model look. Each operation has a success method and an
 * error method that receives the ApiException.
 */
package com.calravik.jewelfie.jfuicommon.tryon;

import com.calravik.jewelfie.jfnetworklib.exception.ApiException;
import com.calravik.jewelfie.jfnetworklib.model.UserPictureGroup;
import com.calravik.jewelfie.jfnetworklib.model.UserPictureModel;

import java.util.ArrayList;

public interface TryOnManagerCallbackListener {
    void onUserPictureGroupsLoadSuccess();
    void onUserPictureGroupsLoadError(ApiException error);
    void onDefaultLookChanged();

    void onModelLooksFetchSuccess();
    void onModelLooksFetchError(ApiException error);

    void onLookDeleteSuccess();
    void onLookDeleteError(ApiException error);

    void onLookSetAsDefaultSuccess();
    void onLookSetAsDefaultError(ApiException error);

    void onUserPictureMetaInfoFetchSuccess(UserPictureGroup usrLook, ArrayList<UserPictureModel> cachedUsrPictureList);
    void onUserPictureMetaInfoFetchError(UserPictureGroup usrLook, ApiException error);

    void onModelLookInfoFetchSuccess(UserPictureGroup usrLook, ArrayList<UserPictureModel> cachedModelPictureList);
    void onModelLookInfoFetchError(UserPictureGroup usrLook, ApiException error);
}
