/*
 * Lets the user correct their saved feature points by placing reference jewellery on their own
 * photos, resizing and tilting the necklace, then saving the result to the server.
 * addReferenceImagesForAdjustPoint adds a placeholder necklace, earring and nose ring to the
 * drawing cores. The seek bar and the rotate buttons then change the necklace on the applied
 * drawing core and mark the try-on view as changed. saveUserFeatures copies each core's features
 * into the user picture with the same angle and starts one save task; a successful save finishes
 * the activity with RESULT_OK. Leaving with unsaved changes goes through shouldGoBack, which opens
 * a save-or-discard dialog, and the changed flag survives recreation through the saved state
 * bundle.
 */
package com.calravik.jewelfie.jfuicommon.tryon.fragments;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.calravik.jewelfie.jfnetworklib.ApiAsyncTask;
import com.calravik.jewelfie.jfnetworklib.ReqPriority;
import com.calravik.jewelfie.jfnetworklib.apiresponsehandler.IDataResponseListener;
import com.calravik.jewelfie.jfnetworklib.exception.ApiException;
import com.calravik.jewelfie.jfnetworklib.model.CatalogItem;
import com.calravik.jewelfie.jfnetworklib.model.PictureAngle;
import com.calravik.jewelfie.jfnetworklib.model.UserPictureModel;
import com.calravik.jewelfie.jfnetworklib.repositories.UserRepository;
import com.calravik.jewelfie.jfuicommon.JFUICommonLibManager;
import com.calravik.jewelfie.jfuicommon.R;
import com.calravik.jewelfie.jfuicommon.tryon.Core.DrawingCore;
import com.calravik.jewelfie.jfuicommon.tryon.helper.TryOnUtil;
import com.calravik.jewelfie.jfuicommon.tryon.manager.TryOnManager;
import com.calravik.jewelfie.jfuicommon.tryon.object.BaseDrawingObject;
import com.calravik.jewelfie.jfuicommon.tryon.object.NecklaceImageDrawingObject;

import java.util.ArrayList;
import java.util.Arrays;

import javax.net.ssl.HttpsURLConnection;

public abstract class AbstractAdjustPointFragment extends BaseDrawingFragment
        implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {

    /**
     * Tag for the confirmation dialog. onViewCreated uses it to find a restored dialog and
     * reattach its listener, and shouldGoBack uses it to remove an old dialog before adding a new
     * one.
     */
    private static final String CONFIRMATION_DIALOG_FRAG = "confirmation_dialog_frag";
    private static final String IS_POINT_CHANGED = "isPointChanged_key";

    /**
     * Set while a save is running and cleared in both listener callbacks.
     * allTaskOperationsCompleted reports true only while this is null.
     */
    protected ApiAsyncTask mAdjustPointUpdateTask;
    private SeekBar mNeckLaceSeekBar;

    /**
     * Necklace size captured when the first seek-bar drag starts; zero on both means not captured
     * yet. onScale and onZoomReset keep it in step with view zoom, and a successful save resets it
     * to zero.
     */
    private float mInitialNeckLaceWidth = 0;
    private float mInitialNeckLaceHeight = 0;
    protected View mQuickActionsLayout;
    protected ArrayList<UserPictureModel> mUpdatedUserPicFeaturePoints;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is never called and the save and reset items never
        // appear.
        setHasOptionsMenu(true);
    }

    @Override
    protected void cancelRunningTasks() {
        super.cancelRunningTasks();

        // Nulling the reference after cancelling lets allTaskOperationsCompleted report true
        // again.
        if (mAdjustPointUpdateTask != null) {
            mAdjustPointUpdateTask.cancel(true);
            mAdjustPointUpdateTask = null;
        }
    }

    @Override
    protected boolean allTaskOperationsCompleted() {
        return mAdjustPointUpdateTask == null;
    }

    @Override
    protected boolean checkForAnyPendingActions() {
        return false;
    }

    @Override
    protected void completePendingActions() {

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.adjust_point, menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.save_points) {
            saveUserFeatures();
        } else if (item.getItemId() == R.id.reset_points) {
            resetPoints();
        }
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mQuickActionsLayout = view.findViewById(R.id.adjust_points_quick_actions);
        configureButtonVisibilityForAdjustPoint(view);
        // Restores the changed flag, so after a rotation the back button still asks before
        // discarding edits.
        if (savedInstanceState != null) {
            mTryOnView.setPointChanged(savedInstanceState.getBoolean(IS_POINT_CHANGED, false));
        }

        // A restored dialog comes back without its listener, which is a plain field, so it is
        // reattached here. Otherwise the dialog's buttons would close it without saving or
        // finishing.
        Fragment dialogFragment = getCurrentActivity().getSupportFragmentManager().findFragmentByTag(CONFIRMATION_DIALOG_FRAG);
        if (dialogFragment != null) {
            ((ConfirmationDialogFragment) dialogFragment).
                    setCallbackListener(confirmationDialogFragmentListener);
        }

    }




    private void configureButtonVisibilityForAdjustPoint(View view) {
        mNeckLaceSeekBar = (SeekBar) view.findViewById(R.id.necklace_zoom_seek);
        // progress / 100 in onProgressChanged becomes the scale, so the 0–200 range covers 0x to
        // 2x, with 100 meaning 1.0.
        mNeckLaceSeekBar.setMax(200);
        mNeckLaceSeekBar.setOnSeekBarChangeListener(this);
        view.findViewById(R.id.necklace_rotate_left).setOnClickListener(this);
        view.findViewById(R.id.necklace_rotate_right).setOnClickListener(this);
    }

    /**
     * Each placeholder item is set as mCurrCatalogueItem before its addNewJewelleryDrawings and
     * initDrawingCore calls, in that order. The field is cleared once all three are added.
     */
    protected synchronized void addReferenceImagesForAdjustPoint() {
        CatalogItem currentCatalogItem = new CatalogItem();
        currentCatalogItem.setCatalogItemPictures(new ArrayList<>(
                Arrays.asList(TryOnUtil.getReferenceNeckLaceForAdjustPoint())));
        currentCatalogItem.setCatalogItemId("Dummy_Necklace");
        mCurrCatalogueItem = currentCatalogItem;
        addNewJewelleryDrawings(currentCatalogItem);
        initDrawingCore();
        CatalogItem earringCatalogItem = new CatalogItem();
        earringCatalogItem.setCatalogItemId("Earring_dummy");
        earringCatalogItem.setCatalogItemPictures(new ArrayList<>(
                Arrays.asList(TryOnUtil.getReferenceEarringForAdjustPoint())));
        mCurrCatalogueItem = earringCatalogItem;
        addNewJewelleryDrawings(earringCatalogItem);
        initDrawingCore();
        CatalogItem noseRingCatalogItem = new CatalogItem();
        noseRingCatalogItem.setCatalogItemId("Nose_ring_dummy");
        noseRingCatalogItem.setCatalogItemPictures(new ArrayList<>(
                Arrays.asList(TryOnUtil.getReferenceNoseRingForAdjustPoint())));
        mCurrCatalogueItem = noseRingCatalogItem;
        addNewJewelleryDrawings(noseRingCatalogItem);
        initDrawingCore();
        mCurrCatalogueItem = null;
    }

    protected abstract TryOnManager getTryOnManager();

    /**
     * The wait dialog is closed only in onError; on success the activity finishes instead. Each
     * core's zoom is reset before its features are read. Features are copied only into user images
     * whose angle matches the core's angle, and a core with no matching image contributes nothing.
     */
    protected void saveUserFeatures() {
        showDialog(getResources().getString(R.string.please_wait));
        for (DrawingCore drawingCore : mAllDrawingCores) {
            for (UserPictureModel picFeature : mUserImages) {
                if (drawingCore.getAngle() == picFeature.getAngle()) {
                    drawingCore.onZoomReset();
                    picFeature.setFeatures(drawingCore.getUpdatedUserFeatures());
                }
            }
        }
        // Sends every user image in one high-priority request; the returned task is kept so it can
        // be cancelled.
        mAdjustPointUpdateTask = UserRepository
                .saveUserFeature(getUserId(), mUserFeatureUpdateListener, ReqPriority.HIGH, mUserImages);
    }

    protected abstract String getUserId();

    protected IDataResponseListener mUserFeatureUpdateListener = new IDataResponseListener() {
        @Override
        public void onSuccess(Object data, DataResponseMode responseMode) {
            // Runs the same feature copy as saveUserFeatures. It also clears the captured necklace
            // size, so a later drag captures it again.
            mAdjustPointUpdateTask = null;
            mInitialNeckLaceHeight = 0;
            mInitialNeckLaceWidth = 0;
            for (DrawingCore drawingCore : mAllDrawingCores) {
                for (UserPictureModel picFeature : mUserImages) {
                    if (drawingCore.getAngle() == picFeature.getAngle()) {
                        drawingCore.onZoomReset();
                        picFeature.setFeatures(drawingCore.getUpdatedUserFeatures());
                    }
                }
            }
            validateMetadataDownloadComplete();
            mUpdatedUserPicFeaturePoints = null;
            Toast.makeText(JFUICommonLibManager.getInstance().getContext(),
                    JFUICommonLibManager.getInstance().getContext().getResources().getString(R.string.adjsut_point_succes),
                    Toast.LENGTH_SHORT).show();
            // The activity can be gone if the fragment was detached while the save ran; then only
            // the toast is shown.
            if ((AbstractAdjustPointFragment.this.getCurrentActivity() != null)) {
                AbstractAdjustPointFragment.this.getCurrentActivity().setResult(Activity.RESULT_OK);
                AbstractAdjustPointFragment.this.getCurrentActivity().finish();
            }
        }


        @Override
        public void onError(ApiException ex) {
            mAdjustPointUpdateTask = null;
            mUpdatedUserPicFeaturePoints = null;
            dismissDialog();
            // The toast and redraw are skipped only for an HTTP 401 while the fragment is visible.
            // A null exception, any other status, or a hidden fragment all show the failure toast.
            // The activity stays open, so the user can try again.
            if (ex == null || ex.getHttpStatusCode() != HttpsURLConnection.HTTP_UNAUTHORIZED || !isVisible()) {
                Toast.makeText(JFUICommonLibManager.getInstance().getContext(),
                        JFUICommonLibManager.getInstance().getContext().getResources().getString(R.string.adjsut_point_fail),
                        Toast.LENGTH_SHORT).show();
                mTryOnView.invalidate();
            }
        }
    };



    /**
     * Returns the screen to an unchanged state. The seek bar goes back to 100 (scale 1.0), every
     * core's jewel images are cleared and its scale set to 1.0. Then
     * validateMetadataDownloadComplete runs, the same call made after a successful save.
     */
    public void resetPoints() {
        if (mTryOnView != null) {
            mTryOnView.setPointChanged(false);
        }
        if (mNeckLaceSeekBar != null) {
            mNeckLaceSeekBar.setProgress(100);
        }
        for (DrawingCore drawingCore : mAllDrawingCores) {
            if (drawingCore != null) {
                drawingCore.getJewelImages().clear();
                drawingCore.setNeckLaceScale(1.0f);
            }
        }
        validateMetadataDownloadComplete();

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        // Only user drags (b true) rescale. Without this check, the setProgress calls in onResume,
        // resetPoints and onClick would resize the necklace themselves.
        if (b && mAppliedDrawingCore != null) {
            float scale = seekBar.getProgress() / 100f;
            // Progress 0 gives scale 0, which is ignored, so the necklace never shrinks to
            // nothing.
            if (scale > 0) {
                float oldScale = mAppliedDrawingCore.getNeckLaceScale();
                mAppliedDrawingCore.setNeckLaceScale(scale);
                for (BaseDrawingObject drawingObject : mAppliedDrawingCore.getJewelImages()) {
                    if (drawingObject instanceof NecklaceImageDrawingObject) {
                        NecklaceImageDrawingObject necklaceImageDrawingObject = (NecklaceImageDrawingObject) drawingObject;
                        // Size comes from the captured initial size, not the current one, so
                        // repeated events don't compound. Example: a captured height of 300 at
                        // progress 150 gives 300 * 1.5 = 450.
                        necklaceImageDrawingObject
                                .adjustScale(mInitialNeckLaceHeight * scale, mInitialNeckLaceWidth * scale);
                        // Rescale the necklace's offset from the neck from the old scale to the new one
                        necklaceImageDrawingObject.setUserNeckXDiff(necklaceImageDrawingObject.getUserNeckXDiff() / oldScale * scale);
                        // Example: a Y offset of 40 at old scale 1.0 becomes 40 / 1.0 * 1.5 = 60
                        // at scale 1.5.
                        necklaceImageDrawingObject.setUserNeckYDiff(necklaceImageDrawingObject.getUserNeckYDiff() / oldScale * scale);
                    }
                }
                mTryOnView.setPointChanged(true);
                mTryOnView.invalidate();
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Captures the size only once, while both values are still zero. If several necklace
        // objects exist, the last one found wins. With no necklace, both stay zero and
        // onProgressChanged passes zero sizes.
        if (mInitialNeckLaceHeight == 0 && mInitialNeckLaceWidth == 0 && mAppliedDrawingCore != null) {
            for (BaseDrawingObject drawingObject : mAppliedDrawingCore.getJewelImages()) {
                if (drawingObject instanceof NecklaceImageDrawingObject) {
                    NecklaceImageDrawingObject necklaceImageDrawingObject = (NecklaceImageDrawingObject) drawingObject;
                    mInitialNeckLaceHeight = (float) necklaceImageDrawingObject.getDeviceScaledHeight();
                    mInitialNeckLaceWidth = (float) necklaceImageDrawingObject.getDeviceScaledWidth();
                }
            }
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAppliedDrawingCore != null) {
            // Shows the applied core's scale on the seek bar, so a scale of 1.25 shows as 125;
            // with no applied core it shows 100. mNeckLaceSeekBar must already be set in
            // onViewCreated.
            mNeckLaceSeekBar.setProgress(Math.round(mAppliedDrawingCore.getNeckLaceScale() * 100));
        } else {
            mNeckLaceSeekBar.setProgress(Math.round(1f * 100));
        }
    }

    @Override
    public void onClick(View view) {
        if (mAppliedDrawingCore != null) {
            // Each click passes 0.01 (right) or -0.01 (left) to setSkewY on every necklace object,
            // then marks the view changed. Nothing happens when no drawing core is applied.
            if (view.getId() == R.id.necklace_rotate_right) {
                for (BaseDrawingObject drawingObject : mAppliedDrawingCore.getJewelImages()) {
                    if (drawingObject instanceof NecklaceImageDrawingObject) {
                        ((NecklaceImageDrawingObject) drawingObject).setSkewY(0.01f);
                        mTryOnView.invalidate();
                        mTryOnView.setPointChanged(true);
                    }
                }
            } else if (view.getId() == R.id.necklace_rotate_left) {
                for (BaseDrawingObject drawingObject : mAppliedDrawingCore.getJewelImages()) {
                    if (drawingObject instanceof NecklaceImageDrawingObject) {
                        ((NecklaceImageDrawingObject) drawingObject).setSkewY(-0.01f);
                        mTryOnView.invalidate();
                        mTryOnView.setPointChanged(true);
                    }
                }
            } else {
                // Any other registered view only brings the seek bar back in line with the core's
                // scale and marks the view changed.
                mNeckLaceSeekBar.setProgress(Math.round(mAppliedDrawingCore.getNeckLaceScale() * 100));
                mTryOnView.setPointChanged(true);
            }
        }
    }

    @Override
    public boolean onScale(float scaleFactor, float focusX, float focusY) {
        boolean isScaleDone = super.onScale(scaleFactor, focusX, focusY);
        if (isScaleDone) {
            // The captured size follows the pinch, so seek-bar scaling stays relative to the
            // zoomed image. Example: 300 with a factor of 1.2 becomes 360.
            mInitialNeckLaceHeight *= scaleFactor;
            mInitialNeckLaceWidth *= scaleFactor;
        }
        return isScaleDone;
    }


    @Override
    public void onZoomReset() {
        super.onZoomReset();
        // Divides out the core's total zoom to undo the growth from onScale: 360 / 1.2 = 300.
        // Sizes not yet captured stay zero.
        if (mInitialNeckLaceHeight != 0 && mInitialNeckLaceWidth != 0) {
            mInitialNeckLaceHeight = mInitialNeckLaceHeight / mAppliedDrawingCore.getTotalZoomApplied();
            mInitialNeckLaceWidth = mInitialNeckLaceWidth / mAppliedDrawingCore.getTotalZoomApplied();
        }
    }

    @Override
    public boolean shouldGoBack() {
        // Returns false and shows the dialog when points changed, which keeps the user on the
        // screen; returns true when there is nothing to lose.
        if (mTryOnView != null && mTryOnView.isPointChanged()) {
            FragmentTransaction updateDialogTransaction = getCurrentActivity().getSupportFragmentManager().beginTransaction();
            Fragment oldDialog = getCurrentActivity().getSupportFragmentManager().findFragmentByTag(CONFIRMATION_DIALOG_FRAG);
            // Removing the old dialog in the same transaction stops two dialogs from stacking.
            // addToBackStack lets the back button close the new one.
            if (oldDialog != null) {
                updateDialogTransaction.remove(oldDialog);
            }
            updateDialogTransaction.addToBackStack(null);
            // Create and show the dialog.
            ConfirmationDialogFragment newFragment = new ConfirmationDialogFragment();
            newFragment.setCallbackListener(confirmationDialogFragmentListener);
            newFragment.show(updateDialogTransaction, CONFIRMATION_DIALOG_FRAG);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Save runs the normal save path, and the activity closes when it succeeds. Discard closes the
     * activity at once without setting a result.
     */
    private ConfirmationDialogFragment.IConfirmationDialogFragmentListener confirmationDialogFragmentListener =
            new ConfirmationDialogFragment.IConfirmationDialogFragmentListener() {
                @Override
                public void saveChanges() {
                    saveUserFeatures();
                }

                @Override
                public void discardChanges() {
                    getCurrentActivity().finish();
                }
            };


    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Stores the changed flag that onViewCreated reads back; mTryOnView must exist by this
        // point.
        savedInstanceState.putBoolean(IS_POINT_CHANGED, mTryOnView.isPointChanged());
    }

    @Override
    public String getDrawerTitle() {
        return null;
    }

    @Override
    public void onSuccessWithBitmap(Bitmap bitmap, PictureAngle pictureAngle) {

    }

}
