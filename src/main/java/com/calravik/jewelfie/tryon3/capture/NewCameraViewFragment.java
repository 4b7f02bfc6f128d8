package com.calravik.jewelfie.tryon3.capture;

import android.content.Intent;

import com.calravik.jewelfie.core.UserDataManager;
import com.calravik.jewelfie.jfnetworklib.exception.ApiException;
import com.calravik.jewelfie.jfnetworklib.model.IUserPictureGroup;
import com.calravik.jewelfie.jfnetworklib.model.User;
import com.calravik.jewelfie.jfnetworklib.model.UserPictureGroup;
import com.calravik.jewelfie.jfnetworklib.model.UserPictureModel;
import com.calravik.jewelfie.jfuicommon.Capture.core.OfflineLookCreator;
import com.calravik.jewelfie.jfuicommon.Capture.core.ProfilePictureUploadManger;
import com.calravik.jewelfie.jfuicommon.Capture.fragments.AbstractCameraViewFragment;
import com.calravik.jewelfie.jfuicommon.tryon.manager.TryOnManager;
import com.calravik.jewelfie.tryon2.Capture.activities.CameraStartActivity;
import com.calravik.jewelfie.ui.activities.AdjustPointActivity;
import com.calravik.jewelfie.util.UserProfilePuctureManager;

import java.util.ArrayList;

/**
 * Capture screen hosted by CameraStartActivity. Once the look is uploaded the current user's looks
 * are refreshed, its points are opened for adjusting and the host closes, telling whether a new
 * look was made.
 */
public class NewCameraViewFragment extends AbstractCameraViewFragment {

    /**
     * userPictureGroup is the look recaptured, or null for a new look.
     */
    public static NewCameraViewFragment newInstance(boolean isFrontCameraSupported, UserPictureGroup userPictureGroup) {
        NewCameraViewFragment viewFragment = new NewCameraViewFragment();
        viewFragment.setFrontCamSupported(isFrontCameraSupported);
        viewFragment.mUserPictureGroup = userPictureGroup;
        return viewFragment;
    }

    @Override
    protected boolean shouldShowHelpImageButton() {
        return true;
    }

    @Override
    public ProfilePictureUploadManger getProfilePictureUploadManager() {
        return new ProfilePictureUploadManger(User.getUser().getUserId());
    }

    @Override
    protected TryOnManager getTryOnManager() {
        return new TryOnManager(User.getUser().getUserId());
    }

    @Override
    protected OfflineLookCreator getOfflineLookCreator() {
        return null;
    }

    @Override
    protected void profilePictureCreated(IUserPictureGroup userPictureGroup, ArrayList<UserPictureModel> pictureModels) {
        TryOnManager tryOnManager = UserDataManager.getInstance().getTryOnManagerForCurrentUser();
        if (mUserPictureGroup != null) {
            tryOnManager.forceRefreshUserPictures(mUserPictureGroup);
        }
        tryOnManager.forceRefreshUserPictureGroups();

        Intent intent = new Intent(getActivity(), AdjustPointActivity.class);
        intent.putExtra("selected_look", userPictureGroup);
        startActivity(intent);
        if (getActivity() instanceof CameraStartActivity) {
            if (mUserPictureGroup == null) {
                ((CameraStartActivity) getActivity()).onNewLookCreated();
            } else {
                ((CameraStartActivity) getActivity()).onDoneRecapture();
            }
        }
    }

    @Override
    protected void frontUserPictureUpdated(UserPictureModel userPictureModel) {
        UserProfilePuctureManager.getInstance().notifyUserProfilePictureUpdated(userPictureModel);
    }

    @Override
    public void onModelLookInfoFetchSuccess(UserPictureGroup userPictureGroup, ArrayList<UserPictureModel> modelPictures) {
    }

    @Override
    public void onModelLookInfoFetchError(UserPictureGroup userPictureGroup, ApiException e) {
    }

    @Override
    protected void handleAccessForbidden() {
        super.handleAccessForbidden();
        if (mUserPictureGroup != null) {
            UserDataManager.getInstance().getTryOnManagerForCurrentUser().forceRefreshUserPictures(mUserPictureGroup);
        }
    }
}
