package com.calravik.jewelfie.jfuicommon.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.slidingpanelayout.widget.SlidingPaneLayout;

/**
 * Sliding pane that cannot be opened by a swipe. It can still be opened in code.
 */
public class NonSwipableSlidingPane extends SlidingPaneLayout {

	public NonSwipableSlidingPane(Context context) {
		super(context);
	}

	public NonSwipableSlidingPane(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NonSwipableSlidingPane(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {

		// Not intercepting while closed means touches reach the children, and a drag cannot start
		// opening the pane.
		if (!isOpen()) {
			return false; // Don't intercept the touch, when the sliding pane is closed
		}

		// Once open, the default handling applies, so dragging to close still works.
		return super.onInterceptTouchEvent(ev);
	}
}
