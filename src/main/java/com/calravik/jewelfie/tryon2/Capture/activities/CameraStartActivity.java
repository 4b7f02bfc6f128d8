/*
 * Launches the camera capture screen: it checks camera permission, works out in the background
 * whether the front and rear cameras are usable, and then shows the camera fragment or an error
 * dialog. If permission is already granted, onCreate starts CameraHelperAsyncTask directly;
 * otherwise the task starts from the permission callback. The task caches its findings in the
 * default SharedPreferences, so later launches read flags instead of probing the hardware again.
 * When the task finishes, it copies its two results into the activity and calls
 * finishedReadingCameraSettings. The two finish methods return RESULT_OK with a create-new-look
 * flag that the caller reads.
 */
package com.calravik.jewelfie.tryon2.Capture.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.calravik.jewelfie.R;
import com.calravik.jewelfie.core.JewelFieApp;
import com.calravik.jewelfie.jfnetworklib.model.UserPictureGroup;
import com.calravik.jewelfie.jfuicommon.Capture.Util.CameraUtil;
import com.calravik.jewelfie.jfuicommon.utils.CommonUtil;
import com.calravik.jewelfie.jfuicommon.utils.UIUtils;
import com.calravik.jewelfie.tryon3.capture.NewCameraViewFragment;
import com.calravik.jewelfie.ui.activities.BaseActivity;

import java.lang.ref.WeakReference;

public class CameraStartActivity extends BaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback{


    /**
     * Tag that finishedReadingCameraSettings checks before adding the camera fragment, so a second
     * completion doesn't add a duplicate.
     */
    private static final String CAM_FRAG_TAG = "CameraFragment";
    /**
     * Preference key that is true once a full probe has stored its camera flags; while it is
     * false, the next launch probes the hardware again.
     */
    private static final String CAM_SETTINGS_READ = "cam_settings_locked";
    /**
     * Minimum preview size passed to CameraUtil for each camera; a camera is counted as supported
     * only if it meets this check.
     */
    private static final int MIN_WIDTH = 640;
    private static final int MIN_HEIGHT = 480;
    /**
     * Window brightness as a fraction of full screen brightness (0 to 1), applied in
     * onAttachedToWindow.
     */
    private static final float BRIGHTNESS_CONSTANT = 0.85f;
    /**
     * Result extra key; MyLooksActivity reads the same literal string, so the two values must stay
     * equal.
     */
    private static final String NEW_LOOK_CREATED = "create-new-look";
    private final int MY_PERMISSIONS_REQUEST_CAMERA = 101;


    /**
     * Public preference keys under which the probe caches per-camera support; a missing key reads
     * as false.
     */
    public static final String IS_REAR_CAM_SUPPORTED = "is_rear_cam_supported";
    public static final String IS_FRONT_CAM_SUPPORTED = "is_front_cam_supported";

    private boolean isCameraSupported;
    private boolean isFrontCameraSupported;
    /**
     * Points to the running probe task and is cleared in finishedReadingCameraSettings once its
     * results have been applied.
     */
    private AsyncTask<Void, Void, Void> mCameraHelperTask;

    public CameraStartActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so these calls come before
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);

        if (CommonUtil.isCameraPermissionAvailable()) {
            mCameraHelperTask = new CameraHelperAsyncTask(new WeakReference<>(this));
            // Runs on the thread pool rather than the default serial executor, so the probe
            // doesn't wait behind other queued AsyncTasks.
            mCameraHelperTask.executeOnExecutor
                    (AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            requestCameraPermission();
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.screenBrightness = BRIGHTNESS_CONSTANT;
        getWindow().setAttributes(params);
    }

    private void requestCameraPermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, MY_PERMISSIONS_REQUEST_CAMERA);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only a first grant result of PERMISSION_GRANTED continues; an empty or null result
        // array, as when the request is interrupted, counts as a denial.
        if (requestCode == MY_PERMISSIONS_REQUEST_CAMERA) {
            if (grantResults != null && grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                mCameraHelperTask = new CameraHelperAsyncTask(new WeakReference<>(this));
                mCameraHelperTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                // Uses the application context because the activity finishes right after the toast
                // is shown.
                Toast.makeText(JewelFieApp.getAppContext(), JewelFieApp.getAppContext().getString(R.string.could_not_continue_with_camera_permission_denied), Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }


    @Override
    protected int getLayoutResource() {
        return R.layout.activity_initial_capture;
    }


    /**
     * Called on the main thread from onPostExecute. The fragment is added only if none with the
     * tag exists, a camera is usable and the activity is resumed; if it isn't resumed at that
     * moment, this call adds no fragment.
     */
    private void finishedReadingCameraSettings() {

        mCameraHelperTask = null;
        UIUtils.dismissDialog(getSupportFragmentManager());
        if (findFragmentByTag(CAM_FRAG_TAG) == null && isCameraSupported && mIsResumed) {

            replaceFragment(NewCameraViewFragment.newInstance(isFrontCameraSupported,
                    extractIntentArgs()), false, null, CAM_FRAG_TAG);

        }

        if (!isCameraSupported) {
            showCameraErrorDialog();
        }
    }



    /**
     * Returns null when the launching intent carries no "selected_look" extra; the value is passed
     * on unchanged to the camera fragment.
     */
    private UserPictureGroup extractIntentArgs() {
        final UserPictureGroup userPictureGroup = (UserPictureGroup) getIntent()
                .getSerializableExtra("selected_look");

        return userPictureGroup;
    }


    /**
     * The dialog's only button finishes the activity, so the user cannot go on without a usable
     * camera.
     */
    private void showCameraErrorDialog() {
        new AlertDialog.Builder(this, R.style.JewelfieAlertDialogStyle).setMessage(getString(R.string.camera_not_supported_msg))
                .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).create().show();
    }

    public void onDoneRecapture() {
        Intent intent = new Intent();
        intent.putExtra(NEW_LOOK_CREATED, false);
        setResult(RESULT_OK, intent);
        finish();
    }

    public void onNewLookCreated() {
        Intent intent = new Intent();
        intent.putExtra(NEW_LOOK_CREATED, true);
        setResult(RESULT_OK, intent);
        finish();

    }

    /**
     * Static and holding only a weak reference, so the background task does not keep a finished
     * activity alive; its results reach the activity only if it still exists in onPostExecute.
     */
    private static class CameraHelperAsyncTask extends AsyncTask<Void, Void, Void> {


        private WeakReference<CameraStartActivity> mActivityWeakReference;

        private boolean isCamSupported;
        private boolean isFrontCamSupported;

        public CameraHelperAsyncTask(WeakReference<CameraStartActivity> activityWeakReference) {

            mActivityWeakReference = activityWeakReference;
        }

        @Override
        protected Void doInBackground(Void... params) {

            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(JewelFieApp.getAppContext());
            // On the first run, or after an interrupted probe, the key is false and the hardware
            // is probed; otherwise the cached flags are read below.
            boolean isCameraSettingsRead = sharedPreferences.getBoolean(CAM_SETTINGS_READ, false);
            if (!isCameraSettingsRead) {
                SharedPreferences.Editor editor = sharedPreferences.edit();


                PackageManager packageManager = JewelFieApp.getAppContext().getPackageManager();

                // If the device reports no camera feature, nothing is written and both results
                // stay false, so the error dialog appears and the next launch probes again.
                if (packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {


                    // If the task is cancelled, the read flag is stored as false so that the next
                    // launch repeats the probe.
                    if (isCancelled()) {
                        editor.putBoolean(CAM_SETTINGS_READ, false);
                        editor.apply();
                        return null;
                    }
                    boolean backCameraSupported = CameraUtil
                            .isCameraSupportedForCameraId(Camera.CameraInfo.CAMERA_FACING_BACK, MIN_WIDTH, MIN_HEIGHT);
                    if (backCameraSupported) {
                        editor.putBoolean(IS_REAR_CAM_SUPPORTED, true);
                        isCamSupported = true;
                    }


                    if (isCancelled()) {
                        editor.putBoolean(CAM_SETTINGS_READ, false);
                        editor.apply();
                        return null;
                    }


                    // More than one camera is taken to mean that a front camera exists. Example: a
                    // one-camera phone whose rear camera passes ends with rear true, front false,
                    // and the read flag true.
                    if (Camera.getNumberOfCameras() > 1) {
                        // Front camera is present.

                        boolean frontCameraSupported = CameraUtil
                                .isCameraSupportedForCameraId(Camera.CameraInfo.CAMERA_FACING_FRONT, MIN_WIDTH, MIN_HEIGHT);
                        if (frontCameraSupported) {
                            editor.putBoolean(IS_FRONT_CAM_SUPPORTED, true);
                            isFrontCamSupported = true;
                            isCamSupported = true;
                        }
                    } else {
                        editor.putBoolean(IS_FRONT_CAM_SUPPORTED, false);
                    }


                    //Camera settings were read
                    editor.putBoolean(CAM_SETTINGS_READ, true);
                    editor.apply();


                }
            } else {

                // A camera counts as usable if either cached flag is true; the rear flag is only
                // ever written as true, so its absence means unsupported.
                isCamSupported = sharedPreferences.getBoolean(IS_FRONT_CAM_SUPPORTED, false) ||
                        sharedPreferences.getBoolean(IS_REAR_CAM_SUPPORTED, false);
                isFrontCamSupported = sharedPreferences.getBoolean(IS_FRONT_CAM_SUPPORTED, false);
            }

            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();

        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs on the main thread, and is skipped when the task was cancelled; a collected
            // activity simply receives no results.
            CameraStartActivity activity = mActivityWeakReference.get();
            if (activity != null) {
                activity.isCameraSupported = isCamSupported;
                activity.isFrontCameraSupported = isFrontCamSupported;
                activity.finishedReadingCameraSettings();
            }
        }
    }
}
