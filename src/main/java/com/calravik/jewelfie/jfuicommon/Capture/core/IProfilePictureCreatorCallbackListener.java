/*
 * Receives the outcome of look creation: on success, the group with its built picture models; on
 * failure, only the group.
 */
package com.calravik.jewelfie.jfuicommon.Capture.core;

import com.calravik.jewelfie.jfnetworklib.model.IUserPictureGroup;
import com.calravik.jewelfie.jfnetworklib.model.UserPictureModel;

import java.util.ArrayList;

public interface IProfilePictureCreatorCallbackListener {

	void onLookCreatedSuccessfully(IUserPictureGroup offfineUserPictureGroup, ArrayList<UserPictureModel> userPictures);

	void onLookCreationFailed(IUserPictureGroup offfineUserPictureGroup);
}
