/*
 * Frame layout that ignores the parent's height and always sets its own height from its width at a
 * 4:3 width-to-height ratio, so children are measured inside a landscape box.
 */
package com.calravik.jewelfie.jfuicommon.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SquareFrame extends FrameLayout {
    private int mRatioWidth =4;
    private int mRatioHeight =3;

    public SquareFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareFrame(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Both dimensions are passed on as EXACTLY. For a width of 400, the height becomes 400 * 3 / 4
     * = 300. Multiplying before dividing keeps integer precision.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec((width * mRatioHeight/mRatioWidth), MeasureSpec.EXACTLY));
    }
}
