/*
 * Holds one user picture as exchanged in JSON, with Gson annotations binding each field to its
 * key. The fields are the image and thumbnail URLs, scale factor, angle, id, brightness flag,
 * detected features and detection messages. Plain getters and setters expose most of the fields.
 * Two pictures count as equal when their angles match, and createDeepCopy builds an independent
 * copy through a Gson round trip.
 */
package com.calravik.jewelfie.jfnetworklib.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class UserPictureModel implements Serializable {

    @SerializedName("PictureUrl")
    private String pictureUrl;

    @SerializedName("ThumbnailUrl")
    private String thumbnailUrl;

    @SerializedName("ScaleFactor")
    private double scaleFactor;

    @SerializedName("Angle")
    private PictureAngle angle;

    @SerializedName("Id")
    private String id;

    @SerializedName("FeatureDetectionConfidence")
    private ArrayList<FeatureDetectionInfoMessage> featureDetectionInfoMessages;

    @SerializedName("DetectionStatus")
    private ArrayList<InfoMessage> detectioStatus;

    @SerializedName("EnhanceBrightness")
    boolean enhanceBrightness;

    @SerializedName("Features")
    ArrayList<UserPictureFeatureModel> Features;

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

    public double getScaleFactor() {
        return scaleFactor;
    }

    public void setScaleFactor(double scaleFactor) {
        this.scaleFactor = scaleFactor;
    }

    public boolean isEnhanceBrightness() {
        return enhanceBrightness;
    }

    public void setEnhanceBrightness(boolean enhanceBrightness) {
        this.enhanceBrightness = enhanceBrightness;
    }

    public ArrayList<UserPictureFeatureModel> getFeatures() {
        return Features;
    }

    public void setFeatures(ArrayList<UserPictureFeatureModel> features) {
        Features = features;
    }

    public ArrayList<FeatureDetectionInfoMessage> getFeatureDetectionInfoMessages() {

        return featureDetectionInfoMessages;
    }

    public void setDetectioStatus(ArrayList<InfoMessage> detectioStatus) {
        this.detectioStatus = detectioStatus;
    }

    public void setFeatureDetectionInfoMessages(ArrayList<FeatureDetectionInfoMessage> featureDetectionInfoMessages) {
        this.featureDetectionInfoMessages = featureDetectionInfoMessages;


    }


    /**
     * Equality rests on angle alone, so pictures with different URLs or ids but the same angle
     * compare equal. The receiver's angle must be non-null, because equals is called on it
     * directly.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        UserPictureModel that = (UserPictureModel) o;

        return angle.equals(that.angle);

    }


    /**
     * Serializes this object to a JSON string and parses it back into a new instance, so lists and
     * nested objects are rebuilt rather than shared with the original. Only what Gson writes
     * survives, and the same SerializedName keys are used in both directions.
     */
    public UserPictureModel createDeepCopy() {
        Gson gson = new Gson();
        return gson.fromJson(gson.toJson(this), UserPictureModel.class);
    }

}
