package com.calravik.jewelfie.jfuicommon.utils;

import com.calravik.jewelfie.jfuicommon.listeners.IScrollEventCallbackListener;

/**
 * Contract of the tabs shown under the collapsing user profile header.
 */
public interface Scrollable {

    /**
     * Called when the tab is about to be shown.
     */
    void fragmentViewWillAppear();

    /**
     * Called when the tab is about to be hidden.
     */
    void fragmentViewWillDisAppear();

    /**
     * Brings the tab back to its initial scroll state.
     */
    void resetState();

    void setScrollEventCallbackListener(IScrollEventCallbackListener listener);
}
