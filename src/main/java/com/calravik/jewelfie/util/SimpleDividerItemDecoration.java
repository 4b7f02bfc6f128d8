/*
 * Draws one divider drawable beside each visible RecyclerView child: onDraw hands the canvas to
 * drawHorizontal, which resets the shared drawable's bounds for every child and paints it before
 * the items are drawn.
 */
package com.calravik.jewelfie.util;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SimpleDividerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * A single drawable is reused for all children, so its bounds are overwritten on each loop
     * pass.
     */
    private Drawable mDivider;

    public SimpleDividerItemDecoration(Drawable divider) {
        mDivider = divider;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        drawHorizontal(c, parent);
    }

    public void drawHorizontal(Canvas c, RecyclerView parent) {
        // Vertical extent of every divider: from 25 pixels below the top padding down to the
        // bottom padding edge.
        int left = parent.getPaddingTop() + 25;
        int right = parent.getHeight() - parent.getPaddingBottom();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)
                    child.getLayoutParams();

            int top = child.getRight() + params.rightMargin;
            int bottom = top + mDivider.getIntrinsicHeight();

            // setBounds takes left, top, right, bottom, so the strip runs in x from child right
            // plus margin for the intrinsic height, e.g. right 300, margin 0, height 2 gives 300
            // to 302.
            mDivider.setBounds(top, left, bottom, right);
            mDivider.draw(c);
        }
    }
}
