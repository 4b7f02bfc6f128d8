/*
 * Receives what a looks handler produces. Methods here change the cached groups, model looks and
 * picture lists, with picture lists keyed by look name. The success notifications that handlers
 * send come through the inherited TryOnManagerCallbackListener.
 */
package com.calravik.jewelfie.jfuicommon.tryon;

import com.calravik.jewelfie.jfnetworklib.model.UserPictureGroup;
import com.calravik.jewelfie.jfnetworklib.model.UserPictureModel;

import java.util.ArrayList;

public interface ILooksHandlerCallBackInterface extends TryOnManagerCallbackListener {
    void flushCache();
    void removeDeletedEntryFromUserPictures(UserPictureGroup lookToDelete);
    void removeDeletedEntryFromCachedLooksMetaInfo(UserPictureGroup lookToDelete);
    void updateDefaultLook(UserPictureGroup lookToUpdate);
    void addUserPictureGroups(ArrayList<UserPictureGroup> newUserPictureGroups);
    void addModelLooks(ArrayList<UserPictureGroup> newModelLooks);
    void insertOrUpdateUserPictures(String key, ArrayList<UserPictureModel> newUserPictures);
    void insertOrUpdateModelLookPictures(String key, ArrayList<UserPictureModel> newModelLookPictures);
    void clearUserPictureGroups();
    void clearModelLooks();
}
