/*
 * Builds a look on the device instead of over the network. saveProfilePicture starts one
 * background task per creator. The task records a URL for each captured angle, shrinks the front,
 * left and right bitmaps and runs the feature detector on them, then parses its JSON output into
 * picture models. It scales the detected marker offsets up to the requested resolution, adds a
 * fixed hand model when there is a hand bitmap, and fills in picture URLs. The listener gets the
 * result on the main thread, and the single task field decides whether a new save is accepted.
 */
package com.calravik.jewelfie.jfuicommon.Capture.core;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.calravik.jewelfie.jfnetworklib.model.Feature;
import com.calravik.jewelfie.jfnetworklib.model.FeatureDetectionConfidence;
import com.calravik.jewelfie.jfnetworklib.model.PictureAngle;
import com.calravik.jewelfie.jfnetworklib.model.PictureResolution;
import com.calravik.jewelfie.jfnetworklib.model.UserPictureFeatureModel;
import com.calravik.jewelfie.jfnetworklib.model.UserPictureModel;
import com.calravik.jewelfie.jfuicommon.Model.OfflineUserPictureGroup;
import com.calravik.jewelfie.jfuicommon.utils.ImageUtil;
import com.calravik.tryoncore.JewelfieFeatureDetector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class OfflineLookCreator implements IProfilePictureCreator<OfflineUserPictureGroup> {

    /**
     * Kept after the task finishes; only cancelCurrentRequest sets it back to null.
     */
    protected OfflineLooksHandler mOfflineCreatorTask;

    @Override
    public boolean saveProfilePicture(OfflineUserPictureGroup offfineUserPictureGroup, PictureResolution targetedPictureResolution, IProfilePictureCreatorCallbackListener callbackListener) {

        // One task per creator: while a task is stored, even one that has already finished,
        // further requests return false and start no work.
        if (mOfflineCreatorTask == null) {
            mOfflineCreatorTask = new OfflineLooksHandler(targetedPictureResolution, callbackListener);
            // Uses the shared thread pool rather than AsyncTask's default serial executor, so this
            // work does not queue behind other serial tasks.
            mOfflineCreatorTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new OfflineUserPictureGroup[]{offfineUserPictureGroup});
            return true;
        }


        return false;
    }

    @Override
    public boolean cancelCurrentRequest() {
        if (mOfflineCreatorTask != null) {
            // Passing true interrupts the worker thread if it is running; a cancelled AsyncTask
            // calls onCancelled instead of onPostExecute, so the listener is not called.
            mOfflineCreatorTask.cancel(true);
        }
        mOfflineCreatorTask = null;
        // Reports true whether or not a task was running.
        return true;
    }


    /**
     * Does the saving, detection and parsing off the main thread; it returns null when the
     * detector output cannot be parsed, and onPostExecute turns that null into a failure callback.
     */
    protected static class OfflineLooksHandler extends AsyncTask<OfflineUserPictureGroup, Void, ArrayList<UserPictureModel>> {

        /**
         * Resolution the detector works at: bitmaps are shrunk to it before detection, and
         * detected offsets are scaled from it up to pictureResolution.
         */
        private PictureResolution supportedPictureRes = PictureResolution.ExtraSmall;

        private PictureResolution pictureResolution;
        private IProfilePictureCreatorCallbackListener mCallbackListener;
        protected OfflineUserPictureGroup offlineUserPictureGroup;

        /**
         * URL per captured angle, later copied onto each picture model; an angle whose bitmap is
         * null gets no entry.
         */
        private HashMap<PictureAngle, String> pictureUrls;

        public OfflineLooksHandler(PictureResolution targetedPictureResolution, IProfilePictureCreatorCallbackListener callbackListener) {
            pictureResolution = targetedPictureResolution;
            mCallbackListener = callbackListener;
            pictureUrls = new HashMap<>();
        }

        @Override
        protected ArrayList<UserPictureModel> doInBackground(OfflineUserPictureGroup... pictureGroups) {
            // Only the first group is processed; saveProfilePicture passes exactly one.
            offlineUserPictureGroup = pictureGroups[0];
            Set<PictureAngle> angles = offlineUserPictureGroup.getBitmaps().keySet();

            long tactStartTime = System.currentTimeMillis();
            Bitmap frontBitmap = null;
            Bitmap leftBitmap = null;
            Bitmap rightBitmap = null;
            Bitmap handBitmap = null;

            for (PictureAngle angle : angles) {

                System.gc();

                Bitmap bitmp = (Bitmap) offlineUserPictureGroup.getBitmaps().get(angle);
                // A null bitmap gets no URL, so its angle stays absent from pictureUrls.
                if (bitmp != null)
                    pictureUrls.put(angle, saveImageToFileSystem(offlineUserPictureGroup, angle));
                if (angle == PictureAngle.Left) {
                    leftBitmap = bitmp;
                }
                if (angle == PictureAngle.Right) {
                    rightBitmap = bitmp;
                }
                if (angle == PictureAngle.Front) {
                    frontBitmap = bitmp;
                }
                if (angle == PictureAngle.Hand) {
                    handBitmap = bitmp;
                }
                System.gc();
                // Elapsed milliseconds divided by 1000 in integer arithmetic, so whole seconds
                // truncated: 2500 ms logs as 2.
                Log.e("Time for Saving : ", ((System.currentTimeMillis() - tactStartTime) / 1000) + "");
            }

            long detectionTime = System.currentTimeMillis();
            // Only front, left and right go to the detector, and a missing one is sent as an empty
            // byte array; the hand bitmap is not detected and gets a fixed model below.
            String results = new JewelfieFeatureDetector().JewelfieFeatureDetector(createByteArrayForImage(frontBitmap),
                    createByteArrayForImage(leftBitmap), createByteArrayForImage(rightBitmap));
            Log.e("Detection Time: ", (System.currentTimeMillis() - detectionTime) / 1000 + "");
            Log.e("Overall time :", ((System.currentTimeMillis() - tactStartTime) / 1000) + "");
            System.gc();
            ArrayList<UserPictureModel> pictureModels;
            try {
                // Any RuntimeException while parsing, such as malformed JSON or a non-numeric
                // value, ends the task with null, which is reported as a failure.
                pictureModels = extractDetectedFeatures(results);
            } catch (RuntimeException e) {
                Log.e("Detection parsing failed", e.toString());
                return null;
            }
            if (handBitmap != null) {
                // Added after extractDetectedFeatures, so its offsets are not rescaled to the
                // target resolution.
                pictureModels.add(getUserHandPictureModel());
            }

            return constructUserPicturesWithThumbnail(pictureModels);
        }

        /**
         * Builds the hand picture with four fixed feature points marked as successfully detected,
         * using the URL saved for the Hand angle as both picture and thumbnail URL.
         */
        private UserPictureModel getUserHandPictureModel() {
            UserPictureModel handPictureModel = new UserPictureModel();
            handPictureModel.setAngle(PictureAngle.Hand);
            handPictureModel.setEnhanceBrightness(false);
            handPictureModel.setPictureUrl(pictureUrls.get(PictureAngle.Hand));
            handPictureModel.setThumbnailUrl(pictureUrls.get(PictureAngle.Hand));

            // Create Features
            ArrayList<UserPictureFeatureModel> features = new ArrayList<>();

            // Create Top Wrist Feature Point
            UserPictureFeatureModel topWristFeature = new UserPictureFeatureModel();
            topWristFeature.setDetectionConfidence(FeatureDetectionConfidence.SUCCESS);
            topWristFeature.setType(Feature.TopWrist);
            topWristFeature.setMarkerLeftOffset(521.99365234375);
            topWristFeature.setMarkerTopOffset(511.8578796386719);
            features.add(topWristFeature);

            // Create Bottom Wrist Feature Point
            UserPictureFeatureModel bottomWristFeature = new UserPictureFeatureModel();
            bottomWristFeature.setDetectionConfidence(FeatureDetectionConfidence.SUCCESS);
            bottomWristFeature.setType(Feature.BottomWrist);
            bottomWristFeature.setMarkerLeftOffset(569.2940673828125);
            bottomWristFeature.setMarkerTopOffset(569.2940673828125);
            features.add(bottomWristFeature);

            // Create Top Finger Feature Point
            UserPictureFeatureModel topFingerFeature = new UserPictureFeatureModel();
            topFingerFeature.setDetectionConfidence(FeatureDetectionConfidence.SUCCESS);
            topFingerFeature.setType(Feature.TopFinger);
            topFingerFeature.setMarkerLeftOffset(658.8269653320312);
            topFingerFeature.setMarkerTopOffset(467.93609619140625);
            features.add(topFingerFeature);

            // Create Bottom Finger Feature Point
            UserPictureFeatureModel bottomFingerFeature = new UserPictureFeatureModel();
            bottomFingerFeature.setDetectionConfidence(FeatureDetectionConfidence.SUCCESS);
            bottomFingerFeature.setType(Feature.BottomFinger);
            bottomFingerFeature.setMarkerLeftOffset(667.2734985351562);
            bottomFingerFeature.setMarkerTopOffset(491.5862731933594);
            features.add(bottomFingerFeature);

            handPictureModel.setFeatures(features);
            handPictureModel.setId("hand");
            return handPictureModel;
        }

        /**
         * Replaces each picture's URL with the one saved for its angle; an angle without a saved
         * bitmap gets null. The Front picture's URL also becomes the group's thumbnail URL.
         */
        private ArrayList<UserPictureModel> constructUserPicturesWithThumbnail(ArrayList<UserPictureModel> pictureModels) {
            ArrayList<UserPictureModel> picturesWithThumbnail = new ArrayList<>();

            for (UserPictureModel picture : pictureModels) {
                if (picture.getAngle() == PictureAngle.Front) {
                    offlineUserPictureGroup.getmUserPicGroup().setThumbnailUrl(pictureUrls.get(picture.getAngle()));
                }
                picture.setPictureUrl(pictureUrls.get(picture.getAngle()));
                picturesWithThumbnail.add(picture);
            }

            return picturesWithThumbnail;
        }

        protected String saveImageToFileSystem(OfflineUserPictureGroup offlineUserPictureGroup, PictureAngle userPictureAngle) {
            return "";
        }

        /**
         * Shrinks the bitmap to the detector resolution without filtering and converts it to raw
         * bytes; a null bitmap yields an empty array instead.
         */
        private byte[] createByteArrayForImage(Bitmap rightBitmap) {
            if (rightBitmap != null) {
                rightBitmap = Bitmap.createScaledBitmap(rightBitmap, supportedPictureRes.getWidthInPx(), supportedPictureRes.getHeightInPx(), false);
                return ImageUtil.generateRawByteArrayFromBitmap(rightBitmap);
            } else {
                return new byte[]{};
            }
        }

        /**
         * Expects the detector output to be a JSON array of pictures. Each one is converted to a
         * picture model whose feature offsets are then scaled in place, and both scale factors are
         * computed once for all pictures.
         */
        private ArrayList<UserPictureModel> extractDetectedFeatures(String res) {
            OfflineUserPicture[] pictures = new Gson().fromJson(res, OfflineUserPicture[].class);
            ArrayList<UserPictureModel> jfPictures = new ArrayList<>();
            int index = 0;
            float widthScaleFactor = getWidthScaleFactor();
            float heightScaleFactor = getHeightScaleFactor();

            for (OfflineUserPicture picture : pictures) {
                jfPictures.add(picture.getUserPictureModel());
                correctFeaturePoints(widthScaleFactor, heightScaleFactor, jfPictures.get(index));
                index++;
            }

            return jfPictures;
        }

        private float getHeightScaleFactor() {
            // Adding 0.0f forces floating-point division; for example, a target four times the
            // detector height gives 4.0, so a top offset of 120 becomes 480.
            return pictureResolution.getHeightInPx() / (supportedPictureRes.getHeightInPx() + 0.0f);
        }

        private float getWidthScaleFactor() {
            // Same ratio for width; it differs from the height ratio when the two resolutions have
            // different aspect ratios.
            return pictureResolution.getWidthInPx() / (supportedPictureRes.getWidthInPx() + 0.0f);
        }

        // Scales feature points detected on the small image back to the targeted resolution
        private void correctFeaturePoints(float widthScaleFactor, float heightScaleFactor, UserPictureModel userPicture) {
            // Mutates the model's own feature objects in place, so each model must be scaled
            // exactly once.
            for (UserPictureFeatureModel feature : userPicture.getFeatures()) {
                feature.setMarkerLeftOffset(feature.getMarkerLeftOffset() * widthScaleFactor);
                feature.setMarkerTopOffset(feature.getMarkerTopOffset() * heightScaleFactor);
            }
        }

        @Override
        protected void onPostExecute(ArrayList<UserPictureModel> userPictureModels) {
            super.onPostExecute(userPictureModels);
            // Runs on the main thread. Without a listener the result is dropped; a non-null list
            // means success and null means parsing failed.
            if (userPictureModels != null && mCallbackListener != null) {
                mCallbackListener.onLookCreatedSuccessfully(offlineUserPictureGroup, userPictureModels);
            } else if (userPictureModels == null && mCallbackListener != null) {
                mCallbackListener.onLookCreationFailed(offlineUserPictureGroup);
            }
        }
    }

}
