/*
 * Callbacks for a scroll delta and for showing or hiding user space.
 */
package com.calravik.jewelfie.jfuicommon.listeners;

public interface IScrollEventCallbackListener {
    void onScrolled(int dy);
    void showUserSpace();
    void hideUserSpace();
}
