/*
 * Turns vertical scroll deltas into hide and show events. It adds up movement in one direction and
 * fires onHide or onShow once the total passes a threshold, then waits for movement the other way.
 */
package com.calravik.jewelfie.jfuicommon.listeners;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public abstract class RecyclerViewScrollListener extends RecyclerView.OnScrollListener{
    /**
     * The Currently Scrolled Distance
     */
    private int scrolledDistance = 0;

    /**
     * Used to Check to Keep track of the Toolbar Visibility
     */
    private boolean controlsVisible = true;

    private static final int HIDE_THRESHOLD = 20;

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        // The check runs before the current dy is added: with dy 8 per event the distance goes 8,
        // 16, 24, and onHide fires on the fourth event, which resets the total to 0.
        if (scrolledDistance > HIDE_THRESHOLD && controlsVisible) {
            onHide();
            controlsVisible = false;
            scrolledDistance = 0;
        } else if (scrolledDistance < -HIDE_THRESHOLD && !controlsVisible) {
            onShow();
            controlsVisible = true;
            scrolledDistance = 0;
        }

        if((controlsVisible && dy>0) || (!controlsVisible && dy<0)) {
            scrolledDistance += dy;
        }

    }
    public abstract void onHide();
    public abstract void onShow();

}
