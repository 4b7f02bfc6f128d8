/*
 * Item decoration that adds rightSpacing pixels after every item on its right edge, leaving the
 * other edges untouched.
 */
package com.calravik.jewelfie.jfuicommon.views;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class HorizontalSpceDecorator extends RecyclerView.ItemDecoration {

    /**
     * The default is always replaced by the constructor argument.
     */
    private int rightSpacing = 5;

    public HorizontalSpceDecorator(int rightSpacing) {
        this.rightSpacing = rightSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.right = rightSpacing;
    }
}
