/*
 * Holds one snack's settings, built by JewelFieSnackBar.Builder.show() and read by SnackBarView
 * when it shows the message. Colour and icon fields hold resource ids, and 0 means unset. The
 * duration, in milliseconds, is used only when the status is HIDE_AFTER_INTERVAL.
 */
package com.calravik.jewelfie.jfuicommon.views.jewelfiesnackbar;

import java.lang.ref.WeakReference;

public class SnackMessage {
    private String mSnackMessage;
    private int mSnackIcon, mDuration;
    private int mBackgroundColorId;
    private final int mSnackMessageTextColorId;
    private final boolean mShouldHideOnTouch;
    private JewelFieSnackBar.SnackVisibiltyStatus mSnackVisibiltyStatus;
    /**
     * A weak reference, so a message waiting in the queue does not keep its listener reachable.
     */
    private WeakReference<JewelFieSnackBar.SnackBarViewListener> mSnackBarInterface;

    public JewelFieSnackBar.SnackVisibiltyStatus getSnackVisibiltyStatus() {
        return mSnackVisibiltyStatus;
    }

    public String getSnackMessage() {
        return mSnackMessage;
    }

    public int getSnackIcon() {
        return mSnackIcon;
    }

    public int getDuration() {
        return mDuration;
    }

    public int getBackgroundColorId() {
        return mBackgroundColorId;
    }

    public boolean shouldHideOnTouch() {
        return mShouldHideOnTouch;
    }

    public int getSnackMessageTextColorId() {
        return mSnackMessageTextColorId;
    }

    /**
     * Returns null both when no listener was given and when the weakly held listener has been
     * collected, so every caller has to check for null.
     */
    public JewelFieSnackBar.SnackBarViewListener getSnackBarInterface() {
        return mSnackBarInterface != null ? mSnackBarInterface.get() : null;
    }

    /**
     * The parameters are in a different order from the fields: the text colour id comes before the
     * hide-on-touch flag and the background colour id.
     */
    public SnackMessage(String snackMessage, int iconResId, int duration, int textColorId, boolean shouldHideOnTouch, int backgroundColorId, JewelFieSnackBar.SnackVisibiltyStatus snackVisibilityStatus, WeakReference<JewelFieSnackBar.SnackBarViewListener> buttonInterface) {
        this.mSnackMessage = snackMessage;
        this.mSnackIcon = iconResId;
        this.mDuration = duration;
        mSnackMessageTextColorId = textColorId;
        mBackgroundColorId = backgroundColorId;
        mShouldHideOnTouch = shouldHideOnTouch;
        mSnackVisibiltyStatus = snackVisibilityStatus;
        mSnackBarInterface = buttonInterface;
    }
}
