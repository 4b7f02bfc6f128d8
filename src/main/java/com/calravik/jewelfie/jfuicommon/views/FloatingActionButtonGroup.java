/*
 * Expandable speed-dial menu: one child marked as main action opens and closes the group, and the
 * other children are menu buttons that slide out from the main button's center. After inflation
 * the children are counted and registered for clicks. The first layout then measures how far each
 * menu child sits from the main button and moves it there, so the group starts collapsed.
 * Main-button clicks expand or collapse the group with parallel animators and notify the listener.
 * Clicks on enabled menu items report the child's index and collapse the group.
 */
package com.calravik.jewelfie.jfuicommon.views;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.calravik.jewelfie.jfuicommon.R;

import java.util.ArrayList;
import java.util.Collection;

public class FloatingActionButtonGroup extends RelativeLayout implements View.OnClickListener {

    private int mButtonsCount;
    /**
     * Read from the should_rotate_main_action_button attribute, default true; it only gates the
     * 135-degree rotation on expand, while collapse always animates the rotation back to 0.
     */
    private boolean shouldRotateMainAction;
    /**
     * Per-child vertical translation that places a menu child's center on the main button's
     * center; indexes match child indexes and are filled during the first layout.
     */
    private float[] offsets;
    private FloatingActionButton mMainActionButton;

    private boolean isExpanded = false;

    public interface IMenuItemClickListener {

        /**
         * The index comes from indexOfChild, so it counts every child of the group, the main
         * button included if it precedes the item.
         */
        void onMenuItemCLick(View view, int index);

        void onMainActionClicked(View view);

    }

    private IMenuItemClickListener mOnMenuItemClickListener = null;

    /**
     * Instances built in code keep shouldRotateMainAction false, because the attribute is read
     * only by the two-argument constructor.
     */
    public FloatingActionButtonGroup(Context context) {
        super(context);
    }

    public FloatingActionButtonGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = getContext().getTheme().obtainStyledAttributes(
                attrs, R.styleable.FloatingActionButtonGroup, 0, 0);

        try {
            shouldRotateMainAction = a.getBoolean(R.styleable.FloatingActionButtonGroup_should_rotate_main_action_button, true);

        } catch (Exception e) {
        } finally {
            a.recycle();
        }
    }

    @Override protected void onFinishInflate() {
        super.onFinishInflate();

        // Children are counted once here, so children added after inflation get no offset slot and
        // no click wiring.
        mButtonsCount = getChildCount();
        offsets = new float[mButtonsCount];

        init();

        if (mMainActionButton != null) {
            mMainActionButton.setOnClickListener(this);
        }
    }

    public void setOnMenuItemClickListener(IMenuItemClickListener listener) {
        mOnMenuItemClickListener = listener;
    }

    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // An offsets[0] of 0 serves as "not yet measured", so offsets are taken on the first
        // layout that has real positions and later layouts keep the translation.
        if (offsets != null && offsets[0] == 0.0f) {
            for (int i = 0; i < mButtonsCount - 1; i++) {
                // Example with integer-halved heights: main button at y=400, height 56 gives
                // center 428; a child at y=100, height 40 gives center 120, so its offset is 308
                // and it is drawn 308 px lower, over the main button.
                float itemActualTop = mMainActionButton.getY() + mMainActionButton.getHeight() / 2;
                float centerY = getChildAt(i).getY() + getChildAt(i).getHeight() / 2;
                offsets[i] = itemActualTop - centerY;
                getChildAt(i).setTranslationY(offsets[i]);  //moving on the position (0, top)
            }
        }
    }

    /**
     * Walks the children in order and registers this group as click listener on each until it
     * meets the first main-action button, which is stored. Children that are not
     * FloatingActionButtons fail the cast and are skipped without a listener.
     */
    private void init() {
        for (int i = 0; i < mButtonsCount; i++) {
            try {
                FloatingActionButton fab = ((FloatingActionButton) getChildAt(i));

                // children after the main action button are not wired up
                if (mMainActionButton == null && fab.isMainAction()) {
                    mMainActionButton = fab;
                    return;
                }
                fab.setOnClickListener(this);
            } catch (Exception e) {
                //ignore
            }
        }
    }

    @Override public void onClick(View view) {

        // Only buttons registered in init or onFinishInflate reach this, so the cast holds for
        // them.
        if (((FloatingActionButton) view).isMainAction()) {

            if (!isExpanded) {
                expandViewGroup();
            } else {
                collapseViewGroup();
            }

            if (mOnMenuItemClickListener != null) {
                mOnMenuItemClickListener.onMainActionClicked(view);
            }

        } else {

            // A disabled menu item neither notifies the listener nor collapses the group.
            if (mOnMenuItemClickListener != null && view.isEnabled()) {
                mOnMenuItemClickListener.onMenuItemCLick(view, indexOfChild(view));
                collapseViewGroup();
            }

        }
    }

    private Animator createRotationAnimator(View target, float degree) {
        // Animates from the current rotation to the given angle over 100 ms, so repeated calls
        // with the same target leave the button still.
        return ObjectAnimator.ofFloat(target, View.ROTATION, degree).setDuration(100);
    }

    /**
     * Runs from 0 to the stored offset, sliding a child from its laid-out spot back onto the main
     * button; the expand animator below runs the same path in reverse. Both use the platform short
     * animation time.
     */
    private Animator createCollapseAnimator(View view, float offset) {
        return ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, 0, offset)
                .setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
    }

    private Animator createExpandAnimator(View view, float offset) {
        return ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, offset, 0)
                .setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
    }

    private void collapseViewGroup() {

        AnimatorSet set = new AnimatorSet();

        Collection<Animator> animators = new ArrayList<>();
        // Same bound as onLayout: every child except the last is treated as a menu item.
        for (int i = 0; i < mButtonsCount - 1; i++) {
            animators.add(createCollapseAnimator(getChildAt(i), offsets[i]));
        }

        //rotate main button
        animators.add(createRotationAnimator(mMainActionButton, 0));

        set.playTogether(animators);
        set.start();

        // The flag flips as the animation starts, not when it ends.
        isExpanded = false;

    }

    private void expandViewGroup() {

        AnimatorSet set = new AnimatorSet();

        Collection<Animator> animators = new ArrayList<>();

        for (int i = 0; i < mButtonsCount - 1; i++) {
            animators.add(createExpandAnimator(getChildAt(i), offsets[i]));
        }

        if (shouldRotateMainAction) {
            animators.add(createRotationAnimator(mMainActionButton, 135));
        }

        set.playTogether(animators);
        set.start();

        isExpanded = true;
    }

    public boolean isExpanded() {
        return isExpanded;
    }

    /**
     * Does nothing when already collapsed, so items and the main button are not re-animated.
     */
    public void collapseMenus() {
        if (isExpanded) collapseViewGroup();
    }
}
