package com.calravik.jewelfie.jfuicommon.tryon.listeners;

/**
 * interface defines listener which is used to track the status of API response for Tag modles list in Cart
 */

public interface ITryCartTagsItemsRespListener {
    /**
     * Called with the id once its API call has finished.
     */
    void onApiCallComplete(String id);
}
