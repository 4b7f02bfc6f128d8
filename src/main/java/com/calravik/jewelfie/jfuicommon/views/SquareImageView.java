/*
 * Image view that measures itself as a square whose side is the smaller of the width and height
 * offered by the parent.
 */
package com.calravik.jewelfie.jfuicommon.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class SquareImageView extends AppCompatImageView {

    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageView(final Context context, final AttributeSet attrs,
                           final int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * super.onMeasure runs first so the image view completes its normal measuring, then the result
     * is overwritten. The spec sizes are used, not the measured ones, so an offer of 300 wide by
     * 500 high yields 300 by 300.
     */
    @Override protected void onMeasure(final int widthMeasureSpec,
                                       final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int height = MeasureSpec.getSize(heightMeasureSpec);
        final int width = MeasureSpec.getSize(widthMeasureSpec);

        final int size = width < height ? width : height;
        setMeasuredDimension(size, size);
    }

}
