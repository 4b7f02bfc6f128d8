/*
 * Three status values; Gson maps JSON strings to them by exact constant name.
 */
package com.calravik.jewelfie.jfnetworklib.model;

public enum InfoMessage {
    OK,
    APPROX_SCALE_FACTOR,
    DETECTION_FAILED,
    ;
}
