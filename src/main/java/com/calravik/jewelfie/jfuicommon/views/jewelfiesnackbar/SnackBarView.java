/*
 * Hosts the snack layout as a full-width child of a parent view and shows queued SnackMessages one
 * at a time. showSnack adds a message to SnackManager's list, but displays it only when no message
 * is current, meaning mSnackMessage is null. A message leaves the screen through the out
 * animation, started either by a tap or by HideRunnable after its duration. When that animation
 * ends it notifies the listener and calls hide(). hide() drops the current message and shows the
 * head of the list next, or removes this view from its parent when the list is empty.
 */
package com.calravik.jewelfie.jfuicommon.views.jewelfiesnackbar;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calravik.jewelfie.jfuicommon.R;

import java.util.ArrayList;

public class SnackBarView extends FrameLayout {

    private LinearLayout snackView;
    private TextView mSnackMessageTextView;
    private ImageView mActionImageView;
    private HideRunnable mHideRunnable;
    private AnimationSet mInAnimationSet, mOutAnimationSet;
    private SnackManager snackManager = new SnackManager();
    private SnackMessage mSnackMessage;

    public SnackBarView(Context context) {
        super(context);
        init(context);
    }

    public SnackBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SnackBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    /**
     * Tags and attaches itself so JewelFieSnackBar finds this instance later instead of adding a
     * second one; the height wraps the inflated layout.
     */
    public SnackBarView(ViewGroup parent) {
        this(parent.getContext());
        setTag(JewelFieSnackBar.SNACK_BAR_CONTAINER_VIEW);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        parent.addView(this, params);
    }

    private void init(Context context) {
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.snack_view, this);
        snackView = (LinearLayout) findViewById(R.id.snackBar);
        mSnackMessageTextView = (TextView) findViewById(R.id.snackMessage);
        mActionImageView = (ImageView) findViewById(R.id.actionImageView);

        mInAnimationSet = new AnimationSet(false);
        // Slides from one of its own heights above its resting place (Y from -1.0 of self) down to
        // 0; X does not change. The set runs for 300 ms.
        Animation slideInAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_SELF, -1.0f,
                Animation.RELATIVE_TO_SELF, 0f);
        mInAnimationSet.setDuration(300);
        mInAnimationSet.addAnimation(slideInAnimation);

        mOutAnimationSet = new AnimationSet(false);
        // The reverse of the slide-in: moves from 0 up to one of its own heights above, also over
        // 300 ms.
        TranslateAnimation outAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
                0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -1f);
        // Fill-after keeps each animation's final transform applied after it ends, instead of
        // snapping the view back to its resting position.
        mInAnimationSet.setFillAfter(true);
        mOutAnimationSet.setFillAfter(true);
        mOutAnimationSet.addAnimation(outAnimation);
        mOutAnimationSet.setDuration(300);
        mOutAnimationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {

            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                // Reads the listener from the current message before hide() clears mSnackMessage.
                // The null check covers a message that hide() or clearSnacks already cleared while
                // the animation was running.
                JewelFieSnackBar.SnackBarViewListener snackBarInterface = mSnackMessage != null ? mSnackMessage.getSnackBarInterface() : null;
                if (snackBarInterface != null) {
                    snackBarInterface.snackBarViewWillHide();
                }
                hide();
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {

            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops any running animation once the view leaves the window, for example after hide()
        // has removed it from its parent.
        mInAnimationSet.cancel();
        mOutAnimationSet.cancel();
    }

    public void showSnack(final SnackMessage snackMessage) {
        // The message is always queued first; if another message is showing, showSnackBar does
        // nothing, and this one waits until hide() brings it up from the list.
        snackManager.addSnack(snackMessage);
        showSnackBar(snackMessage);
    }

    private void showSnackBar(final SnackMessage snackMessage) {
        // Acts only when no snack is current, so a second call never replaces a visible message.
        if (mSnackMessage == null) {
            mSnackMessage = snackMessage;
            // A new click listener is installed for each displayed message. It takes the
            // hide-on-touch flag from the captured snackMessage but reads the listener from
            // mSnackMessage. A tap always starts the out animation, and that animation's end calls
            // hide().
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    JewelFieSnackBar.SnackBarViewListener snackBarInterface = mSnackMessage.getSnackBarInterface();
                    if (snackBarInterface != null) {
                        if(snackMessage.shouldHideOnTouch()) {
                            snackBarInterface.snackBarViewWillHide();
                        }
                        snackBarInterface.didTapSnackBarView();
                    }
                    startAnimation(mOutAnimationSet);
                }
            });
            setupViewForSnack(snackMessage);
            setVisibility(VISIBLE);

            // postDelayed takes milliseconds, so withDuration(2000) starts the 300 ms slide-out 2
            // s after the snack is shown.
            if (snackMessage.getSnackVisibiltyStatus() == JewelFieSnackBar.SnackVisibiltyStatus.HIDE_AFTER_INTERVAL) {
                //slide away the snack after the given duration
                mHideRunnable = new HideRunnable();

                postDelayed(mHideRunnable, snackMessage.getDuration());
            }
            startAnimation(mInAnimationSet);
        }
    }

    public void hide() {
        // Does nothing when no snack is showing, so overlapping calls from a tap, the timer and
        // clearSnacks do not skip queued messages.
        if (mSnackMessage != null) {
            snackManager.removeSnack(mSnackMessage);
            // Clearing mSnackMessage here is what lets showSnackBar accept the next message below.
            mSnackMessage = null;
            setVisibility(GONE);
            // The posted runnable stays in the handler queue, so kill() makes it do nothing if it
            // fires after this snack is gone.
            if (mHideRunnable != null) {
                mHideRunnable.kill();
            }
            // getNextSnack returns the head without removing it; that message is removed when its
            // own hide() runs. For example, with the queue [A, B] and A showing, hide() removes A
            // and shows B, which leaves [B].
            SnackMessage snackMessage = snackManager.getNextSnack();
            if (snackMessage != null) {
                showSnackBar(snackMessage);
            } else {
                // With the queue empty the view detaches itself, so the next JewelFieSnackBar
                // finds no tagged view and builds a fresh one.
                ViewGroup parent = (ViewGroup) getParent();
                if (parent != null) {
                    parent.removeView(this);
                }
            }
        }
    }

    /**
     * Posted by showSnackBar for a timed snack. run() starts the slide-out only if kill() has not
     * been called and the view is still visible.
     */
    class HideRunnable implements Runnable {

        private boolean isStopped = false;

        @Override
        public void run() {
            if (!isStopped) {
                if (getVisibility() == VISIBLE) {
                    startAnimation(mOutAnimationSet);
                }
            }
        }

        public void kill() {
            isStopped = true;
        }

        public void reset() {
            isStopped = false;

        }
    }

    /**
     * The queue is emptied before hide() runs, so no queued snack is shown after the clear.
     */
    public void clearSnacks() {
        snackManager.clearAllSnacks();
        hide();
    }

    /**
     * One view is reused for every message, so empty text and colour or icon ids of 0 leave the
     * view's current value. After an earlier snack, that value is whatever the earlier snack set.
     */
    public void setupViewForSnack(SnackMessage snackMessage) {
        String snackText = snackMessage.getSnackMessage();
        if (!TextUtils.isEmpty(snackText)) {
            mSnackMessageTextView.setText(snackText);
        }
        int textColor = snackMessage.getSnackMessageTextColorId();
        if (textColor != 0) {
            mSnackMessageTextView.setTextColor(getResources().getColor(textColor));
        }
        int backgroundColor = snackMessage.getBackgroundColorId();
        if (backgroundColor != 0) {
            snackView.setBackgroundColor(getResources().getColor(backgroundColor));
        }
        int actionIconId = snackMessage.getSnackIcon();
        if (actionIconId != 0) {
            mActionImageView.setImageDrawable(getResources().getDrawable(actionIconId));
        }
    }

    /**
     * Ordered list of pending messages; its head is the message on screen or the next to show.
     * Membership checks use equals, which SnackMessage does not override. So one instance is never
     * queued twice, while separate messages with identical contents are all queued.
     */
    private class SnackManager {
        private ArrayList<SnackMessage> snackMessageArrayList;

        public SnackManager() {
            if (snackMessageArrayList == null) {
                snackMessageArrayList = new ArrayList<SnackMessage>();

            }
        }

        public void removeSnack(SnackMessage snackMessage) {
            if (snackMessageArrayList.contains(snackMessage)) {
                snackMessageArrayList.remove(snackMessage);
            }
        }

        public void addSnack(SnackMessage snackMessage) {
            if (!snackMessageArrayList.contains(snackMessage)) {
                snackMessageArrayList.add(snackMessage);
            }
        }

        public SnackMessage getNextSnack() {
            // Returning null on an empty list is what hide() takes as the signal to detach the
            // view.
            if (!snackMessageArrayList.isEmpty()) {
                return snackMessageArrayList.get(0);
            }
            return null;
        }

        public boolean isSnacksListEmpty() {
            return snackMessageArrayList.size() == 0;
        }

        public void clearAllSnacks() {
            snackMessageArrayList.clear();
        }
    }
}
