/*
 * Arranges the visible children in rows, each placed after the previous one until the next would
 * pass the inner width, when a new row starts below the tallest child of the row before. onMeasure
 * and onLayout each apply the same wrapping rule, so a change to one must be copied to the other
 * or children land outside the measured height. Each measure pass also tells the listener whether
 * more than one row was needed.
 */
package com.calravik.jewelfie.jfuicommon.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right and wraps them onto the next line when the width is used
 * up. Tells its listener whether the children need more than one line.
 */
public class FlowLayout extends ViewGroup {

    /**
     * Null until set; called on every measure pass, which may run several times per layout.
     */
    private IFlowLayoutListener mIFlowLayoutListener;

    public FlowLayout(Context context) {
        super(context);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIFlowLayoutListener(IFlowLayoutListener listener) {
        mIFlowLayoutListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width left for the children. With an unspecified width of 0 this is negative, so every
        // child after the first starts its own row.
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int lineWidth = 0;
        int lineHeight = 0;
        int totalHeight = 0;
        int lines = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams params = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + params.leftMargin + params.rightMargin;
            int childHeight = child.getMeasuredHeight() + params.topMargin + params.bottomMargin;
            // The first visible child opens row one; after that a child wraps only when its row
            // already holds something, so a child wider than the row sits alone on it. Example:
            // maxWidth 300 and three children 120 wide without margins give rows of 240 and 120,
            // so lines is 2.
            if (lines == 0 || (lineWidth > 0 && lineWidth + childWidth > maxWidth)) {
                totalHeight += lineHeight;
                lineWidth = 0;
                lineHeight = 0;
                lines++;
            }
            lineWidth += childWidth;
            lineHeight = Math.max(lineHeight, childHeight);
        }
        // Adds the last row, which the loop never closes. With no visible child, lines stays 0 and
        // the height is only the padding.
        totalHeight += lineHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(maxWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(totalHeight, heightMeasureSpec));
        if (mIFlowLayoutListener != null) {
            mIFlowLayoutListener.goToNextLine(lines > 1);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // maxRight minus the left padding equals onMeasure's maxWidth when the view got the width
        // it measured.
        int maxRight = r - l - getPaddingRight();
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams params = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + params.leftMargin + params.rightMargin;
            int childHeight = child.getMeasuredHeight() + params.topMargin + params.bottomMargin;
            // Same test as onMeasure: left past the padding means the row is not empty.
            if (left + childWidth > maxRight && left > getPaddingLeft()) {
                left = getPaddingLeft();
                top += lineHeight;
                lineHeight = 0;
            }
            child.layout(left + params.leftMargin, top + params.topMargin,
                    left + params.leftMargin + child.getMeasuredWidth(),
                    top + params.topMargin + child.getMeasuredHeight());
            left += childWidth;
            lineHeight = Math.max(lineHeight, childHeight);
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // The casts in onMeasure and onLayout need margin params; returning false makes ViewGroup
        // convert others through generateLayoutParams(LayoutParams).
        return p instanceof MarginLayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    public interface IFlowLayoutListener {
        /**
         * @param isPreNextLine true when the children need more than one line
         */
        void goToNextLine(boolean isPreNextLine);
    }
}
