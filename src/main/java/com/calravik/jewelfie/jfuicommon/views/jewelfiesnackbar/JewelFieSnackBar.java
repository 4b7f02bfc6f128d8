/*
 * Gives callers a fluent way to put short messages into a shared SnackBarView. Builder gathers
 * text, colours, icon, timing and a listener, and show() packs them into a SnackMessage. That
 * message passes through JewelFieSnackBar to the container view, which queues it and displays one
 * message at a time. Both constructors first look for a SnackBarView already tagged inside the
 * given parent. So every snack bar built on the same parent shares one view and one queue, and a
 * new view is created and attached only when none is found.
 */
package com.calravik.jewelfie.jfuicommon.views.jewelfiesnackbar;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;

public class JewelFieSnackBar {

    /**
     * Tag that SnackBarView(ViewGroup) puts on the container view; the constructors below search
     * for it with findViewWithTag so they can reuse an existing container.
     */
    public static String SNACK_BAR_CONTAINER_VIEW = "SnackBarView";

    private SnackBarView mSnackBarContainerView;

    public JewelFieSnackBar(Activity context) {
        // Looks inside the activity's content root, so a new container becomes a child of
        // android.R.id.content. If a second Builder is made on the same activity while a snack is
        // showing, it finds that view by its tag and its message is queued behind the current one.
        ViewGroup container = (ViewGroup) context.findViewById(android.R.id.content);
        mSnackBarContainerView = (SnackBarView) container.findViewWithTag(SNACK_BAR_CONTAINER_VIEW);
        if (mSnackBarContainerView == null) {
            mSnackBarContainerView = new SnackBarView(container);
        }
    }

    /**
     * Does the same lookup as the activity constructor, but under the given container, which must
     * be a ViewGroup for the cast when a new SnackBarView is attached.
     */
    public JewelFieSnackBar(Context context, View container) {
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mSnackBarContainerView = (SnackBarView) container.findViewWithTag(SNACK_BAR_CONTAINER_VIEW);
        if (mSnackBarContainerView == null) {
            mSnackBarContainerView = new SnackBarView((ViewGroup) container);
        }
    }

    private void showMessage(SnackMessage snackMessage) {
        showSnack(snackMessage);
    }

    private void showSnack(SnackMessage snackMessage) {
        mSnackBarContainerView.showSnack(snackMessage);
    }

    private void clear() {
        mSnackBarContainerView.clearSnacks();
    }

    public void clearAllSnacks() {
        clear();
    }

    public void hide() {
        // Dismisses the current snack at once, without the out animation; SnackBarView.hide() then
        // shows the next queued snack, if there is one.
        mSnackBarContainerView.hide();
    }

    public interface SnackBarViewListener {
        /**
         * when snack bar view will show
         */
        void snackBarViewWillShow();

        /**
         * when snack bar view will hide
         */
        void snackBarViewWillHide();

        /**
         * Called on every tap of the snack; when the message hides on touch, snackBarViewWillHide
         * is called just before it.
         */
        void didTapSnackBarView();
    }

    public static class Builder {
        private String mSnackMessage;
        private boolean mShouldHideOnTouch;
        private int mSnackIconId = 0;
        private static int DEFAULT_SNACK_TIME_DURATION = 300;
        private int mSnackDurationVisibilityDuration = DEFAULT_SNACK_TIME_DURATION;
        private int mTextColor;
        /**
         * Without withDuration the snack stays until it is tapped or hidden, and
         * mSnackDurationVisibilityDuration is never read.
         */
        private SnackVisibiltyStatus mSnackVisibilityStatus = SnackVisibiltyStatus.SHOW_ALWAYS;
        private int mBackgroundColor;
        private JewelFieSnackBar mSnackBar;
        private WeakReference<SnackBarViewListener> mSnackBarInterface;

        public Builder(Activity activity) {
            mSnackBar = new JewelFieSnackBar(activity);
        }

        public Builder(Context context, View parent) {
            mSnackBar = new JewelFieSnackBar(context, parent);
        }

        public Builder withSnackMessage(String snackMessage) {
            this.mSnackMessage = snackMessage;
            return this;
        }

        public Builder shouldHideOnTouch(boolean shouldHide) {
            this.mShouldHideOnTouch = shouldHide;
            return this;
        }

        public Builder withSnackIconId(int iconId) {
            this.mSnackIconId = iconId;
            return this;
        }

        public Builder withDuration(int duration) {
            // Setting a duration also switches the snack to timed hiding; the value is in
            // milliseconds, because it is passed straight to postDelayed.
            this.mSnackVisibilityStatus = SnackVisibiltyStatus.HIDE_AFTER_INTERVAL;
            this.mSnackDurationVisibilityDuration = duration;
            return this;
        }

        public Builder withTextColorId(int colorId) {
            // Colour and icon ids left at 0 tell SnackBarView.setupViewForSnack to leave the
            // view's current value in place.
            this.mTextColor = colorId;
            return this;
        }

        public Builder withBackgroundColorId(int colorId) {
            this.mBackgroundColor = colorId;
            return this;
        }

        public Builder withSnackBarInterface(WeakReference<SnackBarViewListener> snackBarInterface) {
            // The listener is held only weakly, so callbacks stop once its referent has been
            // garbage collected.
            this.mSnackBarInterface = snackBarInterface;
            return this;
        }

        /**
         * Returns the shared snack bar so the caller can later hide it or clear its queue.
         */
        public JewelFieSnackBar show() {
            SnackMessage snackMessage = new SnackMessage(mSnackMessage, mSnackIconId, mSnackDurationVisibilityDuration, mTextColor, mShouldHideOnTouch, mBackgroundColor, mSnackVisibilityStatus, mSnackBarInterface);
            this.mSnackBar.showMessage(snackMessage);
            return mSnackBar;
        }
    }

    public enum SnackVisibiltyStatus {
        SHOW_ALWAYS, HIDE_AFTER_INTERVAL
    }
}
