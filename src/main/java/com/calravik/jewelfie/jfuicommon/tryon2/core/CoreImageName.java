package com.calravik.jewelfie.jfuicommon.tryon2.core;

/**
 * Names of the core images
 */
public enum CoreImageName {
    /**
     * One constant per core image: front, left, right and hand.
     */
    FRONT_JEWELFIE_IMAGE, LEFT_JEWELFIE_IMAGE, RIGHT_JEWELFIE_IMAGE,HAND_JEWELFIE_IMAGE
}
