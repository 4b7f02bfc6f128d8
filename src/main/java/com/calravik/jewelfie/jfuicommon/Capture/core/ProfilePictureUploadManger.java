/*
 * Uploads cropped profile pictures for up to four angles (front, left, right and hand) and reports
 * each result to java.util.Observable observers. uploadPicture JPEG-encodes the bitmap and starts
 * a UserRepository upload for the given angle, tracking each angle in its own status field and
 * task field. One response listener per angle stores the returned model, sets the status to
 * success or error, and notifies observers with either the model or a ProfilePictureUploadError.
 * cancelRequests and clearCache reset this shared state so that a new round of uploads can begin.
 */
package com.calravik.jewelfie.jfuicommon.Capture.core;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.Toast;

import com.calravik.jewelfie.jfnetworklib.ReqPriority;
import com.calravik.jewelfie.jfnetworklib.apiresponsehandler.IDataResponseListener;
import com.calravik.jewelfie.jfnetworklib.exception.ApiException;
import com.calravik.jewelfie.jfnetworklib.model.FeatureDetectionConfidence;
import com.calravik.jewelfie.jfnetworklib.model.FeatureDetectionInfoMessage;
import com.calravik.jewelfie.jfnetworklib.model.PictureAngle;
import com.calravik.jewelfie.jfnetworklib.model.PictureResolution;
import com.calravik.jewelfie.jfnetworklib.model.UserPictureGroup;
import com.calravik.jewelfie.jfnetworklib.model.UserPictureModel;
import com.calravik.jewelfie.jfnetworklib.repositories.UserRepository;
import com.calravik.jewelfie.jfuicommon.JFUICommonLibManager;
import com.calravik.jewelfie.jfuicommon.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Observable;

public class ProfilePictureUploadManger extends Observable implements IProfilePictureCreator<UserPictureGroup> {

    /**
     * Only used to choose the upload resolution: a bitmap exactly this wide is sent as Large, and
     * any other width as Medium.
     */
    private static final int MAX_WIDTH = 1080;
    private String mUserId;
    /**
     * Handles returned by UserRepository for each angle; cancelRequests keeps them only so it can
     * cancel them.
     */
    private AsyncTask mFrontUploadTask;
    private AsyncTask mLeftUploadTask;
    private AsyncTask mRightUploadTask;
    private AsyncTask mHandUploadTask;
    private UserPictureModel mFrontModel;
    private UserPictureModel mLeftModel;
    private UserPictureModel mRightModel;
    private UserPictureModel mHandModel;
    /**
     * Per-angle lifecycle: None, then Initiated in uploadPicture, then Success or Error in that
     * angle's listener. Only Initiated blocks a new upload for the same angle.
     */
    private UploadOperationStatus mFrontImageStatus = UploadOperationStatus.UploadOperationStatusNone;
    private UploadOperationStatus mLeftImageStatus = UploadOperationStatus.UploadOperationStatusNone;
    private UploadOperationStatus mRightImageStatus = UploadOperationStatus.UploadOperationStatusNone;
    private UploadOperationStatus mHandImageStatus = UploadOperationStatus.UploadOperationStatusNone;

    /**
     * The stored id is passed as the first argument of every upload call, while each call's own
     * userId goes second.
     */
    public ProfilePictureUploadManger(String userId) {
        mUserId = userId;
    }

    /**
     * A null bitmap does nothing. An angle whose status is Initiated is skipped silently, so
     * calling again before the response arrives starts no duplicate upload. Success or Error
     * allows a re-upload.
     */
    public synchronized void uploadPicture(final String userId,
                                                final PictureAngle pictureAngle,
                                                final Bitmap cropData) {

        if (cropData != null) {
            try {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // Quality 100 keeps the crop at full JPEG quality; the whole encoded image is held
                // in memory before upload.
                cropData.compress(Bitmap.CompressFormat.JPEG, 100, bos);

                byte[] bitmapdata = bos.toByteArray();

                ByteArrayInputStream inputStream = new ByteArrayInputStream(bitmapdata);

                // For example, a 1080-pixel-wide crop gives Large, while 720 or 1200 both give
                // Medium, because only an exact match counts.
                PictureResolution pictureResolution = cropData.getWidth() == MAX_WIDTH ? PictureResolution.Large : PictureResolution.Medium;

                // Switching on a null angle throws NullPointerException, which the
                // OutOfMemoryError catch below does not handle.
                switch (pictureAngle) {
                    case Front:
                        if (mFrontImageStatus != UploadOperationStatus.UploadOperationStatusInitiated) {
                            // The front picture is requested with HIGH priority; the other three
                            // angles use LOW.
                            mFrontUploadTask = UserRepository.uploadUserPicture(mUserId, userId, mFrontImageUploadListener, ReqPriority.HIGH, inputStream, pictureAngle, pictureResolution);
                            mFrontImageStatus = UploadOperationStatus.UploadOperationStatusInitiated;
                            // Starting a front upload moves left and right back to None, so they
                            // can be uploaded again even if their earlier uploads were still
                            // Initiated. Hand status is left unchanged.
                            mLeftImageStatus = UploadOperationStatus.UploadOperationStatusNone;
                            mRightImageStatus = UploadOperationStatus.UploadOperationStatusNone;
                        }
                        break;
                    case Left:
                        if (mLeftImageStatus != UploadOperationStatus.UploadOperationStatusInitiated) {
                            mLeftUploadTask = UserRepository.uploadUserPicture(mUserId, userId, mLeftImageUploadListener, ReqPriority.LOW, inputStream, pictureAngle, pictureResolution);
                            mLeftImageStatus = UploadOperationStatus.UploadOperationStatusInitiated;
                        }
                        break;
                    case Right:
                        if (mRightImageStatus != UploadOperationStatus.UploadOperationStatusInitiated) {
                            mRightUploadTask = UserRepository.uploadUserPicture(mUserId, userId, mRightImageUploadListener, ReqPriority.LOW, inputStream, pictureAngle, pictureResolution);
                            mRightImageStatus = UploadOperationStatus.UploadOperationStatusInitiated;
                        }
                        break;
                        case Hand:
                        if (mHandImageStatus != UploadOperationStatus.UploadOperationStatusInitiated) {
                            mHandUploadTask = UserRepository.uploadUserPicture(mUserId, userId, mHandImageUploadListener, ReqPriority.LOW, inputStream,pictureAngle , pictureResolution);
                            mHandImageStatus = UploadOperationStatus.UploadOperationStatusInitiated;
                        }
                        break;
                }
            } catch (OutOfMemoryError error) {
                Toast.makeText(JFUICommonLibManager.getInstance().getContext()
                        , JFUICommonLibManager.getInstance().getContext().getResources().getString(R.string.upload_img_oom_error_msg)
                        , Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Receives the front upload result. Left, right and hand below follow the same pattern for
     * their own fields and angle.
     */
    private IDataResponseListener<UserPictureModel> mFrontImageUploadListener = new IDataResponseListener<UserPictureModel>() {

        @Override
        public void onSuccess(UserPictureModel successData, IDataResponseListener.DataResponseMode dataResponseMode) {
            // The model is stored before the status changes, so once the status reads Success,
            // isAnyProfileCreated already sees the model.
            mFrontModel = successData;
            hasIssuesInDetectingFeatureConfidence(successData);
            mFrontImageStatus = UploadOperationStatus.UploadOperationStatusSuccess;
            // Observable only delivers notifyObservers after setChanged, so removing this call
            // would silence every observer.
            setChanged();
            // On success observers receive the UserPictureModel itself; on error they receive a
            // ProfilePictureUploadError. Observers tell the two apart by type.
            notifyObservers(successData);
        }

        @Override
        public void onError(ApiException exception) {
            mFrontImageStatus = UploadOperationStatus.UploadOperationStatusError;
            setChanged();
            // The error object carries the angle, because the exception alone does not say which
            // upload failed.
            notifyObservers(new ProfilePictureUploadError(exception, PictureAngle.Front));
        }
    };

    private IDataResponseListener<UserPictureModel> mLeftImageUploadListener = new IDataResponseListener<UserPictureModel>() {

        @Override
        public void onSuccess(UserPictureModel successData, IDataResponseListener.DataResponseMode dataResponseMode) {
            mLeftModel = successData;
            hasIssuesInDetectingFeatureConfidence(successData);
            mLeftImageStatus = UploadOperationStatus.UploadOperationStatusSuccess;
            setChanged();
            notifyObservers(successData);
        }

        @Override
        public void onError(ApiException exception) {
            mLeftImageStatus = UploadOperationStatus.UploadOperationStatusError;
            setChanged();
            notifyObservers(new ProfilePictureUploadError(exception, PictureAngle.Left));
        }
    };

    private IDataResponseListener<UserPictureModel> mRightImageUploadListener = new IDataResponseListener<UserPictureModel>() {

        @Override
        public void onSuccess(UserPictureModel successData, IDataResponseListener.DataResponseMode dataResponseMode) {
            mRightModel = successData;
            hasIssuesInDetectingFeatureConfidence(successData);
            mRightImageStatus = UploadOperationStatus.UploadOperationStatusSuccess;
            setChanged();
            notifyObservers(successData);
        }

        @Override
        public void onError(ApiException exception) {
            mRightImageStatus = UploadOperationStatus.UploadOperationStatusError;
            setChanged();
            notifyObservers(new ProfilePictureUploadError(exception, PictureAngle.Right));
        }
    };

    private IDataResponseListener<UserPictureModel> mHandImageUploadListener = new IDataResponseListener<UserPictureModel>() {

        @Override
        public void onSuccess(UserPictureModel successData, IDataResponseListener.DataResponseMode dataResponseMode) {
            mHandModel = successData;
            hasIssuesInDetectingFeatureConfidence(successData);
            mHandImageStatus = UploadOperationStatus.UploadOperationStatusSuccess;
            setChanged();
            notifyObservers(successData);
        }

        @Override
        public void onError(ApiException exception) {
            mHandImageStatus = UploadOperationStatus.UploadOperationStatusError;
            setChanged();
            notifyObservers(new ProfilePictureUploadError(exception, PictureAngle.Hand));
        }
    };

    /**
     * The status getters return the live field values, which the listeners change as responses
     * arrive.
     */
    public UploadOperationStatus getLeftImageStatus() {
        return mLeftImageStatus;
    }

    public UploadOperationStatus getRightImageStatus() {
        return mRightImageStatus;
    }

    public UploadOperationStatus getFrontImageStatus() {
        return mFrontImageStatus;
    }

    public UploadOperationStatus getHandImageStatus(){return mHandImageStatus;}

    /**
     * True while the front, right or left status is Initiated. The hand status is not part of this
     * check.
     */
    public boolean isUploadInProgress() {
        return mFrontImageStatus == UploadOperationStatus.UploadOperationStatusInitiated || mRightImageStatus == UploadOperationStatus.UploadOperationStatusInitiated || mLeftImageStatus == UploadOperationStatus.UploadOperationStatusInitiated;
    }

    /**
     * cancel(true) also interrupts a task that is already running. Each field is nulled so that a
     * repeated call does nothing.
     */
    public void cancelRequests() {
        if (mFrontUploadTask != null) {
            mFrontUploadTask.cancel(true);
            mFrontUploadTask = null;
        }

        if (mRightUploadTask != null) {
            mRightUploadTask.cancel(true);
            mRightUploadTask = null;
        }

        if (mLeftUploadTask != null) {
            mLeftUploadTask.cancel(true);
            mLeftUploadTask = null;
        }

        if (mHandUploadTask != null) {
            mHandUploadTask.cancel(true);
            mHandUploadTask = null;
        }
        // Statuses go back to None here, so no angle stays blocked as Initiated after its task was
        // cancelled.
        clearCache();
    }

    @Override
    public boolean cancelCurrentRequest() {
        return false;
    }

    /**
     * True once any angle has stored a successful model since the last clearCache.
     */
    public boolean isAnyProfileCreated() {
        return mFrontModel != null || mLeftModel != null || mRightModel != null || mHandModel !=null;
    }

    @Override
    public boolean saveProfilePicture(UserPictureGroup profilePictureSource, PictureResolution saveResolution, IProfilePictureCreatorCallbackListener creatorCallback) {
        return false;
    }

    /**
     * Shows at most one toast per response: the first message with FAILED confidence triggers the
     * toast and stops the loop. A null or empty list, or null entries, shows nothing.
     */
    private void hasIssuesInDetectingFeatureConfidence(UserPictureModel data) {
        if (data.getFeatureDetectionInfoMessages() != null && data.getFeatureDetectionInfoMessages().size() > 0) {
            for (FeatureDetectionInfoMessage featureDetectionInfoMessage : data.getFeatureDetectionInfoMessages()) {
                if (featureDetectionInfoMessage != null && featureDetectionInfoMessage.getFeatureDetectionConfidence() == FeatureDetectionConfidence.FAILED) {
                    Toast.makeText(JFUICommonLibManager.getInstance().getContext()
                            , JFUICommonLibManager.getInstance().getContext().getResources().getString(R.string.feature_detection_error_msg)
                            , Toast.LENGTH_SHORT).show();
                    break;
                }
            }
        }
    }

    /**
     * Resets models and statuses but leaves the task fields alone; cancelRequests clears those
     * first and then calls this.
     */
    public void clearCache() {
        mFrontModel = null;
        mRightModel = null;
        mLeftModel = null;
        mHandModel = null;
        mHandImageStatus = UploadOperationStatus.UploadOperationStatusNone;
        mLeftImageStatus = UploadOperationStatus.UploadOperationStatusNone;
        mRightImageStatus = UploadOperationStatus.UploadOperationStatusNone;
        mFrontImageStatus = UploadOperationStatus.UploadOperationStatusNone;
    }

    /**
     * Pairs the exception with the angle whose upload failed; it is passed to observers as the
     * notifyObservers argument.
     */
    public class ProfilePictureUploadError {
        private ApiException mExeption;
        private PictureAngle mPictureAngle;

        public ProfilePictureUploadError(ApiException exception, PictureAngle angle) {

            this.mExeption = exception;
            this.mPictureAngle = angle;
        }

        public ApiException getmExeption() {
            return mExeption;
        }

        public PictureAngle getmPictureAngle() {
            return mPictureAngle;
        }
    }

    /**
     * Only uploadPicture sets Initiated; the listeners set Success or Error, and clearCache sets
     * None.
     */
    public enum UploadOperationStatus {
        UploadOperationStatusNone,
        UploadOperationStatusInitiated,
        UploadOperationStatusSuccess,
        UploadOperationStatusError
    }
}
