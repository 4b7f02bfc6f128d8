/*
 * Shows the user's looks and the model looks as two tabs in a ViewPager with sliding tab headers.
 * Intent flags choose which tab opens first and can launch camera capture at once with request
 * code 1. If capture reports that a new look was created, this screen closes too. Choosing a model
 * group returns it to the caller as a result.
 */
package com.calravik.jewelfie.tryon2.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.viewpager.widget.ViewPager;

import com.calravik.jewelfie.R;
import com.calravik.jewelfie.core.JewelFieApp;
import com.calravik.jewelfie.jfnetworklib.model.UserPictureGroup;
import com.calravik.jewelfie.jfuicommon.utils.JewelfieThemeManager;
import com.calravik.jewelfie.tryon2.Capture.activities.CameraStartActivity;
import com.calravik.jewelfie.tryon2.fragments.UserPictureGroupsFragment;
import com.calravik.jewelfie.tryon3.fragments.ModelPictureGroupFragment;
import com.calravik.jewelfie.ui.activities.BaseActivity;
import com.calravik.jewelfie.ui.views.SlidingTabLayout;
import com.calravik.jewelfie.util.ViewPagerAdapter;

public class MyLooksActivity extends BaseActivity {

    public static final String SHOULD_LAUNCH_CAPTURE = "capture-key";
    /**
     * Result extra key under which onModelPictureGroupSelected returns the chosen group.
     */
    public static String CHANGED_GROUP="changed-picture-group";
  /**
   * Must stay equal to the key used by CameraStartActivity, whose finish methods set this boolean.
   */
  private static final String NEW_LOOK_CREATED = "create-new-look";

    private ViewPagerAdapter mAdapter;

    private UserPictureGroupsFragment mUserPicFrag = null;
    private ModelPictureGroupFragment mModelPicFrag = null;

    private boolean userLookPresent = false;
    private boolean modelLookPresent = false;


    private SlidingTabLayout mSlidingTabs;
    private ViewPager mViewPager;


    @Override
    protected int getLayoutResource() {
        return R.layout.activity_my_looks_view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showToolBarWithTitle(JewelFieApp.getAppContext().getString(R.string.my_looks_activity_title));

        // Both flags default to false and only affect which tab opens first.
        userLookPresent = getIntent().getBooleanExtra("user_look_present",false);
        modelLookPresent = getIntent().getBooleanExtra("model_look_present",false);
        initTabs();
        // Launched after the tabs are set up, so the look list is already built behind the capture
        // screen.
        if (getIntent().getBooleanExtra(SHOULD_LAUNCH_CAPTURE, false)) {
            startActivityForResult(new Intent(this, CameraStartActivity.class), 1);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    private void initTabs() {
            mSlidingTabs = (SlidingTabLayout) findViewById(R.id.mylooks_sliding_tabs);
            mSlidingTabs.setDistributeEvenly(true);
            mSlidingTabs.setSelectedIndicatorColors(JewelfieThemeManager.getManager().getPrimaryColor());
            mViewPager = (ViewPager) findViewById(R.id.mylooks_viewpager);
            mAdapter = new com.calravik.jewelfie.util.ViewPagerAdapter(getSupportFragmentManager());

            // Each fragment is created only if its field is still null.
            if(mModelPicFrag==null){
                mModelPicFrag = new ModelPictureGroupFragment();
            }

            if(mUserPicFrag==null){
                mUserPicFrag = new UserPictureGroupsFragment();
            }


            // The order of these calls fixes the tab positions: index 0 is the user's looks and
            // index 1 is the model looks, matching the indices chosen below.
            mAdapter.addFragment(mUserPicFrag, "My Looks");
            mAdapter.addFragment(mModelPicFrag, "Model Looks");
            mViewPager.setAdapter(mAdapter);

         // Tab 1 opens only when model looks are present and user looks are not. Example: user
         // false and model true selects 1; both true selects 0.
         if(!userLookPresent && !modelLookPresent){
             mViewPager.setCurrentItem(0);
         } else if(userLookPresent){
            mViewPager.setCurrentItem(0);
        } else{
            mViewPager.setCurrentItem(1);
        }

        // Attached after the adapter and current item are set, so the tab strip starts in step
        // with the pager.
        mSlidingTabs.setViewPager(mViewPager);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Handles Up as Back; the item is still passed on to the superclass afterwards.
            super.onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
    public void onModelPictureGroupSelected(UserPictureGroup userPictureGroup) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra(CHANGED_GROUP,userPictureGroup);
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the capture launched with request code 1 is handled. A missing data intent or a
        // false flag keeps this screen open.
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            final boolean isNewLookCreated = data.getBooleanExtra(NEW_LOOK_CREATED, false);
            if (isNewLookCreated) {
                finish();
            }
        }
    }
}
