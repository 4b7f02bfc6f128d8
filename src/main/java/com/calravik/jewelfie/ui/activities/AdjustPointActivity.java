/*
 * Hosts the point adjustment screen of the try-on flow, showing a loading, content or error view
 * from the current user's try-on manager status. Each resume calls refreshView. Once looks are
 * loaded and at least one picture group exists, loadFragments puts the adjustment fragment in
 * place. The back key and the home button both ask that fragment whether leaving is allowed.
 */
package com.calravik.jewelfie.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.calravik.jewelfie.R;
import com.calravik.jewelfie.core.JewelFieApp;
import com.calravik.jewelfie.core.UserDataManager;
import com.calravik.jewelfie.jfnetworklib.exception.ApiException;
import com.calravik.jewelfie.jfnetworklib.model.UserPictureGroup;
import com.calravik.jewelfie.jfuicommon.fragments.BaseFragment;
import com.calravik.jewelfie.jfuicommon.tryon.TaskStatus;
import com.calravik.jewelfie.tryon2.activities.BaseTryOnActivity;
import com.calravik.jewelfie.tryon2.fragments.AdjustPointFragment;

public class AdjustPointActivity extends BaseTryOnActivity {

    private static final String ADJUST_POINT_FRAG = "adjust_point_frag";
    private int mInitialUserPictureGroupsCount = 0;

    @Override
    protected void loadFragments() {
        instantiateAdjustPointFragment();
    }

    @Override
    protected void showNoLooksErrorMessage() {

    }

    private void refreshView(){
        if(UserDataManager.getInstance().getTryOnManagerForCurrentUser().getLookOperationStatus() == TaskStatus.In_Progress){
            showLoadingView();
        } else if(UserDataManager.getInstance().getTryOnManagerForCurrentUser().getLookOperationStatus() == TaskStatus.Completed){
             mInitialUserPictureGroupsCount = UserDataManager.getInstance().getTryOnManagerForCurrentUser().getUserPictureGroups().size();
            // With zero picture groups the view is left as it was.
            if (mInitialUserPictureGroupsCount > 0) {
                showContentView();
                // Fragments load only while the base activity's mFragmentsInitialised flag is
                // false.
                if(!mFragmentsInitialised) {
                    loadFragments();
                }
            }
        } else if(UserDataManager.getInstance().getTryOnManagerForCurrentUser().getLookOperationStatus() == TaskStatus.Error){
            showErrorMessage(getString(R.string.generic_error_message), true, errorHandler, R.drawable.ic_menu_retry);
        }
    }

    private View.OnClickListener errorHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Retry shows the loading view and asks the try-on manager to fetch the picture groups
            // again.
            showLoadingView();
            UserDataManager.getInstance().getTryOnManagerForCurrentUser().fetchUserPictureGroups();
        }
    };

    @Override
    public void onModelLookInfoFetchError(UserPictureGroup userPictureGroup, ApiException error) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showToolBarWithTitle(JewelFieApp.getAppContext().getString(R.string.adjust_point_activity_title));

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Status is read on every resume, so a fetch that finished while the activity was paused
        // shows up when it returns.
        refreshView();
    }


    private void instantiateAdjustPointFragment() {
        // Nothing is shown unless the base activity's mIsResumed flag is set.
        if (mIsResumed) {
            // An existing fragment found by its tag is reused rather than recreated.
            AdjustPointFragment adjustPointFragment = (AdjustPointFragment) getSupportFragmentManager().findFragmentByTag(ADJUST_POINT_FRAG);

            if (adjustPointFragment == null) {
                UserPictureGroup activeGroup = extractSelectedUserGroup(getIntent());
                // A look passed in the intent under selected_look takes priority; without one, the
                // manager's default picture group is used.
                activeGroup = activeGroup != null
                        ? activeGroup
                        : UserDataManager.getInstance().getTryOnManagerForCurrentUser().getDefaultUserPictureGroup();
                adjustPointFragment = AdjustPointFragment.newInstance(activeGroup);
            }
            replaceFragment(adjustPointFragment, false, null, ADJUST_POINT_FRAG);
        }
    }

    private UserPictureGroup extractSelectedUserGroup(Intent intent) {
        UserPictureGroup activeGroup;
        activeGroup = (UserPictureGroup) intent.getSerializableExtra("selected_look");
        return activeGroup;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The home button runs the same back check, and the event is then passed on to the
            // base class as well.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        BaseFragment fragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        // With no fragment in the container the activity goes back at once; otherwise the fragment
        // decides.
        if (fragment == null || fragment.shouldGoBack()) {
            super.onBackPressed();
        }
    }


}
