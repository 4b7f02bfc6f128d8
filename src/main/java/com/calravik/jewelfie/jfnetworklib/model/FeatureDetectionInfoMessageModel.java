/*
 * Mutable counterpart of the feature-detection message, using the same JSON keys but a separate
 * Feature type. Its setters let callers build or change the pair, and unlike the message it is not
 * Serializable.
 */
package com.calravik.jewelfie.jfnetworklib.model;

import com.google.gson.annotations.SerializedName;

public class FeatureDetectionInfoMessageModel {
    @SerializedName("FeatureType")
    private  Feature featureType;
    @SerializedName("FeatureDetectionConfidence")
    private FeatureDetectionConfidence confidence;

    public Feature getFeatureType() {
        return featureType;
    }

    public void setFeatureType(Feature featureType) {
        this.featureType = featureType;
    }

    public FeatureDetectionConfidence getConfidence() {
        return confidence;
    }

    public void setConfidence(final FeatureDetectionConfidence confidence) {
        this.confidence = confidence;
    }
}
