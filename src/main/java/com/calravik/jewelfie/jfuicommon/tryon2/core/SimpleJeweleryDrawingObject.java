package com.calravik.jewelfie.jfuicommon.tryon2.core;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Base class implementation of Drawing Objects which have very simple transform (transition) functionality. <br/>
 * This class extends the BaseDrawingObjectView by adding Pan gesture on the drawing object.
 */
abstract public class SimpleJeweleryDrawingObject extends BaseDrawingObjectView
{
    private float startX, startY;
    private float dx = 0f;
    private float dy = 0f;
    private float prevDx, prevDy;

    /**
     * Simple OnGestureDetector class to get double-tap event on the image
     */
    private GestureDetector mGestureDetector;

    /**
     * Data source for this drawing object.
     * Contains all the informations about drawing state of other drawing objects
     */
    protected IDrawingObjectDataSource mDataSource;

    protected boolean mDeviceScaleApplied = false;

    /**
     * @param context
     */
    public SimpleJeweleryDrawingObject(Context context) {
        super(context);
        init();
    }

    /**
     * @param context
     * @param attr
     */
    public SimpleJeweleryDrawingObject(Context context, AttributeSet attr) {
        super(context, attr);
        init();
    }

    /**
     * Sets the data source for the drawing object. 
     * @param dataSource
     */
    public void setDataSource(IDrawingObjectDataSource dataSource) {
        mDataSource = dataSource;
    }

    /**
     * Draws the drawing object
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Nothing is drawn until the user image has a drawing state and this object has a bitmap.
        if(mDataSource.getUserImageDrawingObjectState() == null || mOriginalBitmap == null) {
            return;
        }

        // The first drawable pass only applies the device scale and requests another draw, so the
        // parent draws only with the scale in place. The flag is never cleared here, so this
        // happens once per instance.
        if(mDeviceScaleApplied == false) {
            mDeviceScaleApplied = true;
            applyDeviceScale(mDataSource.getUserImageDrawingObjectState());
            invalidate(); // draw this view again
            return;
        }

        super.dispatchDraw(canvas);

        postParentDraw(mDataSource.getUserImageDrawingObjectState(), canvas);            
    }

    /**
     * Called on DrawingObjectView after the parent of the DrawingObjectView 
     * has drawn the image on canvas.
     * @param canvas
     */
    protected void postParentDraw(UserImageDrawingObjectView.UserImageDrawingState drawingState, Canvas canvas) {
    }

    /**
     * Sets the initial scale on the drawing object view by taking into account the 
     * drawing state of the underlying user image.
     * @param drawingState
     */
    protected abstract void applyDeviceScale(UserImageDrawingObjectView.UserImageDrawingState drawingState);

    /**
     * @param dx
     * @param dy
     */
    protected abstract void objectPannedWithDeltaValues(float dx, float dy);

    /**
     * Called before panning the image
     * @return true if the point is inside the image
     */
    protected boolean isInImage(MotionEvent e) {
        return true;
    }

    /** 
     * On touch event, pans the image with single touch event
     */
    @Override 
    public boolean onTouchEvent(MotionEvent e) {
        // Fed with every event before the switch, so double-tap detection sees the whole sequence.
        mGestureDetector.onTouchEvent(e); 

        int action = e.getActionMasked();

        switch(action) {

        case MotionEvent.ACTION_DOWN:
            if(mDataSource != null && this instanceof IAdjustableDrawingObject) {
                mDataSource.setCurrentDrawingObject((IAdjustableDrawingObject)this);
            }
            // Returning false on ACTION_DOWN means this view gets no further events of the
            // gesture. The current drawing object is set even when the touch misses the image.
            if(!isInImage(e)) {
                return false;
            }
            // The start is the touch point, so dx on a new drag starts from zero.
            startX = e.getX();
            startY = e.getY();
            break;

        case MotionEvent.ACTION_MOVE:
            dx = e.getX() - startX;
            dy = e.getY() - startY;
            objectPannedWithDeltaValues(dx, dy);

            // dx is measured from the drag start, not from the previous move, and is added to the
            // view position on every move event.
            setX(getX() + dx);
            setY(getY() + dy);
            invalidate();
            break;

        case MotionEvent.ACTION_UP:
            // Last delta of the finished drag.
            prevDx = dx;
            prevDy = dy;
            break;

        // Cancel and pointer actions return false and leave prevDx and prevDy unchanged.
        default:
            return false;
        }

        return true;
    }

    /**
     * Initialize the members
     */
    private void init() {
        // gesture detector for double-tap
        mGestureDetector  = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent ev) {
                if(mDelegate != null) {
                    mDelegate.onDoubleTapConfirmedOnDrawingObject();
                }
                return true;
            }
        });
    }
}
