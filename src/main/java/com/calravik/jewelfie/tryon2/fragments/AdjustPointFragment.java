/*
 * Adjust-points screen on top of AbstractAdjustPointFragment. It picks the picture group to
 * render: the one passed to newInstance, or else the current user's default group. It wires two
 * angle buttons and an error text that restarts the image download, and shows a help screen on
 * first visit and from the menu. The applied drawing core's angle is the shared state. Both click
 * listeners read it to choose the next look, and updateProfileSelectionImages reads it to choose
 * the icons. Views are looked up in onViewCreated before any listener or icon code touches them.
 */
package com.calravik.jewelfie.tryon2.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calravik.jewelfie.R;
import com.calravik.jewelfie.core.JewelFieApp;
import com.calravik.jewelfie.core.UserDataManager;
import com.calravik.jewelfie.jfnetworklib.model.CatalogItem;
import com.calravik.jewelfie.jfnetworklib.model.PictureAngle;
import com.calravik.jewelfie.jfnetworklib.model.UserPictureGroup;
import com.calravik.jewelfie.jfuicommon.tryon.Core.DrawingCore;
import com.calravik.jewelfie.jfuicommon.tryon.fragments.AbstractAdjustPointFragment;
import com.calravik.jewelfie.jfuicommon.tryon.manager.TryOnManager;
import com.calravik.jewelfie.jfuicommon.utils.HelpScreenManager;

import java.util.ArrayList;

public class AdjustPointFragment extends AbstractAdjustPointFragment {

    private TextView mTryErrorView;
    private ImageView mLeftAngleOptionImageView;
    private ImageView mRightAngleOptionImageView;

    @Override
    protected UserPictureGroup getUserPictureGroupForRenderingImages() {
        // mSelectedUserPictureGroup is only set by newInstance. When it is null, the current
        // user's try-on manager supplies its default group instead.
        UserPictureGroup userPictureGroup = mSelectedUserPictureGroup;
        if (userPictureGroup == null) {
            userPictureGroup = UserDataManager.getInstance().getTryOnManagerForCurrentUser()
                    .getDefaultUserPictureGroup();
        }
        return userPictureGroup;
    }

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.adjust_point_fragment, container, false);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment gets no menu callbacks, so the help item would never
        // reach onOptionsItemSelected.
        setHasOptionsMenu(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The help item opens the same help screen as showHelpScreen, under the tag "adjustPoint".
        // The method still returns the base class result for every item, including help.
        if (id == R.id.help) {
            HelpScreenManager.displayHelpForScreen(this.getCurrentActivity().getSupportFragmentManager(), HelpScreenManager.Screen.AdjustPointScreen, "adjustPoint");
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The three views must be found before setUpClickListeners runs, because it dereferences
        // them without null checks.
        super.onViewCreated(view, savedInstanceState);
        mLeftAngleOptionImageView = view.findViewById(R.id.left_angle_selection_view);
        mRightAngleOptionImageView = view.findViewById(R.id.right_angle_selection_view);
        mTryErrorView = view.findViewById(R.id.error_text_view);
        setUpClickListeners();
        updateProfileSelectionImages();
        showHelpScreen();
    }

    @Override
    protected synchronized void validateMetadataDownloadComplete() {
        // The reference images are added first, so the base implementation runs with them already
        // in place.
        addReferenceImagesForAdjustPoint();
        super.validateMetadataDownloadComplete();
    }

    @Override
    protected void validateInitializationAndStartAppliedCore() {
        // Each non-null drawing core has its zoom reset and is marked uninitialised, then the
        // image download starts again. If the list is null, nothing happens and no download
        // starts.
        if (mAllDrawingCores != null) {
            for (DrawingCore drawingCore : mAllDrawingCores) {
                if (drawingCore != null) {
                    drawingCore.onZoomReset();
                    drawingCore.setInitialized(false);
                }
            }
            this.initializeImageDownload();
        }
    }

    @Override
    protected String getUserId() {
        // The id comes from the app user held by UserDataManager.
        return UserDataManager.getInstance().getAppUser().getUserId();
    }

    /**
     * Set up click listeners.
     */
    private void setUpClickListeners() {
        mLeftAngleOptionImageView.setOnClickListener(mLeftAngleOptionClickListener);
        mRightAngleOptionImageView.setOnClickListener(mRightAngleOptionClickListener);
        mTryErrorView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Tapping the error text is the retry path: it resets the cores and downloads the
                // images again.
                validateInitializationAndStartAppliedCore();
            }
        });
    }

    /**
     * From Front or Right, the left button switches to the left look; from Left it returns to
     * Front. The icons are refreshed afterwards. Nothing happens until an applied core exists.
     */
    private View.OnClickListener mLeftAngleOptionClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mAppliedDrawingCore != null) {
                if (mAppliedDrawingCore.getAngle() == PictureAngle.Front || mAppliedDrawingCore.getAngle() == PictureAngle.Right) {
                    switchToLeftLook();
                } else if (mAppliedDrawingCore.getAngle() == PictureAngle.Left) {
                    switchToFrontLook();
                }
                updateProfileSelectionImages();
            }
        }
    };

    /**
     * This mirrors the left listener. From Front or Left it goes right, and from Right it goes
     * back to Front.
     */
    private View.OnClickListener mRightAngleOptionClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mAppliedDrawingCore != null) {
                if (mAppliedDrawingCore.getAngle() == PictureAngle.Front || mAppliedDrawingCore.getAngle() == PictureAngle.Left) {
                    switchToRightLook();
                } else if (mAppliedDrawingCore.getAngle() == PictureAngle.Right) {
                    switchToFrontLook();
                }
                updateProfileSelectionImages();
            }
        }

    };

    /**
     * Each icon shows where a tap will lead. Example: in the Left angle, the left button shows the
     * front icon, since tapping returns to Front, and the right button shows the right icon. With
     * no core or at Front, the icons are plain left and right. If either view is still null,
     * nothing changes.
     */
    private void updateProfileSelectionImages() {
        if (mLeftAngleOptionImageView != null && mRightAngleOptionImageView != null) {
            if (mAppliedDrawingCore != null && mAppliedDrawingCore.getAngle() != PictureAngle.Front) {
                if (mAppliedDrawingCore.getAngle() == PictureAngle.Right) {
                    mRightAngleOptionImageView.setImageDrawable(JewelFieApp.getAppContext().getResources()
                            .getDrawable(R.drawable.ic_profile_front));
                    mLeftAngleOptionImageView.setImageDrawable(JewelFieApp.getAppContext().getResources()
                            .getDrawable(R.drawable.ic_profile_left));
                } else if (mAppliedDrawingCore.getAngle() == PictureAngle.Left) {
                    mLeftAngleOptionImageView.setImageDrawable(JewelFieApp.getAppContext().getResources()
                            .getDrawable(R.drawable.ic_profile_front));
                    mRightAngleOptionImageView.setImageDrawable(JewelFieApp.getAppContext().getResources()
                            .getDrawable(R.drawable.ic_profile_right));
                }
            } else {
                mLeftAngleOptionImageView.setImageDrawable(JewelFieApp.getAppContext().getResources()
                        .getDrawable(R.drawable.ic_profile_left));
                mRightAngleOptionImageView.setImageDrawable(JewelFieApp.getAppContext().getResources()
                        .getDrawable(R.drawable.ic_profile_right));
            }
        }
    }

    private void showHelpScreen() {
        // The help screen appears only when HelpScreenManager reports it should. Its visibility
        // for this screen is set to true before it is displayed.
        boolean shouldDisplayHelpForScreen = HelpScreenManager.shouldDisplayHelpForScreen(getCurrentActivity(), HelpScreenManager.Screen.AdjustPointScreen);
        if (shouldDisplayHelpForScreen) {
            HelpScreenManager.setVisibility(getCurrentActivity(), true, HelpScreenManager.Screen.AdjustPointScreen);
            HelpScreenManager.displayHelpForScreen(this.getCurrentActivity().getSupportFragmentManager(), HelpScreenManager.Screen.AdjustPointScreen, "adjustPoint");
        }
    }

    @Override
    protected void showQuickActions() {
        // The buttons fade in over 300 ms and are enabled again.
        mLeftAngleOptionImageView.animate().alpha(1.0f).setDuration(300);
        mRightAngleOptionImageView.animate().alpha(1.0f).setDuration(300);
        mLeftAngleOptionImageView.setEnabled(true);
        mRightAngleOptionImageView.setEnabled(true);
    }

    @Override
    protected void hideQuickActions() {
        mLeftAngleOptionImageView.animate().alpha(0.0f).setDuration(300);
        mRightAngleOptionImageView.animate().alpha(0.0f).setDuration(300);
        // The buttons are disabled as well as faded. A view at zero alpha still receives touches,
        // so without this an invisible button could still switch angles.
        mLeftAngleOptionImageView.setEnabled(false);
        mRightAngleOptionImageView.setEnabled(false);
    }

    @Override
    protected boolean checkForAnyPendingActions() {
        // This screen reports no pending work, so completePendingActions is empty.
        return false;
    }

    @Override
    protected void completePendingActions() {

    }

    public static AdjustPointFragment newInstance(UserPictureGroup userPictureGroup) {
        AdjustPointFragment fragment = new AdjustPointFragment();
        // The group is assigned straight to the field rather than passed in an arguments bundle.
        fragment.mSelectedUserPictureGroup = userPictureGroup;
        return fragment;
    }

    @Override
    protected void resetForOrientationChanges() {
    }

    @Override
    protected void performHidingOptions() {
    }

    @Override
    protected void performShowingOptions() {
    }

    @Override
    protected TryOnManager getTryOnManager() {
        // This screen supplies no try-on manager and no catalog selection; both getters return
        // null.
        return null;
    }

    @Override
    protected ArrayList<CatalogItem> getSeletectedCatalogItems() {
        return null;
    }

    @Override
    public void showJewelleryImgErrorView() {
        // The visibility is checked on the calling thread, and the change is made through
        // runOnUiThread. That call runs at once on the UI thread and is posted from any other
        // thread. The change only happens when the view is currently GONE.
        if (mTryErrorView != null && getCurrentActivity() != null && mTryErrorView.getVisibility() == View.GONE) {
            getCurrentActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mTryErrorView.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    @Override
    public void hideJewelleryImgErrorView() {
        // This is the reverse of showJewelleryImgErrorView. It hides the view only while it is
        // VISIBLE and needs a live activity.
        if (mTryErrorView != null && getCurrentActivity() != null && mTryErrorView.getVisibility() == View.VISIBLE) {
            getCurrentActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mTryErrorView.setVisibility(View.GONE);
                }
            });
        }
    }

    @Override
    public String getDrawerTitle() {
        // A fixed title is returned for the drawer.
        return "Adjust Points";
    }

}
