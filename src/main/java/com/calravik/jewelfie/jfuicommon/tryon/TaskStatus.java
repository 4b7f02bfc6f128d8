/*
 * Progress states of the asynchronous look requests the handlers track.
 */
package com.calravik.jewelfie.jfuicommon.tryon;

public enum TaskStatus {
    None,
    In_Progress,
    Completed,
    Error;
}
