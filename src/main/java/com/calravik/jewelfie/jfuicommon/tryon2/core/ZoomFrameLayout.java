/*
 * Lets the user zoom the single child of this layout between 1.0x and 2.5x by pinching or double
 * tapping, and drag it while zoomed. Touch events reach the listener installed in init, which
 * tracks the drag or zoom mode, feeds both gesture detectors, and writes the scale and a clamped
 * translation straight onto the child. scaleByFactor instead animates to a target scale and
 * recentres the child. The drag limits are read from the child's own first child, so the child
 * must be a FrameLayout whose first child is a UserImageDrawingObjectView. A registered listener
 * hears the new absolute scale after each change.
 */
package com.calravik.jewelfie.jfuicommon.tryon2.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

public class ZoomFrameLayout extends FrameLayout implements ScaleGestureDetector.OnScaleGestureListener {
	private static final String TAG = "ZoomFrameLayout";
	/**
	 * DRAG is entered only when one finger goes down while zoomed in, and ZOOM when a second
	 * pointer goes down.
	 */
	private enum Mode {
		NONE, DRAG, ZOOM
	}
	private Mode mode = Mode.NONE;
	private float scale = 1.0f;
	/**
	 * Finger position minus the offset already applied, so that dx = x - startX continues the
	 * previous drag: with prevDx 30 and a down at x=100, startX is 70, and a move to x=120 gives
	 * dx 50.
	 */
	private float startX = 0f;
	private float startY = 0f;
	private float dx = 0f;
	private float dy = 0f;
	/**
	 * Translation kept at finger up, which the next drag starts from.
	 */
	private float prevDx = 0f;
	private float prevDy = 0f;
	/**
	 * Both pinch and double-tap scaling are clamped to this range.
	 */
	private final static float MIN_ZOOM = 1.0f;
	private final static float MAX_ZOOM = 2.5f;
	private GestureDetector mDetector;
	private IZoomStateChangeListener mZoomStateChangeListener;
	
	public float getScaleFactor() {
		return scale;
	}
	
	private class GestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}
		
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			// Toggle: any zoom above 1 goes back to 1.0, otherwise it jumps to the maximum.
			float scaleFactor = (scale > 1.0f) ? MIN_ZOOM : MAX_ZOOM;
			scaleByFactor(scaleFactor);
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			return true;
		}
	}
	
	/**
	 * The same toggle as the double-tap gesture, for callers that detect the double tap
	 * themselves.
	 */
	public void onDoubleTapConfirmed() {
		float scaleFactor = (scale > 1.0f) ? MIN_ZOOM : MAX_ZOOM;
		scaleByFactor(scaleFactor);
	}
	
	/**
	 * The value passed in is always the resulting absolute scale, not a relative step.
	 */
	public interface IZoomStateChangeListener {
		public void onZoomChangedByFactor(float scaleFactor);
	}
	
	public void setZoomStateChangeListener(IZoomStateChangeListener zoomStateChangeListener) {
		mZoomStateChangeListener = zoomStateChangeListener;
	}

	public ZoomFrameLayout(Context context) {
		super(context);
		init(context);
	}

	public ZoomFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ZoomFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Only a second finger going down is intercepted, so a pinch moves to this layout while
	 * single-finger down and move events still reach the children.
	 */
	@Override
	@SuppressLint("ClickableViewAccessibility")
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		final int action = ev.getAction();
		switch (action & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				Log.e("ACTION", "ACTION_DOWN");
				return false;
			case MotionEvent.ACTION_UP:
				Log.e("ACTION", "ACTION_UP");
				removeLastPointer();
				break;
			case MotionEvent.ACTION_MOVE:
				Log.e("ACTION", "ACTION_MOVE");
				return false;

			case MotionEvent.ACTION_POINTER_DOWN:
				Log.e("ACTION", "ACTION_POINTER_DOWN");
				return true;

			case MotionEvent.ACTION_POINTER_UP:
				Log.e("ACTION", "ACTION_POINTER_UP");
				removeLastPointer();
				break;

			case MotionEvent.ACTION_CANCEL:
				Log.e("ACTION", "ACTION_CANCEL");
				removeLastPointer();
		}
		return false;
	}
	
	/**
	 * The equality test runs before clamping, so asking for 3.0 while at 2.5 still clamps to 2.5
	 * and animates again. The translation resets to zero, so the animation recentres the child
	 * over 700 ms. The listener is told the final scale at once, before the posted animation runs.
	 */
	public void scaleByFactor(float scaleFactor) {
		if (this.scale != scaleFactor) {
			if (scaleFactor < MIN_ZOOM) {
				scaleFactor = MIN_ZOOM;
			} else if (scaleFactor > MAX_ZOOM) {
				scaleFactor = MAX_ZOOM;
			} 
			this.scale = scaleFactor;
			this.dx = 0;
			this.dy = 0;
			// A Handler built this way uses the calling thread's looper, so this must be called on
			// a looper thread such as the UI thread.
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					getChild().animate().scaleY(scale).scaleX(scale).translationX(dx).translationY(dy).setDuration(700).
							setInterpolator(new DecelerateInterpolator(1.65f)).start();
				}
			});
			if (mZoomStateChangeListener != null) {
				mZoomStateChangeListener.onZoomChangedByFactor(scale);
			}
		}
	}
	
	@SuppressLint("ClickableViewAccessibility")
	private void init(Context context) {
		final ScaleGestureDetector scaleDetector = new ScaleGestureDetector(
				context, this);
		setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent ev) {
				final int action = ev.getAction();
				switch (action & MotionEvent.ACTION_MASK) {
					case MotionEvent.ACTION_DOWN: {
						// At scale 1 a single finger does not start a drag, so there is nothing to
						// pan.
						if (scale > 1.f) {
							mode = Mode.DRAG;
							startX = ev.getX() - prevDx;
							startY = ev.getY() - prevDy;
						}
						break;
					}
					case MotionEvent.ACTION_MOVE:
						if (mode == Mode.DRAG) {
							dx = ev.getX() - startX;
							dy = ev.getY() - startY;							
						}
						break;
		
					case MotionEvent.ACTION_POINTER_DOWN:
						mode = Mode.ZOOM;
						break;
		
					case MotionEvent.ACTION_POINTER_UP:
						mode = Mode.NONE;
						break;
		
					case MotionEvent.ACTION_UP:
						mode = Mode.NONE;
						prevDx = dx;
						prevDy = dy;
						break;
				}
				// Both detectors see every event whatever the mode. The scale detector calls
				// onScale, which applies the transform itself.
				mDetector.onTouchEvent(ev);
				scaleDetector.onTouchEvent(ev);
				if ((mode == Mode.DRAG && scale >= 1.f)
						|| mode == Mode.ZOOM) {
					// This stops ancestors stealing the gesture and reapplies the clamped
					// transform on every event of a drag or pinch.
					getParent().requestDisallowInterceptTouchEvent(true);
					applyScaleAndTranslation();
				}
				// Consuming every event keeps the rest of the gesture coming to this listener.
				return true;
			}

		});
		mDetector = new GestureDetector(getContext(), new GestureListener());
	}

	/**
	 * Limits the translation so the zoomed content cannot be pulled past its edges. For example, a
	 * content width of 1000 at scale 2 is 2000, and in a 1080-wide view the limit is 460, so a dx
	 * of 600 becomes 460. If the scaled content fits inside the view, the limit is 0 and the
	 * translation is forced to 0.
	 */
	private void calculatePossibleDragValuesForChangedScaleFactor() {
		float scaledWidth = getUserImageDrawingChildScaledWidth() * scale;
		float scaledHeight = getUserImageDrawingChildScaledHeight() * scale;
		
		float possibleXDragValue = (scaledWidth > getWidth()) ? (scaledWidth - getWidth())/2 : 0;
		float possibleYDragValue = (scaledHeight > getHeight()) ? (scaledHeight - getHeight())/2 : 0;
		
		dx = Math.min(Math.max(dx, -possibleXDragValue), possibleXDragValue);
		dy = Math.min(Math.max(dy, -possibleYDragValue), possibleYDragValue);		
	}
	
	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		Log.i(TAG, "onScaleBegin");
		return true;
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		// The detector's factor is relative to its previous callback, so it is multiplied in
		// cumulatively: scale 2.0 times 1.5 gives 3.0, which is clamped to 2.5.
		float mScaleFactor = detector.getScaleFactor();
		Log.i(TAG, "onScale" + mScaleFactor);
		scale *= mScaleFactor;
		scale = Math.max(MIN_ZOOM, Math.min(scale, MAX_ZOOM));
		applyScaleAndTranslation();
		return true;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {
		Log.i(TAG, "onScaleEnd");
	}

	/**
	 * The translation is clamped against the current scale before it is applied, so shrinking the
	 * zoom also pulls the offset back.
	 */
	private void applyScaleAndTranslation() {
		calculatePossibleDragValuesForChangedScaleFactor();
		getChild().setScaleX(scale);
		getChild().setScaleY(scale);
		getChild().setTranslationX(dx);
		getChild().setTranslationY(dy);
		if (mZoomStateChangeListener != null) {
			mZoomStateChangeListener.onZoomChangedByFactor(scale);
		}
	}
	
	private View getChild() {
		return getChildAt(0);
	}
	
	/**
	 * Mapping an all-zero rect puts the matrix's offset of the origin into both left and right.
	 * The result is the view width minus twice that horizontal offset. Without drawing state, it
	 * falls back to this layout's width.
	 */
	private float getUserImageDrawingChildScaledWidth() {
		FrameLayout userImageDrawingContainer = (FrameLayout)getChildAt(0);
		UserImageDrawingObjectView userImageDrawingObjectView = (UserImageDrawingObjectView)userImageDrawingContainer.getChildAt(0);
		UserImageDrawingObjectView.UserImageDrawingState drawingState = userImageDrawingObjectView.getDrawingState();
		if (drawingState != null) {
			RectF drawingRect = new RectF();
			drawingState.drawingMatrix.mapRect(drawingRect);
			return userImageDrawingObjectView.getWidth() - (drawingRect.left + drawingRect.right);
		} else {
			return getWidth();
		}
	}
	
	/**
	 * The vertical counterpart, which subtracts twice the origin's vertical offset or falls back
	 * to this layout's height.
	 */
	private float getUserImageDrawingChildScaledHeight() {
		FrameLayout userImageDrawingContainer = (FrameLayout)getChildAt(0);
		UserImageDrawingObjectView userImageDrawingObjectView = (UserImageDrawingObjectView)userImageDrawingContainer.getChildAt(0);
		UserImageDrawingObjectView.UserImageDrawingState drawingState = userImageDrawingObjectView.getDrawingState();
		if (drawingState != null) {
			RectF drawingRect = new RectF();
			drawingState.drawingMatrix.mapRect(drawingRect);
			return userImageDrawingObjectView.getHeight() - (drawingRect.top + drawingRect.bottom);
		} else {
			return getHeight();
		}
	}
	
	private boolean removeLastPointer() {
		return false;
	}
}
