package com.calravik.jewelfie.jfuicommon;

/**
 * State of the offline catalogue download. Saved by ordinal, so keep the order.
 */
public enum OfflineDownloadManagerStatus {
    NONE, IN_PROGRESS, SUCCESS, FAILURE
}
