/*
 * RecyclerView on a GridLayoutManager whose span count is recomputed on each measure from the
 * measured width and the android:columnWidth attribute, never dropping below two columns.
 */
package com.calravik.jewelfie.jfuicommon.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class GridRecyclerView extends RecyclerView {

    private GridLayoutManager mGridLayoutManager;
    int columnWidth = 200;

    public GridRecyclerView(Context context) {
        super(context);
        init(null);
    }

    public GridRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        int[] attrsArray = {
                android.R.attr.columnWidth
        };
        TypedArray array = getContext().obtainStyledAttributes(attrs, attrsArray);
        // Pixel size of android:columnWidth, or -1 when unset; with -1 the quotient in onMeasure
        // is negative and the grid stays at two columns.
        columnWidth = array.getDimensionPixelSize(0, -1);
        array.recycle();
        mGridLayoutManager = new GridLayoutManager(getContext(), 2);
        setLayoutManager(mGridLayoutManager);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Adding 0.1f keeps the divisor non-zero for a zero width, and the .5f below rounds to
        // nearest. Example: 1080 px wide with 300 px columns gives 1080/300.1 ≈ 3.6, plus 0.5 is
        // 4.1, truncated to 4 columns.
        float totalSpace = getMeasuredWidth() / (columnWidth + 0.1f);
        int columnCount = (int) Math.max(totalSpace + .5f, 2.0f);
        int numColumns = mGridLayoutManager.getSpanCount();
        if (numColumns != columnCount) {
            mGridLayoutManager.setSpanCount(columnCount);
        }
    }
}
