/*
 * Records one detected feature in a user picture: its Feature type, a marker position given as
 * left and top offsets, and a detection confidence, all filled by Gson. Equality and hashing use
 * only the type, so two entries for the same feature are equal whatever their positions or
 * confidence.
 */
package com.calravik.jewelfie.jfnetworklib.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserPictureFeatureModel implements Serializable {

    @SerializedName("Type")
    public Feature type;
    
    /**
     * The fields are public, so callers can read and write them directly as well as through the
     * accessors.
     */
    @SerializedName("MarkerLeftOffset")
    public double MarkerLeftOffset;

    @SerializedName("MarkerTopOffset")
    public double markerTopOffset;

    @SerializedName("DetectionConfidence")
    public FeatureDetectionConfidence detectionConfidence;

    public Feature getType() {
        return type;
    }

    public void setType(Feature type) {
        this.type = type;
    }

    public double getMarkerTopOffset() {
        return markerTopOffset;
    }

    public void setMarkerTopOffset(double markerTopOffset) {
        this.markerTopOffset = markerTopOffset;
    }

    public double getMarkerLeftOffset() {
        return MarkerLeftOffset;
    }

    public void setMarkerLeftOffset(double markerLeftOffset) {
        MarkerLeftOffset = markerLeftOffset;
    }

    public FeatureDetectionConfidence getDetectionConfidence() {
        return detectionConfidence;
    }

    public void setDetectionConfidence(FeatureDetectionConfidence detectionConfidence) {
        this.detectionConfidence = detectionConfidence;
    }

    @Override
    public boolean equals(Object o) {
        if(o == null) {
            return false;
        } else if(this == o) {
            return true;
        } else if(o instanceof UserPictureFeatureModel) {
            // Compares the types by reference with ==, so two entries whose types are both null
            // are equal.
            return (((UserPictureFeatureModel) o).getType() == this.getType());
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Agrees with equals: a null type hashes to 0.
        return type == null ? 0 : type.hashCode();
    }
}
