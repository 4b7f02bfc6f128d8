/*
 * Draws a horizontal track with two round thumbs and maps values in the absolute range to x
 * positions inset by one thumb radius on each side, so the thumbs are never clipped. A touch picks
 * the nearer thumb and moves it to the finger while it drags. The setters clamp it so the minimum
 * never passes the maximum. Each move redraws through invalidate and reports both selected values
 * to the listener.
 */
package com.calravik.jewelfie.jfuicommon.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.calravik.jewelfie.jfuicommon.utils.JewelfieThemeManager;
import com.calravik.jewelfie.jfuicommon.utils.UIHelper;

/**
 * Slider with two thumbs that selects a range (e.g. of prices) between a minimum and a maximum.
 * The listener gets the selected values as Double.
 */
public class RangeSeekBar extends View {

    private static final int THUMB_RADIUS_DP = 10;
    private static final int LINE_HEIGHT_DP = 3;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * In pixels, e.g. 10 dp at a density of 2 is 20 px; it sets both the track inset and the view
     * height.
     */
    private final float mThumbRadius;
    private final float mLineHeight;

    private double mAbsoluteMinValue = 0;
    private double mAbsoluteMaxValue = 100;
    private double mSelectedMinValue = 0;
    private double mSelectedMaxValue = 100;
    private boolean mIsDraggingMinThumb;
    private OnRangeSeekBarChangeListener mListener;

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mThumbRadius = UIHelper.dpToPx(context, THUMB_RADIUS_DP);
        mLineHeight = UIHelper.dpToPx(context, LINE_HEIGHT_DP);
    }

    /**
     * Sets the bounds and selects the whole range.
     */
    public void setRangeValues(double minValue, double maxValue) {
        mAbsoluteMinValue = minValue;
        mAbsoluteMaxValue = maxValue;
        mSelectedMinValue = minValue;
        mSelectedMaxValue = maxValue;
        invalidate();
    }

    /**
     * Kept within the bounds and not above the selected maximum.
     */
    public void setSelectedMinValue(double value) {
        // Example: with bounds 0..100 and a selected maximum of 60, a value of 80 becomes 60 and
        // -5 becomes 0.
        mSelectedMinValue = Math.max(mAbsoluteMinValue, Math.min(value, mSelectedMaxValue));
        invalidate();
    }

    /**
     * Kept within the bounds and not below the selected minimum.
     */
    public void setSelectedMaxValue(double value) {
        mSelectedMaxValue = Math.min(mAbsoluteMaxValue, Math.max(value, mSelectedMinValue));
        invalidate();
    }

    public double getSelectedMinValue() {
        return mSelectedMinValue;
    }

    public double getSelectedMaxValue() {
        return mSelectedMaxValue;
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener listener) {
        mListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // One full thumb plus padding; the width is whatever the parent offers.
        int height = resolveSize((int) (2 * mThumbRadius) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getHeight() / 2f;
        mPaint.setColor(Color.LTGRAY);
        // The grey full track goes down first; the selected span and both thumbs are then drawn
        // over it in the theme's primary colour.
        canvas.drawRect(mThumbRadius, centerY - mLineHeight / 2, getWidth() - mThumbRadius,
                centerY + mLineHeight / 2, mPaint);
        float minX = valueToScreen(mSelectedMinValue);
        float maxX = valueToScreen(mSelectedMaxValue);
        mPaint.setColor(JewelfieThemeManager.getManager().getPrimaryColor());
        canvas.drawRect(minX, centerY - mLineHeight / 2, maxX, centerY + mLineHeight / 2, mPaint);
        canvas.drawCircle(minX, centerY, mThumbRadius, mPaint);
        canvas.drawCircle(maxX, centerY, mThumbRadius, mPaint);
    }

    /**
     * The thumb nearer to the touch follows the finger; the listener hears of every move.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        double value = screenToValue(event.getX());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Ties go to the maximum thumb unless the touch is left of the minimum. When both
                // thumbs sit on one value, touching to their right moves the maximum and to their
                // left the minimum, so they can be pulled apart either way.
                mIsDraggingMinThumb = Math.abs(value - mSelectedMinValue) < Math.abs(value - mSelectedMaxValue)
                        || (value < mSelectedMinValue);
                // Keeps a scrolling parent from taking over the drag; released again on up or
                // cancel.
                getParent().requestDisallowInterceptTouchEvent(true);
                // fall through: the touch itself moves the thumb
            case MotionEvent.ACTION_MOVE:
                if (mIsDraggingMinThumb) {
                    setSelectedMinValue(value);
                } else {
                    setSelectedMaxValue(value);
                }
                if (mListener != null) {
                    // The doubles are boxed to Double for the Object parameters.
                    mListener.onRangeSeekBarValuesChanged(this, mSelectedMinValue, mSelectedMaxValue);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private float valueToScreen(double value) {
        double range = mAbsoluteMaxValue - mAbsoluteMinValue;
        // A zero range puts both thumbs at the left end rather than dividing by zero. Example:
        // bounds 0..100, width 220 and radius 10 leave 200 px of track, so 25 maps to 10 + 0.25 ×
        // 200 = 60.
        double normalized = range == 0 ? 0 : (value - mAbsoluteMinValue) / range;
        return (float) (mThumbRadius + normalized * (getWidth() - 2 * mThumbRadius));
    }

    private double screenToValue(float x) {
        float width = getWidth() - 2 * mThumbRadius;
        // Before layout, or when the view is narrower than two radii, every touch reads as the
        // minimum.
        if (width <= 0) {
            return mAbsoluteMinValue;
        }
        // Clamped to [0, 1], so a finger past either end gives exactly that bound; x = 60 in the
        // example above gives back 25.
        double normalized = Math.max(0, Math.min(1, (x - mThumbRadius) / width));
        return mAbsoluteMinValue + normalized * (mAbsoluteMaxValue - mAbsoluteMinValue);
    }

    /**
     * Callback of a change of the selected range; the values are Double.
     */
    public interface OnRangeSeekBarChangeListener {
        void onRangeSeekBarValuesChanged(RangeSeekBar bar, Object minValue, Object maxValue);
    }
}
