/*
 * ViewPager whose swiping can be turned off through the isSwipeable XML attribute. When swiping is
 * off, it neither intercepts nor handles touches, so pages change only through code such as
 * setCurrentItem.
 */
package com.calravik.jewelfie.jfuicommon.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import com.calravik.jewelfie.jfuicommon.R;

public class NonSwipableViewPager extends ViewPager {
    /**
     * Read once in the XML constructor, where it defaults to true; the code-only constructor
     * leaves it at Java's false, so pagers built in code start non-swipable.
     */
    private boolean isSwipable;

    public  NonSwipableViewPager(Context context){
        super(context);
    }

    public NonSwipableViewPager(Context context, AttributeSet attrs){
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs,R.styleable.NonSwipableViewPager);
        try {
            isSwipable = typedArray.getBoolean(R.styleable.NonSwipableViewPager_isSwipeable,true);
        } finally {
            typedArray.recycle();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (isSwipable) {
            return super.onInterceptTouchEvent(event);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isSwipable) {
            return super.onTouchEvent(event);
        }
        return false;
    }


}
