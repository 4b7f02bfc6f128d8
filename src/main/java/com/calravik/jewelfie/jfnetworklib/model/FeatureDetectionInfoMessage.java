/*
 * Holds one feature-detection result that Gson reads from JSON: the kind of feature found, taken
 * from the nested FeatureType enum, and its confidence. The class has no setters, so values arrive
 * through deserialization, and an unrecognised FeatureType string becomes null.
 */
package com.calravik.jewelfie.jfnetworklib.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FeatureDetectionInfoMessage implements Serializable {

    @SerializedName("FeatureType")
    private FeatureType featureType;
    public enum FeatureType {
        Neck,
        LeftEar,
        RightEar,
        LeftEye,
        RightEye,
        NoseTip,
        LeftNeck,
        RightNeck,
        Forehead,
        NoseRing,
        ;
    }

    @SerializedName("FeatureDetectionConfidence")
    private FeatureDetectionConfidence featureDetectionConfidence;

    public FeatureType getFeatureType() {
        return featureType;
    }

    public FeatureDetectionConfidence getFeatureDetectionConfidence() {
        return featureDetectionConfidence;
    }
}
