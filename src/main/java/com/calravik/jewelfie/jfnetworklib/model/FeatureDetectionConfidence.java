/*
 * An enum of four constants with no fields or methods.
 */
package com.calravik.jewelfie.jfnetworklib.model;

public enum FeatureDetectionConfidence {
    SUCCESS,
    APPROXIMATE,
    OCLUDED,
    FAILED
}
