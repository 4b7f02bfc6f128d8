package com.calravik.jewelfie.jfuicommon.listeners;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Keeps a translation factor in 0..max that follows the scroll, then snaps views fully shown or
 * fully hidden once scrolling stops.
 */
public abstract class UserProfileScrollListener extends RecyclerView.OnScrollListener {
    /**
     * Maximum scroll translation for hide show elements in {@link #onScrolled}.
     */
    private int mMaxAllowedScrollTranslation = 0;

    /**
     * The current translated distance.
     */
    private int mScrollingFactor = 0;

    /**
     * The total Distance scrolled till now.
     */
    private int mTotalScrolledDistance;

    /**
     * Whether the elements are currently being shown or hidden.
     */
    private boolean mViewsVisible;

    /**
     * The Constant amount of delta y a scroll should be to treat it
     * as a "fast scroll down" Fast is used to decide the animation of showing.
     */
    private static final int HIDE_THRESHOLD = 15;

    /**
     * The Constant amount of delta y a scroll should have to show
     * the elements again in case I've scrolled more than
     * {@link #mMaxAllowedScrollTranslation} - delta y.
     */
    private static final int SHOW_THRESHOLD = 50;

    /**
     * Custom ScrollListener for delegating hide show of views.
     *
     * @param context                    A valid context.
     * @param toolbarHeightInPixel       Maximum scroll translation for hide show elements in {@link #onScrolled}.
     */
    public UserProfileScrollListener(@NonNull final Context context, final int toolbarHeightInPixel) {
        // The factor ranges from 0 to this value, and views always show while the total scrolled
        // distance is below it.
        mMaxAllowedScrollTranslation = toolbarHeightInPixel;
    }

    /**
     * Hide or show all elements in case a valid scroll motion has occurred.
     * @see RecyclerView.OnScrollListener#onScrollStateChanged(RecyclerView, int)
     */
    @Override
    public void onScrollStateChanged(final @NonNull RecyclerView recyclerView, final int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        // Drag and fling states are ignored; views settle only once the list is idle.
        if (newState != RecyclerView.SCROLL_STATE_IDLE) {
            return;
        }

        // Near the top of the list views always come back, whatever the factor.
        if (mTotalScrolledDistance < mMaxAllowedScrollTranslation) {
            showViews();
        } else if (mViewsVisible) {
            // While visible, hide once moved more than 15 px; with max 56, factor 20 hides and
            // factor 10 springs back.
            if (mScrollingFactor > HIDE_THRESHOLD) {
                hideViews();
            }else {
                showViews();
            }
        } else if ((mMaxAllowedScrollTranslation - mScrollingFactor) > SHOW_THRESHOLD) {
            showViews();
        } else {
            hideViews();
        }
    }

    /**
     * Move all elements corresponding to their position.
     * @see RecyclerView.OnScrollListener#onScrolled(RecyclerView, int, int)
     */
    @Override
    public void onScrolled(final @NonNull RecyclerView recyclerView, final int dx, final int dy) {
        // A single dy can push the factor past either bound, so it is pulled back here before
        // onMoved sees it.
        clamp();

        // onMoved receives the factor from the previous event, before this dy is added.
        onMoved(mScrollingFactor);
        // Adds only while there is room in that direction.
        if ((mScrollingFactor < mMaxAllowedScrollTranslation && dy > 0) || (mScrollingFactor > 0 && dy < 0)) {
            mScrollingFactor += dy;
        }

        // A negative total is reset to zero and this call's dy is not added.
        if (mTotalScrolledDistance < 0) {
            mTotalScrolledDistance = 0;
        } else {
            mTotalScrolledDistance += dy;
        }
    }
    private void clamp() {
        if (mScrollingFactor > mMaxAllowedScrollTranslation) {
            mScrollingFactor = mMaxAllowedScrollTranslation;
        } else if (mScrollingFactor < 0) {
            mScrollingFactor = 0;
        }
    }

    /**
     * Animate the elements back to their original positions.
     */
    private void showViews() {
        // onShow fires only if something is translated, but the visible flag is always set.
        if (mScrollingFactor > 0) {
            onShow();
            mScrollingFactor = 0;
        }
        mViewsVisible = true;
    }

    /**
     * Animate the elements in order to hide them.
     */
    private void hideViews() {
        // onHide fires only if not already fully hidden, but the flag is always cleared.
        if (mScrollingFactor < mMaxAllowedScrollTranslation) {
            onHide();
            mScrollingFactor = mMaxAllowedScrollTranslation;
        }
        mViewsVisible = false;
    }
    /**
     * Does not call onShow and leaves the total scrolled distance as it is.
     */
    public void resetScrollOffset() {
        mViewsVisible = true;
        mScrollingFactor = 0;
    }
    /**
     * Fired time the elements should be hidden in order to clear the layout.
     */
    public abstract void onHide();

    /**
     * Fired time the elements should show up after hiding them.
     */
    public abstract void onShow();

    /**
     * Fired on every scroll - move this elements by the corresponding scrolling distance.
     */
    public void onMoved(final int distance) {
    }

}
