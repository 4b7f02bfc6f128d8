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
		super.openPane();
	}

	public NonSwipableSlidingPane(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.openPane();
	}

	public NonSwipableSlidingPane(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		super.openPane();
	}

	/*
	 * "Open" here means the side pane (the first child) is shown, as SlidingPaneLayout 1.0 had
	 * it; from 1.2 the library calls that state closed (its second, detail child moved away). The
	 * pane starts closed, showing the second child.
	 */

	@Override
	public boolean openPane() {
		return super.closePane();
	}

	@Override
	public boolean closePane() {
		return super.openPane();
	}

	@Override
	public boolean isOpen() {
		return !isSlideable() || !super.isOpen();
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
