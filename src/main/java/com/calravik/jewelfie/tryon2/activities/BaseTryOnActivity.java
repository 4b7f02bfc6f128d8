/*
 * Base for try-on screens that listens to the current user's TryOnManager and passes its callbacks
 * to the drawing fragment held in R.id.container. onCreate looks up the views and registers as a
 * listener, and onDestroy unregisters. Look and picture events update the fragment only while the
 * activity is resumed, or reset it to the manager's default look. Three helpers switch among the
 * loading, content and error views. Subclasses supply loadFragments and showNoLooksErrorMessage.
 */
package com.calravik.jewelfie.tryon2.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.calravik.jewelfie.R;
import com.calravik.jewelfie.core.UserDataManager;
import com.calravik.jewelfie.jfnetworklib.exception.ApiException;
import com.calravik.jewelfie.jfnetworklib.model.UserPictureGroup;
import com.calravik.jewelfie.jfnetworklib.model.UserPictureModel;
import com.calravik.jewelfie.jfuicommon.tryon.TaskStatus;
import com.calravik.jewelfie.jfuicommon.tryon.TryOnManagerCallbackListener;
import com.calravik.jewelfie.jfuicommon.tryon.fragments.BaseDrawingFragment;
import com.calravik.jewelfie.jfuicommon.tryon.manager.TryOnManager;
import com.calravik.jewelfie.ui.activities.BaseActivity;

import java.util.ArrayList;

public abstract class BaseTryOnActivity extends BaseActivity  implements TryOnManagerCallbackListener,
        BaseDrawingFragment.IBaserDrawingFragmentCallbackListener,
        BaseDrawingFragment.IBaseDrawingFragmentDataSource {

    private ImageButton mErrorEventHandlerImageView;
    private View mLoadingView;
    private View mFragmentContainerView;
    private View mErrorParentView;
    private TextView mErrorTextView;
    private ImageView mErrorImageView;

    /**
     * Only read in this class: while it is false, the next successful group load calls
     * loadFragments; once it is true, the existing drawing fragment is refreshed instead.
     */
    protected boolean mFragmentsInitialised;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_base_try_on;
    }

    @Override
    public TaskStatus getCurrentLooksMetaInfoTaskStatus(UserPictureGroup lookToBeDrawn) {
        // Ignores the look argument and always reports the task status of the default user's meta
        // info.
        return UserDataManager.getInstance().getTryOnManagerForCurrentUser().getDefaultUserMetaInfoTaskStatus();
    }

    @Override
    public void handleAccessForbidden(UserPictureGroup lookToBeDrawn) {
        UserDataManager.getInstance().getTryOnManagerForCurrentUser().forceRefreshUserPictures(lookToBeDrawn);
    }

    @Override
    public ArrayList<UserPictureModel> fetchPictures(UserPictureGroup userPictureGroup) {

        // Model looks get a new empty list here, so only user looks are fetched through the
        // manager.
        if (!userPictureGroup.isModelLook())
            return UserDataManager.getInstance().getTryOnManagerForCurrentUser().fetchUserPictures(userPictureGroup);
        else
            return new ArrayList<>();

    }

    @Override
    public void onUserPictureGroupsLoadSuccess() {
        // The menu is rebuilt even when the activity isn't resumed; everything after that waits
        // for the resumed state.
        invalidateOptionsMenu();

        if (mIsResumed) {

            //When the activity is started under various scenarios User pictures groups load may happen
            //after we have a default look .In that case, no need to re init fragments
            if (UserDataManager.getInstance().getTryOnManagerForCurrentUser().getUserPictureGroups().size() > 0) {
                showContentView();

                if (!mFragmentsInitialised)
                    loadFragments();
                else {
                    final BaseDrawingFragment drawingFragment = getDrawingFragment();
                    if (drawingFragment != null) {
                        drawingFragment.updateUI();
                    }
                }
            } else {
                showNoLooksErrorMessage();
            }
        }
    }

    protected abstract void loadFragments();


    @Override
    public void onUserPictureGroupsLoadError(ApiException exception) {

    }

    @Override
    public void onLookSetAsDefaultSuccess() {
        // The success and error callbacks do the same thing: after a failed change, the fragment
        // is reset to whichever look the manager still reports as default.
        final BaseDrawingFragment drawingFragment = getDrawingFragment();
        if (drawingFragment != null) {
            drawingFragment.updateUserPictureGroup(UserDataManager.getInstance().getTryOnManagerForCurrentUser().getDefaultUserPictureGroup());
        }
    }

    @Override
    public void onLookSetAsDefaultError(ApiException exception) {
        final BaseDrawingFragment drawingFragment = getDrawingFragment();
        if (drawingFragment != null) {
            drawingFragment.updateUserPictureGroup(UserDataManager.getInstance().getTryOnManagerForCurrentUser().getDefaultUserPictureGroup());
        }
    }

    @Override
    public void onUserPictureMetaInfoFetchSuccess(UserPictureGroup userPictureGroup, ArrayList<UserPictureModel> userPictures) {

        // Redraws are dropped while the activity is paused; nothing here stores them for later
        // replay.
        if (mIsResumed) {
            final BaseDrawingFragment drawingFragment = getDrawingFragment();
            if (drawingFragment != null)
                drawingFragment.redrawTryOnView(userPictureGroup, userPictures);
        }

    }

    @Override
    public void onUserPictureMetaInfoFetchError(UserPictureGroup userPictureGroup, ApiException error) {


    }

    @Override
    public void onDefaultLookChanged() {

        final BaseDrawingFragment drawingFragment = getDrawingFragment();
        if (drawingFragment != null)
            drawingFragment.updateUserPictureGroup(UserDataManager.getInstance().getTryOnManagerForCurrentUser().getDefaultUserPictureGroup());
    }


    @Override
    public void onLookDeleteSuccess() {

    }

    @Override
    public void onLookDeleteError(ApiException exception) {

    }

    @Override
    public void onModelLooksFetchSuccess() {

    }

    @Override
    public void onModelLooksFetchError(ApiException exception) {

    }


    @Override
    public void onModelLookInfoFetchSuccess(UserPictureGroup userPictureGroup, ArrayList<UserPictureModel> modelPictures) {

        if (mIsResumed) {

            final BaseDrawingFragment drawingFragment = getDrawingFragment();
            if (drawingFragment != null)
                drawingFragment.redrawTryOnView(userPictureGroup, modelPictures);
        }
    }


    protected BaseDrawingFragment getDrawingFragment() {

        // Casts whatever occupies R.id.container, so that container must hold a
        // BaseDrawingFragment or nothing.
        return (BaseDrawingFragment) getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * The show methods below rely on these fields, so this must run before any of them; onCreate
     * calls it right after super.onCreate.
     */
    protected void initialiseView() {
        mLoadingView = findViewById(R.id.loading_view);
        mFragmentContainerView = findViewById(R.id.fragments_container_view);
        mErrorParentView = findViewById(R.id.error_view_parent_layout);
        mErrorTextView = (TextView) findViewById(R.id.error_text_view);
        mErrorImageView = (ImageView) findViewById(R.id.error_image_view);
        mErrorEventHandlerImageView = (ImageButton) findViewById(R.id.retry_image_view);
    }

    /**
     * Exactly one of the three views stays visible after each of the show methods.
     */
    protected void showContentView() {
        mLoadingView.setVisibility(View.GONE);
        mFragmentContainerView.setVisibility(View.VISIBLE);
        mErrorParentView.setVisibility(View.GONE);
    }

    protected void showLoadingView() {
        mFragmentContainerView.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.VISIBLE);
        mErrorParentView.setVisibility(View.GONE);
    }

    protected void showErrorMessage(String errorMessage, boolean shouldShowErrorImage, View.OnClickListener retryListener, int retryImageResoureId) {
        showErrorView();
        mErrorTextView.setText(errorMessage);
        mErrorImageView.setVisibility(shouldShowErrorImage ? View.VISIBLE : View.GONE);

        // With a null listener, the retry button's visibility is left as it was. With a listener,
        // the resource id must name a drawable.
        if (retryListener != null) {
            mErrorEventHandlerImageView.setVisibility(View.VISIBLE);
            mErrorEventHandlerImageView.setImageDrawable(getResources().getDrawable(retryImageResoureId));
            mErrorEventHandlerImageView.setOnClickListener(retryListener);
        }
    }

    protected abstract void showNoLooksErrorMessage();



    protected void showErrorView() {
        mLoadingView.setVisibility(View.GONE);
        mFragmentContainerView.setVisibility(View.GONE);
        mErrorParentView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onCreate(Bundle onSaveInstanceState) {
        super.onCreate(onSaveInstanceState);
        initialiseView();
        // Registered once per creation and removed in onDestroy, so the manager doesn't keep
        // calling back a destroyed activity.
        UserDataManager.getInstance().getTryOnManagerForCurrentUser().addListener(this);
    }

    @Override
    protected void onDestroy() {
        TryOnManager tryOnManager = UserDataManager.getInstance().getTryOnManagerForCurrentUser();
        // No manager is left once the user has signed out.
        if (tryOnManager != null) {
            tryOnManager.removeListener(this);
        }
        super.onDestroy();
    }
}
