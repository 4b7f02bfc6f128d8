package com.calravik.jewelfie.jfnetworklib;

/**
 * AppWorkingMode - Defines possible mode in which App get connected to network or not.
 */
public enum AppWorkingMode {
    /**
     * Only these two modes exist, so a switch on this enum needs no other case.
     */
    AppWorkingModeOnline,
    AppWorkingModeOffline
}
