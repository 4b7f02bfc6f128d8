/*
 * Shows the try-on drawing on a SurfaceView and turns touches into listener calls. One-finger
 * moves become onDrag, pinches become onScale or onZoomReset, a double tap resets the zoom, and a
 * confirmed single tap is reported. A RendererThread started in surfaceCreated and stopped in
 * surfaceDestroyed loops until interrupted; after invalidate() it draws the DrawingCore, then
 * reports the error states of the jewellery and user images. Drag and scale updates, core swaps
 * and each draw all synchronize on the view, so a frame never overlaps an update. A listener must
 * be set before touches arrive, because the handlers call it directly.
 */
package com.calravik.jewelfie.jfuicommon.tryon.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.calravik.jewelfie.jfuicommon.tryon.Core.DrawingCore;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * View that displays the rendering results using {@link RendererThread} and
 * manages touch interactions.
 */
public class TryOnView extends SurfaceView implements SurfaceHolder.Callback, ScaleGestureDetector.OnScaleGestureListener {

    /**
     * Formats with at most two decimals and a '.' separator in every locale, so Float.valueOf can
     * parse the result back; onScale sets FLOOR rounding on it.
     */
    private DecimalFormat mDecimalFormatter = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.US));
    /**
     * The rendering thread that is started when the surface is created and
     * interrupted when the surface is destroyed.
     */
    private RendererThread mRendererThread;
    /**
     * Read by the scale handlers and handed to the render thread; it stays null until
     * setNewDrawingCoreAndDraw is called.
     */
    private DrawingCore mDrawingCore;

    /**
     * Pointer id of the current touch
     */
    private int mCurPointerId = -1;
    /**
     * Pointers last position
     */
    private float mLastX = -1.0f;
    private float mLastY = -1.0f;

    /**
     * Pinch focus, captured once in onScaleBegin and rounded to whole pixels, so every onScale
     * call of one gesture zooms around the same point.
     */
    private float mScaleCenterX;
    private float mScaleCenterY;

    /**
     * True from the first onScale until onScaleEnd.
     */
    private boolean mZoomEvent;

    /**
     * True only while the double-tap redraw request is made.
     */
    private boolean mZoomResetEvent;

    private GestureDetector mDetector;
    private ScaleGestureDetector mScaleDetector;

    private TryOnViewGestureListener mListener;;

    /**
     * Set whenever a drag or scale is applied and cleared only through setPointChanged, so callers
     * can tell whether the picture moved.
     */
    private boolean isPointChanged;

    /**
     * Receives the gesture results and the image error states; onDrag gets the previous and
     * current touch points plus the view's size and its rounded offset within the parent.
     */
    public interface TryOnViewGestureListener {
        boolean onScale(float scaleFactor, float focusX, float focusY);
        void onZoomReset();
        void onDragStart(float x, float y);
        void onDrag(float x, float y, float x2, float y2, int totalHeight, int totalWidth, int xoffset, int yoffset);
        void onDragCanceled();
        void onSingleTap();
        void showJewelleryImgErrorView();
        void hideJewelleryImgErrorView();
        void showUserImgErrorView();
        void hideUserImgErrorView();
    }




    /**
     * {@link GestureDetector.SimpleOnGestureListener} implementation
     * managing double tap events on {@link TryOnView} instance.
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * On double tap the zoom is reset; if a zoom is applied the view is redrawn first.
         */
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // A total zoom of exactly 1.0 leaves nothing to reset, so the redraw is skipped then;
            // the listener is told in both cases.
            if (mDrawingCore != null && mDrawingCore.getTotalZoomApplied() != 1.0f) {
                mZoomResetEvent = true;
                mRendererThread.invalidate();
                mZoomResetEvent = false;
            }
            mListener.onZoomReset();
            return true;
        }

        /**
         * When we surely know that was not a double tap, we handle it as a single tap
         */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            mListener.onSingleTap();
            return true;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true from onDown keeps the detector tracking the gesture, which double-tap
            // detection and single-tap confirmation depend on.
            return true;
        }
    }

    /**
     * @see android.view.View#View(Context)
     */
    public TryOnView(Context context) {
        super(context);
        // The callback lets surfaceCreated and surfaceDestroyed start and stop the render thread.
        getHolder().addCallback(this);
        mDetector = new GestureDetector(getContext(), new GestureListener());

        mScaleDetector = new ScaleGestureDetector(context, this);
    }

    /**
     * @see android.view.View#View(Context, AttributeSet)
     */
    public TryOnView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
        mDetector = new GestureDetector(getContext(), new GestureListener());
        mScaleDetector = new ScaleGestureDetector(context, this);
    }

    public void setNewDrawingCoreAndDraw(DrawingCore drawingCore ){
        // The core is swapped under the view lock so that no frame draws while the swap happens.
        // If the surface does not exist yet, the core is only stored, and surfaceCreated hands it
        // to the new thread.
        synchronized (this) {
            mDrawingCore = drawingCore;
            if(mRendererThread!=null) {
                mRendererThread.resetDrawingCore(drawingCore);
                mRendererThread.invalidate();
            }
        }
    }

    public void setTryOnGestureListener(TryOnViewGestureListener listener) {
        mListener = listener;
    }

    /**
     * @see ScaleGestureDetector.OnScaleGestureListener#onScaleBegin(ScaleGestureDetector)
     */
    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        mScaleCenterX = Math.round(detector.getFocusX());
        mScaleCenterY = Math.round(detector.getFocusY());
        // Without a core the pinch is declined, and returning false stops the detector from
        // recognising this gesture.
        if (mDrawingCore == null)
            return false;
        // Any running drag ends, so the pinch does not also move the object.
        mDrawingCore.handleDragEnd();
        return true;
    }

    /**
     * @see ScaleGestureDetector.OnScaleGestureListener#onScale(ScaleGestureDetector)
     */
    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        mZoomEvent = true;
        mDrawingCore.handleDragEnd();

        synchronized (this) {
            isPointChanged = true;
            // Zoom the core would have after this step; for example, a total of 1.2 times a factor
            // of 0.84 gives 1.008.
            float newTotalZoom = mDrawingCore.getTotalZoomApplied() * detector.getScaleFactor();
            // FLOOR keeps two decimals without rounding up, so 1.008 formats as "1" and counts as
            // a reset, while 0.999 formats as "0.99" and does not. The second condition requires
            // the factor to shrink the zoom, so zooming in past 1.0 never resets.
            mDecimalFormatter.setRoundingMode(RoundingMode.FLOOR);
            // Zooming out down to 1.0 is treated as a zoom reset
            if (Float.valueOf(mDecimalFormatter.format(newTotalZoom)) == 1.0f
                    && mDrawingCore.getTotalZoomApplied() > mDrawingCore.getTotalZoomApplied() * detector.getScaleFactor()) {
                mListener.onZoomReset();
            } else {
                mListener.onScale(detector.getScaleFactor(), mScaleCenterX, mScaleCenterY);
            }

            // Each scale step asks for a redraw, which the thread performs once the lock is
            // released.
            mRendererThread.invalidate();
            return true;
        }
    }

    /**
     * @see ScaleGestureDetector.OnScaleGestureListener#onScaleEnd(ScaleGestureDetector)
     */
    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        mZoomEvent = false;
    }

    /**
     * @see android.view.SurfaceView#invalidate()
     */
    @Override
    public void invalidate() {
        // Forwards to the render thread so a frame is drawn on its next loop pass; before
        // surfaceCreated the call does nothing.
        if (mRendererThread != null)
            mRendererThread.invalidate();
    }

    /**
     * @see android.view.View#onTouchEvent(MotionEvent)
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Both detectors see every event before the one-finger handling below.
        mScaleDetector.onTouchEvent(ev);
        mDetector.onTouchEvent(ev);

        // The drag handling is skipped only when a zoom event and a zoom reset are both flagged at
        // the same time.
        if (!mZoomEvent || !mZoomResetEvent) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN: {

                    // Only the first finger down is tracked; later fingers do not drive the drag.
                    mCurPointerId = ev.getPointerId(0);
                    mLastX = ev.getX();
                    mLastY = ev.getY();
                    mListener.onDragStart( mLastX,  mLastY);
                    break;
                }

                case MotionEvent.ACTION_MOVE: {
                    // findPointerIndex returns -1 when the tracked finger is not in the event, for
                    // example after ACTION_UP set the id to -1, and then no drag is sent.
                    final int pointerIndex = ev.findPointerIndex(mCurPointerId);
                    if (pointerIndex != -1) {
                        final float curX = ev.getX(pointerIndex);
                        final float curY = ev.getY(pointerIndex);
                        synchronized (this) {
                            // Moves made while a pinch is in progress are not treated as drags.
                            if (!mScaleDetector.isInProgress()) {
                                isPointChanged = true;
                                mListener.onDrag( mLastX, mLastY, curX, curY, getHeight(), getWidth(), Math.round(getX()), Math.round(getY()));
                                // The last point advances after each call, so onDrag always
                                // receives the movement since the previous event.
                                mLastX = curX;
                                mLastY = curY;
                                mRendererThread.invalidate();
                            }
                        }
                    }
                    break;
                }

                case MotionEvent.ACTION_UP: {
                    // With the id cleared, moves that arrive without a new ACTION_DOWN produce no
                    // drag.
                    mCurPointerId = -1;
                    mLastX = -1.0f;
                    mLastY = -1.0f;
                    break;
                }

                case MotionEvent.ACTION_CANCEL:
                    mCurPointerId = -1;
                    mLastX = -1.0f;
                    mLastY = -1.0f;
                    // Unlike ACTION_UP, a cancel is reported to the listener.
                    mListener.onDragCanceled();
                    break;
            }
        }

        // The event is always consumed, so both detectors keep receiving the rest of the gesture.
        return true;
    }

    /**
     * @see android.view.SurfaceHolder.Callback#surfaceCreated(SurfaceHolder)
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Each new surface gets a new thread holding the core current at this moment, and one
        // frame is requested at once.
        mRendererThread = new RendererThread(getHolder(), mDrawingCore);
        mRendererThread.start();
        mRendererThread.invalidate();
    }

    /**
     * @see android.view.SurfaceHolder.Callback#surfaceChanged(SurfaceHolder, int, int, int)
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    /**
     * @see android.view.SurfaceHolder.Callback#surfaceDestroyed(SurfaceHolder)
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Interrupting ends the run loop, and join waits for it so no draw touches the surface
        // after this callback returns; if the waiting thread is itself interrupted, its interrupt
        // flag is restored.
        mRendererThread.interrupt();
        try {
            mRendererThread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Internal rendering thread that is started with this view.
     * Performs the rendering independent of the main thread in an endless loop.
     */
    private class RendererThread extends Thread {

        /**
         * Set on every request; three invalidate() calls before a frame still give
         * one draw.
         */
        private volatile boolean mViewInvalidated;

        private volatile boolean mIsRunning;

        /**
         * The core this thread draws, replaced through resetDrawingCore.
         */
        private DrawingCore mDC;
        private SurfaceHolder mSurfaceHolder;

        public RendererThread(SurfaceHolder surfaceHolder, DrawingCore drawingCore) {
            mSurfaceHolder = surfaceHolder;
            mDC = drawingCore;
        }

        public void invalidate() {
            mViewInvalidated = true;

            mIsRunning = true;
        }

        @Override
        public void run() {
            // Loops until interrupted and draws only when a request is pending.
            while (!isInterrupted()) {
                if (mViewInvalidated) {
                    // The flag is cleared before drawing, so a request made during the draw
                    // triggers one more frame.
                    mViewInvalidated = false;
                    mIsRunning = false;
                    // With a null or recycled core the request is used up without drawing.
                    if (mDC != null && !mDC.isRecycled()) {
                        final Canvas canvas = mSurfaceHolder.lockCanvas();
                        if (canvas != null) {
                            // Holding the view's lock keeps the draw from overlapping a drag or
                            // scale update; the error callbacks run on this thread, not on the
                            // main thread.
                            synchronized (TryOnView.this) {
                                mDC.draw(canvas);
                                mSurfaceHolder.unlockCanvasAndPost(canvas);
                                if (mDC.isJewelleryImageInError()) {
                                    mListener.showJewelleryImgErrorView();
                                } else {
                                    mListener.hideJewelleryImgErrorView();
                                }
                                if (mDC.isUserImageInError()) {
                                    mListener.showUserImgErrorView();
                                } else {
                                    mListener.hideUserImgErrorView();
                                }
                            }
                        }
                    }
                }
            }
        }

        /**
         * Replaces the drawing core used for rendering.
         */
        public void resetDrawingCore(DrawingCore drawingCore) {
            this.mDC = drawingCore;
        }

    }

    /**
     * Tells whether a drag or scale has been applied since the flag was last cleared.
     */
    public boolean isPointChanged() {
        return isPointChanged;
    }

    public void setPointChanged(boolean pointChanged) {
        this.isPointChanged = pointChanged;
    }
}
