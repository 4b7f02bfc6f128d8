/*
 * Camera capture fragment that adds app-specific reactions to the shared
 * AbstractCameraViewFragment. newInstance configures front-camera support and the look being
 * edited, and the overrides hand the base class managers bound to the current user's id. After a
 * profile picture is created, it refreshes the cached pictures, opens AdjustPointActivity for the
 * same look, and closes the host activity with RESULT_OK.
 */
package com.calravik.jewelfie.tryon2.Capture.fragments;

import android.app.Activity;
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
import com.calravik.jewelfie.ui.activities.AdjustPointActivity;
import com.calravik.jewelfie.util.UserProfilePuctureManager;

import java.util.ArrayList;

public class CameraViewFragment extends AbstractCameraViewFragment {


    /**
     * The look may be null, in which case the picture refreshes tied to a specific look are
     * skipped later.
     */
    public static CameraViewFragment newInstance(boolean isFrontCameraSupported,UserPictureGroup userPictureGroup) {

        final CameraViewFragment viewFragment = new CameraViewFragment();
        viewFragment.setFrontCamSupported(isFrontCameraSupported);

        viewFragment.mUserPictureGroup = userPictureGroup;


        return viewFragment;
    }



    @Override
    protected boolean shouldShowHelpImageButton() {
        return false;
    }

    @Override
    public ProfilePictureUploadManger getProfilePictureUploadManager() {
        // Builds a new manager on every call, keyed by the id of the currently signed-in user.
        return new ProfilePictureUploadManger(User.getUser().getUserId());
    }

    @Override
    protected TryOnManager getTryOnManager() {
        return new TryOnManager(User.getUser().getUserId());
    }

    @Override
    protected void profilePictureCreated(IUserPictureGroup userPictureGroup, ArrayList<UserPictureModel> pictureModels) {

        // Cached pictures are reloaded for the edited look only, then the group list is reloaded
        // so that any new look appears.
        if (mUserPictureGroup != null)
            UserDataManager.getInstance().getTryOnManagerForCurrentUser().forceRefreshUserPictures(mUserPictureGroup);

        UserDataManager.getInstance().getTryOnManagerForCurrentUser().forceRefreshUserPictureGroups();

        Intent intent = new Intent(getActivity(), AdjustPointActivity.class);
        // Passes the look on under the same "selected_look" key that CameraStartActivity reads;
        // the value may be null.
        intent.putExtra("selected_look", mUserPictureGroup);
        startActivity(intent);
        // Sets the result without a data intent, so callers that look for result extras find none.
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();

    }

    @Override
    protected OfflineLookCreator getOfflineLookCreator() {
        return null;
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
        // After the base handling, reloads the pictures of the look being edited, when there is
        // one.
        super.handleAccessForbidden();
        if (mUserPictureGroup != null)
            UserDataManager.getInstance().getTryOnManagerForCurrentUser().forceRefreshUserPictures(mUserPictureGroup);
    }
}
