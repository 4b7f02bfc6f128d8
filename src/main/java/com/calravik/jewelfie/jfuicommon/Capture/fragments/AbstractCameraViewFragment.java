/*
 * Runs a four-step capture. The camera preview shows on a SurfaceView, and each capture tap stores
 * an upright, scaled picture for the next of the Front, Left, Right and Hand angles; once all four
 * are held, the camera is released. A new look is then named through the dialog, while a
 * recaptured one keeps its name. In offline mode the pictures go to the offline look creator;
 * otherwise each is uploaded and its result observed in update. When every angle has a result,
 * failures offer a retry of only the missing angles, and success goes through the try-on manager
 * (for new looks) before lookCreated calls the subclass.
 */
package com.calravik.jewelfie.jfuicommon.Capture.fragments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.calravik.jewelfie.jfnetworklib.AppWorkingMode;
import com.calravik.jewelfie.jfnetworklib.exception.ApiException;
import com.calravik.jewelfie.jfnetworklib.model.IUserPictureGroup;
import com.calravik.jewelfie.jfnetworklib.model.PictureAngle;
import com.calravik.jewelfie.jfnetworklib.model.PictureResolution;
import com.calravik.jewelfie.jfnetworklib.model.UserPictureGroup;
import com.calravik.jewelfie.jfnetworklib.model.UserPictureModel;
import com.calravik.jewelfie.jfuicommon.JFUICommonLibManager;
import com.calravik.jewelfie.jfuicommon.Capture.Util.CameraUtil;
import com.calravik.jewelfie.jfuicommon.Capture.core.IProfilePictureCreatorCallbackListener;
import com.calravik.jewelfie.jfuicommon.Capture.core.OfflineLookCreator;
import com.calravik.jewelfie.jfuicommon.Capture.core.ProfilePictureUploadManger;
import com.calravik.jewelfie.jfuicommon.Model.OfflineUserPictureGroup;
import com.calravik.jewelfie.jfuicommon.R;
import com.calravik.jewelfie.jfuicommon.fragments.BaseFragment;
import com.calravik.jewelfie.jfuicommon.tryon.TryOnManagerCallbackListener;
import com.calravik.jewelfie.jfuicommon.tryon.manager.TryOnManager;
import com.calravik.jewelfie.jfuicommon.utils.HelpScreenManager;
import com.calravik.jewelfie.jfuicommon.utils.UIUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Observable;
import java.util.Observer;

import javax.net.ssl.HttpsURLConnection;

/**
 * Capture screen of a look: the camera preview, and a picture taken for each of the Front, Left,
 * Right and Hand angles in turn. A new look is then named (CreateNewLookDialogFragment); the
 * pictures are uploaded by the ProfilePictureUploadManger (or saved by the offline look creator),
 * a new look is made the default one, and profilePictureCreated hands over to the subclass. A
 * recaptured look (mUserPictureGroup) keeps its name.
 */
public abstract class AbstractCameraViewFragment extends BaseFragment implements TryOnManagerCallbackListener,
        SurfaceHolder.Callback, Observer, CreateNewLookDialogFragment.ICreateNewLookDialogCallbackListener,
        IProfilePictureCreatorCallbackListener {

    /**
     * Capture order. mCurrentAngleIndex points into this array, and its length, four, is the
     * number of pictures a look needs.
     */
    private static final PictureAngle[] CAPTURE_ANGLES = {PictureAngle.Front, PictureAngle.Left, PictureAngle.Right, PictureAngle.Hand};
    /**
     * Smallest picture size asked of the camera, either way round.
     * CameraUtil.getLargestPictureSize picks the largest size at least this big; when none
     * qualifies, the camera keeps its own size.
     */
    private static final int MIN_WIDTH = 640;
    private static final int MIN_HEIGHT = 480;
    /**
     * Pictures are scaled to this width, which the server takes as Large resolution.
     */
    private static final int PICTURE_WIDTH = 1080;
    /**
     * Tag of the naming dialog in the fragment manager.
     */
    private static final String CREATE_LOOK_DIALOG = "create_look_dialog";

    /**
     * Look being recaptured; null when a new look is made. When set, the naming dialog is skipped,
     * its name is reused, and it is the group handed to profilePictureCreated.
     */
    protected UserPictureGroup mUserPictureGroup;

    /**
     * Read only in onViewCreated to show or hide the switch button, so setFrontCamSupported has to
     * be called before the view is created.
     */
    private boolean mFrontCamSupported;
    /**
     * Which way the camera should face. It starts false, so the back camera is tried first, and
     * toggling it reopens the camera.
     */
    private boolean mUsingFrontCamera;
    /**
     * Open camera or null. It is opened in onResume and released in onPause, after the last
     * picture, or when switching faces.
     */
    private Camera mCamera;
    private SurfaceHolder mSurfaceHolder;
    /**
     * Set while a takePicture call awaits its callback, so further taps are ignored; the callback
     * or releaseCamera clears it.
     */
    private boolean mTakingPicture;
    /**
     * Index of the angle to capture next. It only advances after a picture is stored, so it equals
     * mCapturedPictures.size(), and reaching 4 means capture is done.
     */
    private int mCurrentAngleIndex;
    /**
     * Insertion order keeps Front, Left, Right, Hand, which is the order the pictures are uploaded
     * or saved.
     */
    private final LinkedHashMap<PictureAngle, Bitmap> mCapturedPictures = new LinkedHashMap<>();
    /**
     * Results received for the current upload. They are compared by count with mCapturedPictures
     * to decide whether the look is complete.
     */
    private final ArrayList<UserPictureModel> mUploadedPictures = new ArrayList<>();
    /**
     * Non-null while an online upload is running or awaiting a retry; this is also what stops a
     * further capture tap from starting another upload.
     */
    private ProfilePictureUploadManger mUploadManager;
    private TryOnManager mTryOnManager;
    /**
     * Group built in startUploading with the chosen name. It is used for retries and handed to the
     * try-on manager for a new look.
     */
    private UserPictureGroup mCreatedLook;
    private TextView mInstructionTextView;

    protected abstract boolean shouldShowHelpImageButton();

    /**
     * A manager is asked for at each start of an online upload; the fragment observes it and
     * cancels it in cancelRunningTasks.
     */
    protected abstract ProfilePictureUploadManger getProfilePictureUploadManager();

    protected abstract TryOnManager getTryOnManager();

    /**
     * May return null; then the look is uploaded online even in offline working mode.
     */
    protected abstract OfflineLookCreator getOfflineLookCreator();

    /**
     * The look's pictures are uploaded (and a new look made the default one).
     */
    protected abstract void profilePictureCreated(IUserPictureGroup userPictureGroup, ArrayList<UserPictureModel> pictureModels);

    /**
     * Called from update as soon as the Front picture's upload result arrives, before the other
     * angles finish.
     */
    protected abstract void frontUserPictureUpdated(UserPictureModel userPictureModel);

    public void setFrontCamSupported(boolean frontCamSupported) {
        mFrontCamSupported = frontCamSupported;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the pictures taken and the running uploads across rotation.
        setRetainInstance(true);
    }

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_camera_view, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SurfaceView previewView = view.findViewById(R.id.camera_preview_surface_view);
        // The fragment hears when the preview surface is created and destroyed; the preview starts
        // only once both this surface and the camera exist.
        previewView.getHolder().addCallback(this);
        mInstructionTextView = view.findViewById(R.id.capture_instruction_text_view);
        // Each tap captures the current angle. Once all four are held and nothing is uploading, it
        // opens the naming step again.
        view.findViewById(R.id.capture_image_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePicture();
            }
        });
        View switchCameraButton = view.findViewById(R.id.switch_camera_image_button);
        switchCameraButton.setVisibility(mFrontCamSupported ? View.VISIBLE : View.GONE);
        switchCameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new facing is set first so that openCamera opens the other camera. The
                // release has to come before it, since openCamera returns early while a camera is
                // still open.
                mUsingFrontCamera = !mUsingFrontCamera;
                releaseCamera();
                openCamera();
            }
        });
        View helpButton = view.findViewById(R.id.capture_help_image_button);
        helpButton.setVisibility(shouldShowHelpImageButton() ? View.VISIBLE : View.GONE);
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HelpScreenManager.displayHelpForScreen(getCurrentActivity().getSupportFragmentManager(),
                        HelpScreenManager.Screen.CaptureScreen, "capture");
            }
        });
        // Shows the instruction for the angle that is due; after rotation it stays correct,
        // because the retained instance keeps the index.
        updateInstruction();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The camera is reopened on each resume because onPause releases it; openCamera does
        // nothing once all pictures are taken.
        openCamera();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The camera is freed whenever the screen pauses; an unfinished capture resumes at the
        // same angle.
        releaseCamera();
    }

    @Override
    public String getDrawerTitle() {
        return null;
    }

    @Override
    protected void cancelRunningTasks() {
        // Observing stops before the requests are cancelled, so no result of a cancelled request
        // reaches update, and the manager is dropped.
        if (mUploadManager != null) {
            mUploadManager.deleteObserver(this);
            mUploadManager.cancelRequests();
            mUploadManager = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending uploads are cancelled, and the fragment detaches from the try-on manager so its
        // default-look callbacks no longer reach it.
        cancelRunningTasks();
        if (mTryOnManager != null) {
            mTryOnManager.removeListener(this);
        }
    }

    private void openCamera() {
        // Nothing to do when a camera is already open or all four angles are captured.
        if (mCamera != null || mCapturedPictures.size() == CAPTURE_ANGLES.length) {
            return;
        }
        int cameraId = CameraUtil.getCameraId(mUsingFrontCamera ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK);
        // Without a camera facing the wanted way, the front camera is tried instead.
        if (cameraId < 0) {
            cameraId = CameraUtil.getCameraId(Camera.CameraInfo.CAMERA_FACING_FRONT);
        }
        try {
            mCamera = Camera.open(cameraId);
            Camera.Parameters parameters = mCamera.getParameters();
            // Largest picture size of at least 640 x 480 in either orientation; when none
            // qualifies, the camera's own size stays.
            Camera.Size pictureSize = CameraUtil.getLargestPictureSize(parameters, MIN_WIDTH, MIN_HEIGHT);
            if (pictureSize != null) {
                parameters.setPictureSize(pictureSize.width, pictureSize.height);
                mCamera.setParameters(parameters);
            }
            // The front camera's preview is mirrored, so its sensor orientation is turned back the
            // other way: 270 gives 90, 90 gives 270 and 0 stays 0. Other cameras use the sensor
            // orientation directly.
            mCamera.setDisplayOrientation(cameraId == CameraUtil.getCameraId(Camera.CameraInfo.CAMERA_FACING_FRONT)
                    ? (360 - getCameraOrientation(cameraId) % 360) % 360 : getCameraOrientation(cameraId));
            // This only starts if the surface already exists; otherwise surfaceCreated starts it.
            startPreview();
        } catch (RuntimeException e) {
            // A failure after opening still releases the camera, so the next open is not refused
            // because it is held.
            if (mCamera != null) {
                mCamera.release();
            }
            mCamera = null;
            Toast.makeText(JFUICommonLibManager.getInstance().getContext(), R.string.camera_open_error_msg, Toast.LENGTH_SHORT).show();
        }
    }

    private void releaseCamera() {
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
        // A pending capture is forgotten too, so a picture callback lost with the released camera
        // cannot block later taps.
        mTakingPicture = false;
    }

    private void startPreview() {
        // Needs both the camera and the surface, so whichever of openCamera and surfaceCreated
        // comes second starts the preview.
        if (mCamera != null && mSurfaceHolder != null) {
            try {
                mCamera.setPreviewDisplay(mSurfaceHolder);
                mCamera.startPreview();
            } catch (Exception e) {
                Toast.makeText(JFUICommonLibManager.getInstance().getContext(), R.string.camera_open_error_msg, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Clockwise angle by which the sensor image must be turned to be upright: 0, 90, 180 or 270.
     */
    private int getCameraOrientation(int cameraId) {
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, cameraInfo);
        return cameraInfo.orientation;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceHolder = holder;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The camera stays open without a surface; the preview resumes when a new surface is
        // created.
        mSurfaceHolder = null;
        if (mCamera != null) {
            mCamera.stopPreview();
        }
    }

    private void updateInstruction() {
        // After the last angle the index is 4, past the end of CAPTURE_ANGLES, so the text is left
        // as it is.
        if (mInstructionTextView != null && mCurrentAngleIndex < CAPTURE_ANGLES.length) {
            mInstructionTextView.setText(getString(R.string.capture_angle_instruction, CAPTURE_ANGLES[mCurrentAngleIndex].toString()));
        }
    }

    private void takePicture() {
        // All angles are held. A tap reopens naming, which the dialog's cancel leaves pending;
        // while an upload is running, the tap does nothing.
        if (mCurrentAngleIndex >= CAPTURE_ANGLES.length) {
            if (mUploadManager == null) {
                onAllPicturesTaken();
            }
            return;
        }
        // Taps are ignored when no camera is open or while the previous capture is in progress.
        if (mCamera == null || mTakingPicture) {
            return;
        }
        mTakingPicture = true;
        // The facing is fixed at tap time, so switching cameras before the callback does not
        // change how this picture is turned.
        final boolean frontCamera = mUsingFrontCamera;
        mCamera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                mTakingPicture = false;
                Bitmap picture = toUploadPicture(data, frontCamera);
                // An unreadable picture leaves the index unchanged, so the same angle is taken
                // again.
                if (picture == null) {
                    Toast.makeText(JFUICommonLibManager.getInstance().getContext(), R.string.capture_failed_msg, Toast.LENGTH_SHORT).show();
                } else {
                    // Stored under the current angle before the index moves on.
                    mCapturedPictures.put(CAPTURE_ANGLES[mCurrentAngleIndex], picture);
                    mCurrentAngleIndex++;
                    updateInstruction();
                }
                // Android stops the preview after a capture, so it is restarted for the next
                // angle. After the fourth picture the camera is released and naming or upload
                // begins.
                if (mCurrentAngleIndex < CAPTURE_ANGLES.length) {
                    camera.startPreview();
                } else {
                    releaseCamera();
                    onAllPicturesTaken();
                }
            }
        });
    }

    /**
     * The JPEG turned upright (mirrored for the front camera) and scaled to the upload width; null
     * when it can't be read.
     */
    private Bitmap toUploadPicture(byte[] data, boolean frontCamera) {
        // Null data, or a JPEG the decoder cannot read, yields null, which the caller reports as a
        // failed capture.
        Bitmap bitmap = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
        if (bitmap == null || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) {
            return null;
        }
        Matrix matrix = new Matrix();
        // The rotation comes from the first camera of that facing; when none is found, no rotation
        // is applied.
        int cameraId = CameraUtil.getCameraId(frontCamera ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK);
        if (cameraId >= 0) {
            matrix.postRotate(getCameraOrientation(cameraId));
        }
        if (frontCamera) {
            // Applied after the rotation, this flips the upright picture left to right, so a front
            // picture matches the mirrored preview.
            matrix.postScale(-1, 1);
        }
        Bitmap upright = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // Keeps the aspect ratio at the fixed width. A 3264 x 2448 JPEG turned 90 degrees is 2448
        // x 3264, and 3264 * 1080 / 2448 gives a height of 1440, so the result is 1080 x 1440.
        int height = Math.round(upright.getHeight() * (PICTURE_WIDTH / (float) upright.getWidth()));
        return Bitmap.createScaledBitmap(upright, PICTURE_WIDTH, height, true);
    }

    /**
     * A new look is named first; a recaptured one is uploaded under its own name.
     */
    private void onAllPicturesTaken() {
        // A recaptured look goes straight to upload.
        if (mUserPictureGroup != null) {
            startUploading(mUserPictureGroup.getName());
        } else if (getFragmentManager() != null) {
            CreateNewLookDialogFragment dialogFragment = new CreateNewLookDialogFragment();
            TryOnManager tryOnManager = getTryOnManager();
            if (tryOnManager != null) {
                dialogFragment.setUserLooks(tryOnManager.getUserPictureGroups());
            }
            dialogFragment.setCallbackListener(this);
            // The dialog reports back through startUploading with the name, or through cancel.
            dialogFragment.show(getFragmentManager(), CREATE_LOOK_DIALOG);
        }
    }

    @Override
    public void startUploading(String name) {
        // A fresh group is made on each start, and earlier results are dropped.
        mCreatedLook = new UserPictureGroup();
        mCreatedLook.setName(name);
        mUploadedPictures.clear();
        if (getFragmentManager() != null) {
            UIUtils.showProgressDialog(getString(R.string.uploading_look_msg), getFragmentManager());
        }
        OfflineLookCreator offlineLookCreator = getOfflineLookCreator();
        // In offline mode with an offline creator, all pictures are saved at Large resolution
        // instead of uploaded; the creator answers through onLookCreatedSuccessfully or
        // onLookCreationFailed.
        if (JFUICommonLibManager.getInstance().getAppWorkingMode() == AppWorkingMode.AppWorkingModeOffline && offlineLookCreator != null) {
            OfflineUserPictureGroup offlineUserPictureGroup = new OfflineUserPictureGroup(mCreatedLook);
            for (PictureAngle angle : mCapturedPictures.keySet()) {
                offlineUserPictureGroup.addBitmap(angle, mCapturedPictures.get(angle));
            }
            offlineLookCreator.saveProfilePicture(offlineUserPictureGroup, PictureResolution.Large, this);
            return;
        }
        mUploadManager = getProfilePictureUploadManager();
        // The fragment observes before the uploads start, so no result is missed; each
        // uploadPicture result arrives in update.
        mUploadManager.addObserver(this);
        for (PictureAngle angle : mCapturedPictures.keySet()) {
            mUploadManager.uploadPicture(name, angle, mCapturedPictures.get(angle));
        }
    }

    /**
     * The naming dialog was closed: the pictures stay, and are named when capture is tapped
     * again.
     */
    @Override
    public void cancel() {
    }

    /**
     * Results of the uploads: a UserPictureModel, or a ProfilePictureUploadError naming the
     * angle.
     */
    @Override
    public void update(Observable observable, Object result) {
        // A successful upload is counted; only the Front one is passed on at once.
        if (result instanceof UserPictureModel) {
            UserPictureModel picture = (UserPictureModel) result;
            mUploadedPictures.add(picture);
            if (picture.getAngle() == PictureAngle.Front) {
                frontUserPictureUpdated(picture);
            }
        } else if (result instanceof ProfilePictureUploadManger.ProfilePictureUploadError) {
            ApiException exception = ((ProfilePictureUploadManger.ProfilePictureUploadError) result).getmExeption();
            // A 403 on any angle calls handleAccessForbidden. The failed angle still stops being
            // pending, which matters for the check below.
            if (exception != null && exception.getHttpStatusCode() == HttpsURLConnection.HTTP_FORBIDDEN) {
                handleAccessForbidden();
            }
        }
        // Waits until no angle is still Initiated. With four pictures, three models back and Left
        // failed, the count is 3 of 4, so the failure message shows and its button re-sends only
        // Left. Once the look is finished or cancelled, mUploadManager is null and late results
        // change nothing more.
        if (mUploadManager != null && !isUploadPending()) {
            if (mUploadedPictures.size() == mCapturedPictures.size()) {
                onLookUploaded(mUploadedPictures);
            } else {
                dismissProgressDialog();
                showMessage(getString(R.string.look_upload_failed_msg), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showView(VIEW_MODES.CONTENT_VIEW);
                        retryFailedUploads();
                    }
                });
            }
        }
    }

    private boolean isUploadPending() {
        // An angle counts as pending while its status is Initiated; any other status means its
        // result is in, whether it was uploaded or failed.
        return mUploadManager.getFrontImageStatus() == ProfilePictureUploadManger.UploadOperationStatus.UploadOperationStatusInitiated
                || mUploadManager.getLeftImageStatus() == ProfilePictureUploadManger.UploadOperationStatus.UploadOperationStatusInitiated
                || mUploadManager.getRightImageStatus() == ProfilePictureUploadManger.UploadOperationStatus.UploadOperationStatusInitiated
                || mUploadManager.getHandImageStatus() == ProfilePictureUploadManger.UploadOperationStatus.UploadOperationStatusInitiated;
    }

    private void retryFailedUploads() {
        // Re-sends, under the name chosen earlier, each captured angle that has no uploaded model;
        // the results come back through update again.
        UIUtils.showProgressDialog(getString(R.string.uploading_look_msg), getFragmentManager());
        for (PictureAngle angle : mCapturedPictures.keySet()) {
            boolean uploaded = false;
            for (UserPictureModel picture : mUploadedPictures) {
                uploaded |= picture.getAngle() == angle;
            }
            if (!uploaded) {
                mUploadManager.uploadPicture(mCreatedLook.getName(), angle, mCapturedPictures.get(angle));
            }
        }
    }

    /**
     * A new look is made the default one before the subclass hears of it.
     */
    private void onLookUploaded(ArrayList<UserPictureModel> pictures) {
        // Observing stops and the manager is dropped first, so update ignores stray results and a
        // later tap does not see an upload as running.
        mUploadManager.deleteObserver(this);
        mUploadManager = null;
        // Only a new look is handed to the try-on manager; a recaptured one finishes at once.
        if (mUserPictureGroup == null) {
            mTryOnManager = getTryOnManager();
            if (mTryOnManager != null) {
                mTryOnManager.addListener(this);
                // When this returns true, lookCreated is left to onLookSetAsDefaultSuccess or
                // onLookSetAsDefaultError; when it returns false, the look finishes here.
                if (mTryOnManager.handleNewlyCreatedLook(mCreatedLook, pictures)) {
                    return;
                }
            }
        }
        lookCreated();
    }

    private void lookCreated() {
        dismissProgressDialog();
        if (getActivity() != null) {
            // A copy of the results is passed, so a later upload clearing mUploadedPictures does
            // not change the subclass's list. Nothing is passed while the fragment is detached.
            profilePictureCreated(mUserPictureGroup != null ? mUserPictureGroup : mCreatedLook, new ArrayList<>(mUploadedPictures));
        }
    }

    private void dismissProgressDialog() {
        if (getFragmentManager() != null) {
            UIUtils.dismissDialog(getFragmentManager());
        }
    }

    /**
     * A picture answered 403: the upload is given up.
     */
    protected void handleAccessForbidden() {
        // Subclasses may extend this; here only the progress dialog is closed.
        dismissProgressDialog();
    }

    // IProfilePictureCreatorCallbackListener: the offline look creator

    @Override
    public void onLookCreatedSuccessfully(IUserPictureGroup offfineUserPictureGroup, ArrayList<UserPictureModel> userPictures) {
        // The creator's models replace any earlier results, so lookCreated passes exactly these.
        mUploadedPictures.clear();
        mUploadedPictures.addAll(userPictures);
        lookCreated();
    }

    @Override
    public void onLookCreationFailed(IUserPictureGroup offfineUserPictureGroup) {
        // The pictures stay captured, so a new capture tap names and saves the look again.
        dismissProgressDialog();
        Toast.makeText(JFUICommonLibManager.getInstance().getContext(), R.string.look_upload_failed_msg, Toast.LENGTH_SHORT).show();
    }

    // TryOnManagerCallbackListener: making the new look the default one

    @Override
    public void onLookSetAsDefaultSuccess() {
        lookCreated();
    }

    @Override
    public void onLookSetAsDefaultError(ApiException error) {
        // the look is made; only its default flag failed
        lookCreated();
    }

    /**
     * The remaining try-on events are not used on this screen.
     */
    @Override
    public void onUserPictureGroupsLoadSuccess() {
    }

    @Override
    public void onUserPictureGroupsLoadError(ApiException error) {
    }

    @Override
    public void onDefaultLookChanged() {
    }

    @Override
    public void onModelLooksFetchSuccess() {
    }

    @Override
    public void onModelLooksFetchError(ApiException error) {
    }

    @Override
    public void onLookDeleteSuccess() {
    }

    @Override
    public void onLookDeleteError(ApiException error) {
    }

    @Override
    public void onUserPictureMetaInfoFetchSuccess(UserPictureGroup usrLook, ArrayList<UserPictureModel> cachedUsrPictureList) {
    }

    @Override
    public void onUserPictureMetaInfoFetchError(UserPictureGroup usrLook, ApiException error) {
    }
}
