package com.calravik.jewelfie.jfuicommon.tryon2.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Drawing object which draws user's image on the drawing core
 * Contains info about user's image size and rect on screen
 */
public class UserImageDrawingObjectView extends BaseDrawingObjectView {

    /**
     * Holds the image view which draws the users original image
     */
    private ImageView mImageView;

    /**
     * ImageView used to draw user image.
     * Raises delegate callback on drawing of view
     */
	private class UserImageDrawingObjectImageView extends ImageView {
        /**
         * @param context
         */
        public UserImageDrawingObjectImageView(Context context) {
            super(context);
        }

        /**
         * @param context
         * @param attrs
         */
        public UserImageDrawingObjectImageView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        /**
         * Draws the image on canvas
         */
        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            BitmapDrawable d = (BitmapDrawable) getDrawable();

            // The delegate is told only after a real draw: a non-empty canvas, a bitmap drawable
            // and a delegate. The cast expects the drawable to come from setImageBitmap.
            if (canvas.getHeight() > 0 && canvas.getWidth() > 0
                    && d != null && d.getBitmap() != null && mDelegate != null) {
                mDelegate.onDrawingObjectImageDrawn(UserImageDrawingObjectView.this);
            }
        }
    }

    /**
     * Contains basic information about drawing a user image on the core image
     */
    public static class UserImageDrawingState {
        final Matrix drawingMatrix;
        final RectF mRect;
        final PointF mOrigin;
        final float localWidthScaleFactor;
        final float localHeightScaleFactor;

        /**
         * Creates an instance of this class.
         * @param matrix the matrix to use for transforming the stuff on the drawing core.
         * @param localWidth the width to use while transforming.
         * @param localHeight the height to use while transforming.
         */
        public UserImageDrawingState(Matrix matrix, int localWidth, int localHeight) {
            drawingMatrix = matrix;
            RectF mappedRect = new RectF();
            // Mapping an empty rect at (0,0) yields just the matrix translation. For example,
            // scale 2 with translate (10,20) gives an origin of (10,20).
            matrix.mapRect(mappedRect);
            float[] values = new float[9];
            matrix.getValues(values);

            // Only the scale entries are read, so any rotation or skew in the matrix is ignored.
            float widthScaleFactor  = values[0];
            float heightScaleFactor = values[4];

            mOrigin = new PointF(mappedRect.left, mappedRect.top);
            localWidthScaleFactor = widthScaleFactor;
            localHeightScaleFactor = heightScaleFactor;

            mRect = new RectF();
            // The rect starts at (0,0) and holds the scaled size only. For example, a 400x300
            // bitmap at scale 0.5 gives right 200 and bottom 150.
            mRect.right = localWidth * localWidthScaleFactor;
            mRect.bottom = localHeight * localHeightScaleFactor;
        }
    }

    /**
     * @param context
     * @param attr
     */
    public UserImageDrawingObjectView(Context context, AttributeSet attr) {
        super(context, attr);
        init();
    }

    /**
     * @param context
     */
    public UserImageDrawingObjectView(Context context) {
        super(context);
        init();
    }

    /**
     *Empty implementation
     */
    @Override
    protected void initialiseForDrawing() {
    }

    /**
     * Initialises the members
     */
    private void init() {
        mImageView = new UserImageDrawingObjectImageView(getContext());
        mImageView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        mImageView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        mImageView.setAdjustViewBounds(true);
        addView(mImageView);
    }

    /**
     * Sets the image to the image view
     */
    @Override
    protected void setImageBitmap(Bitmap bitmap) {
        mImageView.setImageBitmap(bitmap);
    }

    @Override
    protected void releaseImage() {
        mImageView.setImageBitmap(null);
    }

    /**
     * Retrieve the transformation state, which includes transformation matrix
     * @return
     */
    public UserImageDrawingState getDrawingState() {
        // Null until a bitmap is loaded. Callers such as dispatchDraw skip drawing on null.
        if(mOriginalBitmap == null) {
            return null;
        }

        Matrix matX = mImageView.getImageMatrix();
        return new UserImageDrawingState(matX, mOriginalBitmap.getWidth(), mOriginalBitmap.getHeight());
    }

    /**
     * Configure the snap shot mode and return the bitmap for snap shot
     * @return bitmap of snap shot, or null if called on main thread
     * @throws Exception
     */
    public Bitmap getBitmapForSnapShot() throws Exception {
        // When checkMainThread() is true, no snapshot is made and null is returned instead of
        // throwing.
        if (checkMainThread()) {
            return null;
        } else {
            super.createSnapShot(null, null);
            if (mOriginalBitmap != null) {
                // A mutable ARGB_8888 copy, so the caller can draw on it without changing
                // mOriginalBitmap.
                return mOriginalBitmap.copy(Bitmap.Config.ARGB_8888, true);
            }
        }
        return null;
    }

    /**
     * Sets the delegate implemented by the caller class
     * @param delegate
     */
    public void setDelegate(DrawingCoreView delegate) {
        mDelegate = delegate;
    }
}
