/*
 * Gson target for one picture in the offline detector's JSON output, whose keys are capitalized.
 * Numeric values arrive as strings and are parsed into doubles only when getUserPictureModel
 * converts the picture and its nested feature entries into the shared model types. A missing or
 * non-numeric value therefore fails at conversion time, not during JSON parsing.
 */
package com.calravik.jewelfie.jfuicommon.Capture.core;

import com.google.gson.annotations.SerializedName;
import com.calravik.jewelfie.jfnetworklib.model.Feature;
import com.calravik.jewelfie.jfnetworklib.model.FeatureDetectionConfidence;
import com.calravik.jewelfie.jfnetworklib.model.FeatureDetectionInfoMessage;
import com.calravik.jewelfie.jfnetworklib.model.InfoMessage;
import com.calravik.jewelfie.jfnetworklib.model.PictureAngle;
import com.calravik.jewelfie.jfnetworklib.model.UserPictureFeatureModel;
import com.calravik.jewelfie.jfnetworklib.model.UserPictureModel;

import java.util.ArrayList;

public class OfflineUserPicture {

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public PictureAngle getAngle() {
        return angle;
    }

    public void setAngle(PictureAngle angle) {
        this.angle = angle;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public ArrayList<FeatureDetectionInfoMessage> getFeatureDetectionInfoMessages() {
        return featureDetectionInfoMessages;
    }

    @SerializedName("Id")
    private String id;

    /**
     * Kept as text and parsed in getUserPictureModel.
     */
    @SerializedName("ScaleFactor")
    private String scaleFactor;

    @SerializedName("ThumbnailUrl")
    private String thumbnailUrl;

    @SerializedName("PictureUrl")
    private String pictureUrl;

    @SerializedName("EnhanceBrightness")
    private String enhanceBrightness;

    @SerializedName("Angle")
    private PictureAngle angle;

    /**
     * Passed on to the picture model unchanged.
     */
    @SerializedName("DetectionStatus")
    private ArrayList<InfoMessage> detectioStatus;
    /**
     * Must be present: getUserPictureModel iterates it with no null check, so a missing Features
     * key throws NullPointerException there.
     */
    @SerializedName("Features")
    private ArrayList<OfflineUserPictureFeatureModel> Features;
    @SerializedName("FeatureDetectionConfidence")
    private ArrayList<FeatureDetectionInfoMessage> featureDetectionInfoMessages;

    /**
     * One feature entry as it appears in the JSON, with its offsets kept as strings until
     * getUserFeatureModel converts them.
     */
    class OfflineUserPictureFeatureModel {

        public Feature getType() {
            return type;
        }

        public void setType(Feature type) {
            this.type = type;
        }

        @SerializedName("Type")
        public Feature type;

        @SerializedName("MarkerLeftOffset")
        public String MarkerLeftOffset;

        @SerializedName("MarkerTopOffset")
        public String markerTopOffset;

        @SerializedName("DetectionConfidence")
        public FeatureDetectionConfidence detectionConfidence;

        public FeatureDetectionConfidence getDetectionConfidence() {
            return detectionConfidence;
        }

        public void setDetectionConfidence(FeatureDetectionConfidence detectionConfidence) {
            this.detectionConfidence = detectionConfidence;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            }
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof UserPictureFeatureModel)) {
                return false;
            }

            UserPictureFeatureModel feature = (UserPictureFeatureModel) obj;
            return feature.getType() == getType();
        }

        /**
         * Parses both offsets with Double.parseDouble, so a null offset throws
         * NullPointerException and non-numeric text throws NumberFormatException;
         * OfflineLookCreator catches either one as a parsing failure.
         */
        public UserPictureFeatureModel getUserFeatureModel() {
            UserPictureFeatureModel featureModel = new UserPictureFeatureModel();
            featureModel.MarkerLeftOffset = Double.parseDouble(MarkerLeftOffset);
            featureModel.markerTopOffset = Double.parseDouble(markerTopOffset);
            featureModel.detectionConfidence = detectionConfidence;
            featureModel.type = type;
            return featureModel;
        }
    }

    /**
     * Builds a new model from the parsed fields, converting features one by one in JSON order
     * while passing the status and confidence lists on as they are.
     */
    public UserPictureModel getUserPictureModel() {
        UserPictureModel userPictureModel = new UserPictureModel();
        userPictureModel.setId(id);
        userPictureModel.setPictureUrl(pictureUrl);
        userPictureModel.setAngle(angle);
        // A missing ScaleFactor key leaves the field null, and Double.parseDouble(null) throws
        // NullPointerException.
        userPictureModel.setScaleFactor(Double.parseDouble(scaleFactor));
        userPictureModel.setThumbnailUrl(thumbnailUrl);
        ArrayList<UserPictureFeatureModel> userPictureFeatureModels = new ArrayList<>();
        for (OfflineUserPictureFeatureModel userFeatureModel : Features) {
            userPictureFeatureModels.add(userFeatureModel.getUserFeatureModel());
        }
        userPictureModel.setFeatures(userPictureFeatureModels);
        userPictureModel.setDetectioStatus(detectioStatus);
        userPictureModel.setFeatureDetectionInfoMessages(featureDetectionInfoMessages);

        return userPictureModel;
    }
}
