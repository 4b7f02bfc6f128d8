package com.calravik.jewelfie.ui.views;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view that fits its picture and lets the user pinch to zoom, up to the maximum zoom, and
 * drag the zoomed picture around.
 */
public class TouchImageView extends AppCompatImageView {

    private static final float MIN_ZOOM = 1f;

    private float mMaxZoom = 3f;
    private float mCurrentZoom = MIN_ZOOM;
    private final Matrix mMatrix = new Matrix();
    private final PointF mLastTouch = new PointF();
    private ScaleGestureDetector mScaleDetector;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The factor is clipped so the zoom stays between the fitted size and mMaxZoom.
                float factor = detector.getScaleFactor();
                float newZoom = Math.max(MIN_ZOOM, Math.min(mMaxZoom, mCurrentZoom * factor));
                factor = newZoom / mCurrentZoom;
                mCurrentZoom = newZoom;
                mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                setImageMatrix(mMatrix);
                if (mCurrentZoom == MIN_ZOOM) {
                    fitImage();
                }
                return true;
            }
        });
    }

    /**
     * Zoom limit relative to the fitted picture, e.g. 2.4 lets it grow to 2.4 times its fitted size.
     */
    public void setMaxZoom(float maxZoom) {
        mMaxZoom = maxZoom;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    /**
     * Centres the picture, scaled to fit the view, and resets the zoom.
     */
    private void fitImage() {
        Drawable drawable = getDrawable();
        if (drawable == null || getWidth() == 0 || getHeight() == 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        float scale = Math.min((float) getWidth() / drawable.getIntrinsicWidth(),
                (float) getHeight() / drawable.getIntrinsicHeight());
        mMatrix.setScale(scale, scale);
        mMatrix.postTranslate((getWidth() - drawable.getIntrinsicWidth() * scale) / 2,
                (getHeight() - drawable.getIntrinsicHeight() * scale) / 2);
        mCurrentZoom = MIN_ZOOM;
        setImageMatrix(mMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastTouch.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                // Dragging moves the picture only while it is zoomed in and one finger is down.
                if (mCurrentZoom > MIN_ZOOM && !mScaleDetector.isInProgress()) {
                    mMatrix.postTranslate(event.getX() - mLastTouch.x, event.getY() - mLastTouch.y);
                    setImageMatrix(mMatrix);
                }
                mLastTouch.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_POINTER_UP: {
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                mLastTouch.set(event.getX(remaining), event.getY(remaining));
                break;
            }
            default:
                break;
        }
        return true;
    }
}
