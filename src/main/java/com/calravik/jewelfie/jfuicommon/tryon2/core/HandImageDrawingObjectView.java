/*
 * Overlays a jewellery bitmap on a hand photo, aligns it to two user markers, and lets the user
 * drag, scale and rotate it. initialiseForDrawing turns the jewellery and user marker pairs into a
 * rotation, a scale factor and an origin in raw photo units. handleImageDownload sizes mSize from
 * the original bitmap and records the first size as the baseline for scaling limits.
 * createBitmapToBeDrawnWithInitialPointsAndRotation then renders the scaled bitmap for the current
 * screen state, and handleChangedImageSize places and sizes the view with a button-sized margin on
 * every side. Touches on the scale icon change mSize and mRawRotationFactor, and
 * exportCurrentJewelleryDrawingObjectFeatures maps the result back to marker positions.
 */
package com.calravik.jewelfie.jfuicommon.tryon2.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.calravik.jewelfie.jfnetworklib.model.FeatureDetectionConfidence;
import com.calravik.jewelfie.jfnetworklib.model.UserPictureFeatureModel;
import com.calravik.jewelfie.jfuicommon.R;
import com.calravik.jewelfie.jfuicommon.utils.UIUtils;

import java.util.ArrayList;

/**
 * Geometry is kept in raw photo units (mRawImageOrigin, mSize) and converted to screen pixels
 * through the data source's local scale factors and origin whenever the bitmap is rebuilt.
 */
public class HandImageDrawingObjectView extends SimpleJeweleryDrawingObject implements IAdjustableDrawingObject
{

    // constants

    private static final String SCALE_N_ROTATE_IMAGE_TAG = "scale_n_rotate_image";
    private static final String DELETE_IMAGE_TAG = "delete_image";
    /**
     * Margin in dp kept on each side of the bitmap; it is the draw offset, the hit-test inset, the
     * extra layout padding and the size of the control icons.
     */
    private static final int BUTTON_SIZE_DP = 40;
    /**
     * Raw width by which the user may shrink the object below its first applied width;
     * handleImageDownload never lets the resulting minimum drop below 20.
     */
    private static final float MIN_DECREASE_IN_WIDTH_BY_USER_APPLIED_SCALE = 150.0f;
    /**
     * Raw width by which the user may grow the object beyond its first applied width.
     */
    private static final float MAX_INCREASE_IN_WIDTH_BY_USER_APPLIED_SCALE = 300.0f;

    // instance variables
    private ImageView mScaleRotateImageView;
    private ImageView mDeleteImageView;

    /**
     * Touch anchors captured on ACTION_DOWN in raw screen coordinates: the scaling start point,
     * the view centre, and the rotation start point.
     */
    private float sInitX, sInitY, sCenterX, sCenterY, sRotateStartX, sRotateStartY;

    /**
     * Scaled copy of the original bitmap drawn inside the margin; when it is null or recycled,
     * postParentDraw rebuilds it instead of drawing.
     */
    private Bitmap mBitmapToBeDrawn;

    /**
     * Object rect in raw photo units; left and top stay 0, so right and bottom double as width and
     * height, and the scale gesture changes only those two.
     */
    private RectF mSize = new RectF();
    /**
     * Top-left of the jewellery in raw photo units, set by initialiseForDrawing and shifted by
     * pans.
     */
    private PointF mRawImageOrigin;
    /**
     * mRawImageOrigin converted to screen pixels for the current drawing state.
     */
    private PointF mLocalScaleAppliedOrigin = new PointF(0, 0);
    /**
     * Added to the layout height in handleChangedImageSize.
     */
    private PointF mInternalImageOrigin = new PointF(0, 0);

    /**
     * Reset and rebuilt on each bitmap creation, so its scale never accumulates.
     */
    private Matrix mAppliedImageMatrix = new Matrix();

    /**
     * Current rotation in degrees; it is applied to the whole view through setRotation, not baked
     * into the bitmap.
     */
    private float mRawRotationFactor;
    private float mInitialRotationFactor = 0f;
    /**
     * Rotation at the start of a touch; each move adds its angle change to this value rather than
     * to the running value.
     */
    private float mTouchStartRotationFactor;

    private Paint mRectPaint = new Paint();

    /**
     * Size from the first handleImageDownload; scale limits and the exported marker positions are
     * measured against it.
     */
    private RectF mOriginalAppliedSize;
    /**
     * Copy of mSize taken on ACTION_DOWN, so size changes during a drag are relative to the drag
     * start.
     */
    private RectF mTouchStartSize;

    private float mUserAppliedScaleFactor = 1.0f;

    /**
     * Multipliers of the first applied width that bound mSize.right while scaling; both are set
     * once in handleImageDownload.
     */
    private float mMaxAllowedIncreaseInWidthFactor = 1.0f;
    private float mMinAllowedDecreaseInWidthFactor = 1.0f;

    /**
     * Ratio of the user marker distance to the jewellery marker distance; it converts jewellery
     * bitmap pixels into raw photo units.
     */
    private double mLocalHandJewellaryScaleFactor;

    // constructor

    public HandImageDrawingObjectView(Context context)
    {
        super(context);
        // Builds the paint and control icons once the superclass has set up the view.
        init();
    }

    public HandImageDrawingObjectView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    // public interface methods

    public boolean isAdjustable()
    {
        return true;
    }

    public void changeDrawingModeAndRedraw()
    {
        // A redraw is enough, because postParentDraw reads the mode and selection on each draw and
        // shows or hides the controls from them.
        invalidate();
    }

    public void changedDrawingObjectSelection()
    {
        // Same as above: selection is read again during the next draw.
        invalidate();
    }

    // overrides from superClass
    /*
     * whenever the image is move on screen
     * (non-Javadoc)
     * @see com
     * .calravik.jewelfie.jfuicommon.tryon2.core.SimpleJeweleryDrawingObject#objectPannedWithDeltaValues(float,
     * float)
     */
    protected void objectPannedWithDeltaValues(float deltaX, float deltaY)
    {
        // Deltas arrive in screen pixels and are divided by the state's scale factor to get raw
        // units; for example, a 30 px drag at factor 1.5 moves the origin by 20.
        mRawImageOrigin.x += deltaX / mDataSource.getUserImageDrawingObjectState().localWidthScaleFactor;
        mRawImageOrigin.y += deltaY / mDataSource.getUserImageDrawingObjectState().localHeightScaleFactor;
    }

    protected void applyDeviceScale(UserImageDrawingObjectView.UserImageDrawingState state)
    {
        // Order matters: handleChangedImageSize reads the new bitmap's size and the screen origin
        // that this call sets.
        this.createBitmapToBeDrawnWithInitialPointsAndRotation(state);
        this.handleChangedImageSize();
    }

    protected void postParentDraw(UserImageDrawingObjectView.UserImageDrawingState state, Canvas canvas)
    {
        super.postParentDraw(state, canvas);

        // IMage Drawing is being done here
        if ((mBitmapToBeDrawn == null || mBitmapToBeDrawn.isRecycled()))
        {
            // On a draw with no usable bitmap, this pass only builds and lays out the bitmap and
            // draws nothing.
            this.createBitmapToBeDrawnWithInitialPointsAndRotation(state);
            this.handleChangedImageSize();
        }
        else
        {
            // The bitmap is offset by the margin on both axes, matching the padding that
            // handleChangedImageSize adds around it.
            float left = this.convertDpToPixel(BUTTON_SIZE_DP, getContext());
            float top = this.convertDpToPixel(BUTTON_SIZE_DP, getContext());
            canvas.drawBitmap(mBitmapToBeDrawn, left, top, null);

            // drawing Scale and Rotate Control if it is in adjust point and selected object
            if (mDataSource.getCurrentDrawingMode() == DrawingCoreView.DrawingMode.ADJUST_POINTS &&
                            mDataSource.getCurrentSelectedDrawingObject() == this)
            {
                // The selection rectangle is inset by half a button, so its corners pass through
                // the centres of the corner-anchored icons.
                left = this.convertDpToPixel(BUTTON_SIZE_DP, getContext()) / 2;
                top = this.convertDpToPixel(BUTTON_SIZE_DP, getContext()) / 2;

                float right = getWidth() - left;
                float bottom = getHeight() - top;

                canvas.drawRect(left, top, right, bottom, mRectPaint);

                showControls();
            }
            else
            {
                hideControls();
            }
        }
    }

    protected boolean isInImage(MotionEvent event)
    {
        boolean result = false;

        // In TRY_ON, a hit counts only inside the bitmap area, which is the view bounds minus the
        // margin, in view-local coordinates; other modes defer to the superclass.
        if (mDataSource.getCurrentDrawingMode() == DrawingCoreView.DrawingMode.TRY_ON)
        {

            float startX, startY, endX, endY;
            startX = this.convertDpToPixel(BUTTON_SIZE_DP, getContext());
            startY = this.convertDpToPixel(BUTTON_SIZE_DP, getContext());

            endX = this.getWidth() - startX;
            endY = this.getHeight() - startY;

            if ((event.getX() >= startX) && (event.getY() >= startY) &&
                            (event.getX() <= endX) && (event.getY() <= endY))
            {
                result = true;
            }
        }
        else
        {
            result = super.isInImage(event);
        }

        return result;

    }

    /**
     * overridden initialiseForDrawing
     */
    protected void initialiseForDrawing()
    {

        // find markers from the marker points
        mRawRotationFactor = (float) Math.toDegrees(Math.atan2(mDrawingInfo.userSecondaryMarkerTopOffset
                        - mDrawingInfo.userPrimaryMarkerTopOffset, mDrawingInfo.userSecondaryMarkerLeftOffset
                        - mDrawingInfo.userPrimaryMarkerLeftOffset)) - (float) Math.toDegrees(Math.atan2(mDrawingInfo.secondaryMarkerTopOffset
                        - mDrawingInfo.primaryMarkerTopOffset, mDrawingInfo.secondaryMarkerLeftOffset
                        - mDrawingInfo.primaryMarkerLeftOffset));

        // The rotation computed above is the angle of the user marker pair minus the angle of the
        // jewellery marker pair, in degrees; for example, horizontal jewellery markers (0°)
        // against user markers with equal dx and dy (45°) give 45.
        mInitialRotationFactor = mRawRotationFactor;

        // Distance between the jewellery markers in bitmap pixels; if they coincide, the division
        // below yields infinity or NaN under double arithmetic.
        double markerSeparation = Math.sqrt(Math.pow(mDrawingInfo.primaryMarkerTopOffset -
                        mDrawingInfo.secondaryMarkerTopOffset, 2) +
                        Math.pow(mDrawingInfo.primaryMarkerLeftOffset -
                                        mDrawingInfo.secondaryMarkerLeftOffset, 2));

        double userMarkerSeparation = Math.sqrt(Math.pow(mDrawingInfo.userPrimaryMarkerTopOffset -
                        mDrawingInfo.userSecondaryMarkerTopOffset, 2) +
                        Math.pow(mDrawingInfo.userSecondaryMarkerLeftOffset -
                                        mDrawingInfo.userPrimaryMarkerLeftOffset, 2));

        // For example, jewellery markers 100 apart and user markers 50 apart give 0.5.
        mLocalHandJewellaryScaleFactor = userMarkerSeparation / markerSeparation;

        // The origin is chosen so that the scaled primary jewellery marker lands on the user's
        // primary marker; user (400, 300), jewellery (60, 40) and scale 0.5 give an origin of
        // (370, 280).
        double rawOriginX = mDrawingInfo.userPrimaryMarkerLeftOffset -
                        mDrawingInfo.primaryMarkerLeftOffset * mLocalHandJewellaryScaleFactor;

        double rawOriginY = mDrawingInfo.userPrimaryMarkerTopOffset - mDrawingInfo.primaryMarkerTopOffset *
                        mLocalHandJewellaryScaleFactor;
        mRawImageOrigin = new PointF((float) rawOriginX, (float) rawOriginY);

    }

    protected void releaseImage()
    {
        // Frees only the scaled copy; postParentDraw rebuilds it on a later draw because the field
        // is set to null.
        if (mBitmapToBeDrawn != null)
        {
            mBitmapToBeDrawn.recycle();
            mBitmapToBeDrawn = null;
        }
    }

    /**
     * overridden createSnapShot
     */
    public void createSnapShot(Canvas canvas, UserImageDrawingObjectView.UserImageDrawingState appliedState)
    {
        // The raw origin is read before the superclass draws its part of the snapshot.
        float left = mRawImageOrigin.x;
        float top = mRawImageOrigin.y;
        super.createSnapShot(canvas, appliedState);

        RectF scaledRect = new RectF(this.mSize);

        if (mOriginalBitmap != null && mOriginalBitmap.isRecycled() == false)
        {
            // The Image to be Applied on snap shot of original Picture
            Matrix rotatedMatrix = new Matrix();
            // Rotation is applied first, then a non-uniform scale to mSize along the snapshot
            // axes. createBitmap returns the bounding box of the transformed image, so a rotated
            // result is larger than mSize, and its top-left is placed at the raw origin.
            rotatedMatrix.postRotate(mRawRotationFactor);
            rotatedMatrix.postScale(scaledRect.width() / mOriginalBitmap.getWidth(), scaledRect.height() /
                            mOriginalBitmap.getHeight());
            Bitmap rotatedBitmap = Bitmap.createBitmap(mOriginalBitmap, 0, 0, mOriginalBitmap.getWidth(),
                            mOriginalBitmap.getHeight(), rotatedMatrix, true);

            canvas.drawBitmap(rotatedBitmap, left, top + 0, null);
        }
    }

    // overrides form parent
    protected void setImageBitmap(Bitmap bitmap)
    {
        // The argument is not read; handleImageDownload sizes everything from mOriginalBitmap.
        this.handleImageDownload();
    }

    /**
     * overridden exportCurrentJewelleryDrawingObjectFeatures
     */
    public ArrayList<UserPictureFeatureModel> exportCurrentJewelleryDrawingObjectFeatures()
    {
        UserPictureFeatureModel firstFeature = new UserPictureFeatureModel();
        firstFeature.setType(mDrawingInfo.primaryUserFeature);
        // Both features are reported as successfully detected in every state.
        firstFeature.setDetectionConfidence(FeatureDetectionConfidence.SUCCESS);

        UserPictureFeatureModel secondFeature = new UserPictureFeatureModel();
        secondFeature.setType(mDrawingInfo.secondaryUserFeature);
        secondFeature.setDetectionConfidence(FeatureDetectionConfidence.SUCCESS);

        // Until the object has loaded, the markers it was given are returned unchanged.
        if (this.mCurrState == BaseDrawingObjectView.BaseDrawingObjectViewState.BaseDrawingObjectViewUnloaded ||
                        this.mCurrState == BaseDrawingObjectView.BaseDrawingObjectViewState.BaseDrawingObjectViewLoading ||
                        this.mCurrState == BaseDrawingObjectView.BaseDrawingObjectViewState.BaseDrawingObjectViewInError)
        {
            // The same data which were provided to the drawing object in the first place;
            firstFeature.markerTopOffset = mDrawingInfo.userPrimaryMarkerTopOffset;
            firstFeature.MarkerLeftOffset = mDrawingInfo.userPrimaryMarkerLeftOffset;

            secondFeature.markerTopOffset = mDrawingInfo.userSecondaryMarkerTopOffset;
            secondFeature.MarkerLeftOffset = mDrawingInfo.userSecondaryMarkerLeftOffset;

        }
        else if (this.mCurrState == BaseDrawingObjectView.BaseDrawingObjectViewState.BaseDrawingObjectViewLoaded)
        {
            // Now during the calculations, a diff from user applied to initial transition and scale is
            // considered. Thus evaluation of the angle between the two points of interest (i.e. initial pair and
            // user chaned pair), are done by taking their angle with the cetre of geometry of the object

            float scaleDiff = this.mSize.width() / this.mOriginalAppliedSize.width();

            // The scaleDiff above is the current width over the first applied width; for example,
            // 140 / 100 = 1.4. Because mSize always starts at (0,0), the corner differences equal
            // the change in width and height.
            float widthDiff = Math.abs(this.mSize.right - this.mOriginalAppliedSize.right);
            float heightDiff = Math.abs(this.mSize.bottom - this.mOriginalAppliedSize.bottom);

            double userFirstMarkerX;
            double userFirstMarkerY;

            double userSecondMarkerX;
            double userSecondMarkerY;

            double centreX;
            double centreY;

            // Growth is split in half on each side, mirroring handleChangedImageSize, which shifts
            // the view left and up by half the size change. For example, width 100 to 140 gives a
            // half-diff of 20; origin x 370 becomes left 350, and the primary marker lies at 350 +
            // 60*0.5*1.4 = 392.
            if (mSize.width() > mOriginalAppliedSize.width())
            {
                // user has pinched out and has increased the size of his object, thus more space to be left

                widthDiff /= 2;
                heightDiff /= 2;

                // value from from top and left ofbject original rectangle, before rotation / scale
                float originalRectLeft = (float) (mRawImageOrigin.x - widthDiff);
                float originalRectTop = (float) (mRawImageOrigin.y - heightDiff);

                userFirstMarkerX = originalRectLeft + (mDrawingInfo.primaryMarkerLeftOffset *
                                mLocalHandJewellaryScaleFactor *
                                scaleDiff);
                userFirstMarkerY = originalRectTop + (mDrawingInfo.primaryMarkerTopOffset *
                                mLocalHandJewellaryScaleFactor *
                                scaleDiff);

                userSecondMarkerX = originalRectLeft + (mDrawingInfo.secondaryMarkerLeftOffset *
                                mLocalHandJewellaryScaleFactor *
                                scaleDiff);
                userSecondMarkerY = originalRectTop + (mDrawingInfo.secondaryMarkerTopOffset *
                                mLocalHandJewellaryScaleFactor *
                                scaleDiff);

                // the co-ordinates of centre of drawing object
                centreY = originalRectTop + (mSize.height() / 2);
                centreX = originalRectLeft + (mSize.width() / 2);

            }
            else
            {

                // When shrinking, the rect's left and top move inward by half the size change,
                // while the marker offsets still scale by scaleDiff.
                if (mSize.width() < mOriginalAppliedSize.width())
                {
                    // user has pinched in and has decreased the size of his object, thus more space to be left

                    widthDiff /= 2;
                    heightDiff /= 2;

                    // value from from top and left ofbject original rectangle, before rotation / scale
                    float originalRectLeft = (float) (mRawImageOrigin.x + widthDiff);
                    float originalRectTop = (float) (mRawImageOrigin.y + heightDiff);

                    userFirstMarkerX = originalRectLeft + (mDrawingInfo.primaryMarkerLeftOffset *
                                    mLocalHandJewellaryScaleFactor *
                                    scaleDiff);
                    userFirstMarkerY = originalRectTop + (mDrawingInfo.primaryMarkerTopOffset *
                                    mLocalHandJewellaryScaleFactor *
                                    scaleDiff);

                    userSecondMarkerX = originalRectLeft + (mDrawingInfo.secondaryMarkerLeftOffset *
                                    mLocalHandJewellaryScaleFactor *
                                    scaleDiff);
                    userSecondMarkerY = originalRectTop + (mDrawingInfo.secondaryMarkerTopOffset *
                                    mLocalHandJewellaryScaleFactor *
                                    scaleDiff);

                    // the co-ordinates of centre of drawing object
                    centreY = originalRectTop + (mSize.height() / 2);
                    centreX = originalRectLeft + (mSize.width() / 2);
                }
                else
                {

                    // just the position changed

                    userFirstMarkerX = mRawImageOrigin.x +
                                    (mDrawingInfo.primaryMarkerLeftOffset * mLocalHandJewellaryScaleFactor);
                    userFirstMarkerY = mRawImageOrigin.y +
                                    (mDrawingInfo.primaryMarkerTopOffset * mLocalHandJewellaryScaleFactor);

                    userSecondMarkerX = mRawImageOrigin.x +
                                    (mDrawingInfo.secondaryMarkerLeftOffset * mLocalHandJewellaryScaleFactor);
                    userSecondMarkerY = mRawImageOrigin.y +
                                    (mDrawingInfo.secondaryMarkerTopOffset * mLocalHandJewellaryScaleFactor);

                    // the co-ordinates of centre of drawing object
                    centreX = mRawImageOrigin.x + mSize.width() / 2;
                    centreY = mRawImageOrigin.y + mSize.height() / 2;
                }

            }

            // distance from centre coordinate
            float firstMarkerRadius = (float) (this.getDistance(centreX, centreY, userFirstMarkerX, userFirstMarkerY));
            float secondMarkerRadius = (float) (this.getDistance(userSecondMarkerX, userSecondMarkerY, centreX,
                            centreY));

            // angle (in radian) from centre coordinate where angle of 3 o clock position is 0 degree anticlock wise
            float firstAngleFromCentre = (float) ((getAngle(userFirstMarkerX, userFirstMarkerY, centreX, centreY) -
                            Math.toDegrees(
                                            Math.atan2(centreY - userFirstMarkerY, centreX - userFirstMarkerX))) / 180.0 * Math.PI);

            // angle (in radian) from centre coordinate where angle of 3 o clock position is 0 degree anticlock wise
            float secondAngleFromCentre = (float) ((getAngle(userSecondMarkerX, userSecondMarkerY, centreX, centreY)
                            - Math.toDegrees(Math.atan2(userSecondMarkerY - centreY, userSecondMarkerX - centreX))) / 180.0 * Math.PI);

            // The angles above add getAngle's quadrant value to an atan2 angle and convert degrees
            // to radians; the first atan2 runs from marker to centre, the second from centre to
            // marker. Rotation goes from degrees to radians, e.g. 45 becomes π/4.
            float rotationInRadian = (float) (mRawRotationFactor / 180.0f * Math.PI);

            // Each marker is placed back at its radius around the centre, with the view rotation
            // removed; cosine feeds the top offset and sine the left offset.
            firstFeature.markerTopOffset = firstMarkerRadius *
                            Math.cos(firstAngleFromCentre - rotationInRadian) + centreY;

            firstFeature.MarkerLeftOffset = firstMarkerRadius *
                            Math.sin(firstAngleFromCentre - rotationInRadian) + centreX;

            secondFeature.markerTopOffset = secondMarkerRadius *
                            Math.cos(secondAngleFromCentre - rotationInRadian) + centreY;

            secondFeature.MarkerLeftOffset = secondMarkerRadius *
                            Math.sin(secondAngleFromCentre - rotationInRadian) + centreX;

        }

        // The list always holds the primary feature first and the secondary second; in a state
        // matched by neither branch, the offsets keep whatever the model already held.
        ArrayList<UserPictureFeatureModel> result = new ArrayList<UserPictureFeatureModel>();
        result.add(firstFeature);
        result.add(secondFeature);

        return result;
    }

    /*
     * when the image bitmap has been set
     */
    private void handleImageDownload()
    {
        // mLocalHandJewellaryScaleFactor must already be set by initialiseForDrawing; before that
        // it is the double default 0, which gives a zero-size rect.
        int originalBitmapWidth = mOriginalBitmap.getWidth();
        int originalBitmapHeight = mOriginalBitmap.getHeight();

        mSize.top = 0f;
        // For example, a 200 x 120 bitmap at factor 0.5 gives a 100 x 60 rect.
        mSize.bottom = (float) (originalBitmapHeight * mLocalHandJewellaryScaleFactor);

        mSize.left = 0f;
        mSize.right = (float) (originalBitmapWidth * mLocalHandJewellaryScaleFactor);

        // The baseline and limits are fixed only on the first call; later calls resize mSize but
        // keep the first limits.
        if (mOriginalAppliedSize == null)
        {
            mOriginalAppliedSize = new RectF(0, 0, mSize.width(), mSize.height());

            // For width 100: (300 + 100) / 100 = 4, so the width may grow up to 400.
            mMaxAllowedIncreaseInWidthFactor = (float) ((MAX_INCREASE_IN_WIDTH_BY_USER_APPLIED_SCALE +
                            mOriginalAppliedSize.width()) / mOriginalAppliedSize.width());

            // For width 400: (400 - 150) / 400 = 0.625, a minimum of 250. For width 100: max(20,
            // -50) / 100 = 0.2, a minimum of 20.
            mMinAllowedDecreaseInWidthFactor = (float) (Math.max(20.0f,
                            (mOriginalAppliedSize.width() - MIN_DECREASE_IN_WIDTH_BY_USER_APPLIED_SCALE)) /
                            mOriginalAppliedSize.width());

        }

        // Only a visible object is redrawn.
        if (mCurrDisplayState == DrawingCoreView.DisplayState.DisplayStateVisible)
        {
            this.invalidate();
        }
    }

    /**
     * this method will handle the change in scale by user
     */
    private void handleChangedImageSize()
    {
        // Half the size change on each axis; mSize.right equals the width because left is 0.
        float widthDiff = (mSize.right - mOriginalAppliedSize.width()) / 2;
        float heightDiff = (mSize.bottom - mOriginalAppliedSize.height()) / 2;

        float scalePixelSize = (int) mSize.width() - (int) mOriginalAppliedSize.width();

        // The view is shifted left by half the growth plus the margin, so the bitmap stays centred
        // on its screen origin; origin 500, growth 40 and margin 120 give x = 500 - 20 - 120 =
        // 360.
        this.setX((float) (mLocalScaleAppliedOrigin.x - (widthDiff + this.convertDpToPixel(BUTTON_SIZE_DP, getContext()))));
        this.setY((float) (mLocalScaleAppliedOrigin.y - (heightDiff + this.convertDpToPixel(BUTTON_SIZE_DP, getContext()))));

        // The parent must supply FrameLayout params, and mBitmapToBeDrawn and mOriginalAppliedSize
        // must already exist, otherwise this throws.
        FrameLayout.LayoutParams originalLayoutParams = (FrameLayout.LayoutParams) this.getLayoutParams();
        // The view is as wide as the bitmap plus one margin on each side.
        originalLayoutParams.width = mBitmapToBeDrawn.getWidth() + 2 * this.convertDpToPixel(BUTTON_SIZE_DP, getContext());
        originalLayoutParams.height = (int) (mBitmapToBeDrawn.getHeight() + mInternalImageOrigin.y + 2 * this.convertDpToPixel(BUTTON_SIZE_DP, getContext()));
        this.setLayoutParams(originalLayoutParams);
    }


    /**
     * This method will help in creating a bitamp to be used for drawing on canvas according to the initial
     * defined parameter
     */
    private void createBitmapToBeDrawnWithInitialPointsAndRotation(UserImageDrawingObjectView.UserImageDrawingState state)
    {
        // Cleared first so each rebuild starts from identity instead of compounding the previous
        // scale.
        mAppliedImageMatrix.reset();

        // Rotation
        if (mRawRotationFactor != 0)
        {
            // A zero rotation is skipped, so a rotation already on the view is not reset here.
            this.setRotation(mRawRotationFactor);
        }

        // set the scale applied origin
        mLocalScaleAppliedOrigin.x = (mRawImageOrigin.x * state.localWidthScaleFactor + state.mOrigin.x);
        mLocalScaleAppliedOrigin.y = (mRawImageOrigin.y * state.localHeightScaleFactor + state.mOrigin.y);
        // Scales the original bitmap to mSize in screen pixels; a raw width of 100 at factor 1.5
        // from a 200 px bitmap gives 0.75, i.e. 150 px.
        mAppliedImageMatrix.postScale((float) ((mSize.width() * state.localWidthScaleFactor) / mOriginalBitmap.getWidth()),
                        (float) ((mSize.height() * state.localHeightScaleFactor) / mOriginalBitmap.getHeight()));

        // If the original bitmap reports a zero dimension, that dimension falls back to 100.
        int bitmapWidth = 100, bitmapHeight = 100;
        if (mOriginalBitmap.getWidth() != 0)
        {
            bitmapWidth = mOriginalBitmap.getWidth();
        }
        if (mOriginalBitmap.getHeight() != 0)
        {
            bitmapHeight = mOriginalBitmap.getHeight();
        }

        // Filtering is on, so the scaled result is smoothed.
        mBitmapToBeDrawn = Bitmap.createBitmap(mOriginalBitmap, 0, 0, bitmapWidth, bitmapHeight, mAppliedImageMatrix, true);
    }


    /**
     * This method will convert dp into pixel
     *
     * @param dp      : dp value to be converted
     * @param context : context of application
     *
     * @return : int value of pixel
     */
    private int convertDpToPixel(int dp, Context context)
    {
        // Returns whole pixels, so callers work in ints.
        return UIUtils.dpToPx(context, dp);
    }

    /**
     * method to get distance between two points
     *
     * @param x1 : x coordinate of first point
     * @param y1 : y coordinate of first point
     * @param x2 : x coordinate of second point
     * @param y2 : y coordinate of second point
     *
     * @return : return double value of distance
     */
    private double getDistance(double x1, double y1, double x2, double y2)
    {
        // Plain Euclidean distance.
        return Math.sqrt(Math.pow((y2 - y1), 2) + Math.pow((x2 - x1), 2));
    }

    /**
     * method will derive the angle from center of object to the given from coordinate of x and y with angle of
     * 3 o clock position of dial consider to be of zero degree
     *
     * @param userX : user x coordinate
     * @param userY : user y coordinate
     * @param x     : x coordinate
     * @param y     : y coordinate
     *
     * @return : returns angle from center to user coordinate
     */
    private float getAngle(double userX, double userY, double x, double y)
    {
        // Returns a fixed quadrant value relative to (x, y), with screen y growing downward.
        // Right-below gives 90, right-above 360, left-above 270 and left-below 180. A point
        // sharing either coordinate with (x, y) gives 0.
        if ((userX > x) && (userY > y))
        {
            return 90;
        }
        else if ((userX > x) && (userY < y))
        {
            return 360;
        }
        else if ((userX < x) && (userY < y))
        {
            return 270;
        }
        else if ((userX < x) && (userY > y))
        {
            return 180;
        }
        return 0;
    }

    // init method
    private void init()
    {
        // Outline paint for the selection rectangle drawn in adjust mode.
        mRectPaint.setStyle(Paint.Style.STROKE);
        mRectPaint.setAntiAlias(true);
        mRectPaint.setColor(Color.WHITE);
        // adjustment
        mScaleRotateImageView = new ImageView(this.getContext());
        mDeleteImageView = new ImageView(this.getContext());

        // The touch listener uses these tags to recognise the scale icon.
        mScaleRotateImageView.setTag(SCALE_N_ROTATE_IMAGE_TAG);
        mDeleteImageView.setTag(DELETE_IMAGE_TAG);
        mScaleRotateImageView.setImageDrawable(getResources().getDrawable(R.drawable.scale_icon));
        FrameLayout.LayoutParams scaleImageLayoutParams = new FrameLayout.LayoutParams(this.convertDpToPixel(BUTTON_SIZE_DP, getContext()),
                        this.convertDpToPixel(BUTTON_SIZE_DP, getContext()));
        // The scale icon sits in the bottom-right corner and the delete icon in the top-left, each
        // filling one margin-sized square.
        scaleImageLayoutParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;

        FrameLayout.LayoutParams deleteImageLayoutParams = new FrameLayout.LayoutParams(this.convertDpToPixel(BUTTON_SIZE_DP, getContext()),
                        this.convertDpToPixel(BUTTON_SIZE_DP, getContext()));
        deleteImageLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;

        this.addView(mScaleRotateImageView, scaleImageLayoutParams);

        mDeleteImageView.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {

            }
        });

        // Dragging the scale icon drives both scaling and rotation.
        mScaleRotateImageView.setOnTouchListener(mTouchListener);
    }

    /**
     * One drag both resizes the object, by the change in the touch's distance from the view
     * centre, and rotates it, by the change in the touch's angle around that centre.
     */
    private View.OnTouchListener mTouchListener = new View.OnTouchListener()
    {

        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            // Events from any other view fall through and are reported as consumed.
            if (v.getTag().equals(SCALE_N_ROTATE_IMAGE_TAG))
            {
                switch (event.getActionMasked())
                {
                    case MotionEvent.ACTION_DOWN:
                        // anchor for scaling
                        sInitX = event.getRawX();
                        sInitY = event.getRawY();

                        // Centre for rotation
                        sCenterX = HandImageDrawingObjectView.this.getX() + HandImageDrawingObjectView.this.getWidth() / 2f;
                        sCenterY = HandImageDrawingObjectView.this.getY() + HandImageDrawingObjectView.this.getHeight() / 2f;

                        // initial point for rotation
                        sRotateStartX = event.getRawX();
                        sRotateStartY = event.getRawY();

                        // Snapshots taken here make every move relative to the drag start instead
                        // of accumulating.
                        mTouchStartRotationFactor = mRawRotationFactor;
                        mTouchStartSize = new RectF(mSize);

                        break;

                    case MotionEvent.ACTION_MOVE:
                        boolean needToRedrawImage = false;

                        // for scaling
                        double distance = getDistance(sCenterX, sCenterY, sInitX, sInitY);
                        double distance2 = getDistance(sCenterX, sCenterY, event.getRawX(), event.getRawY());

                        if (distance2 > distance)
                        {
                            double deltaWidth = (distance2 - distance);

                            // Growth is applied only while it stays under the maximum width;
                            // otherwise mSize keeps its last accepted value.
                            if (mTouchStartSize.right + deltaWidth < mOriginalAppliedSize.width() *
                                            mMaxAllowedIncreaseInWidthFactor)
                            {
                                double deltaHeight = ((float) mOriginalBitmap.getHeight()
                                                / (float) mOriginalBitmap.getWidth()) *
                                                deltaWidth;

                                mSize.right = (float) (mTouchStartSize.right + deltaWidth);

                                mSize.bottom = (float) (mTouchStartSize.bottom + deltaHeight);

                                needToRedrawImage = true;
                            }
                        }
                        else
                        {
                            double deltaWidth = (distance - distance2);

                            // Shrinking is applied only while the width stays above the minimum.
                            if (mTouchStartSize.right - deltaWidth > mOriginalAppliedSize.width() *
                                            mMinAllowedDecreaseInWidthFactor)
                            {
                                double deltaHeight = ((float) mOriginalBitmap.getHeight()
                                                / (float) mOriginalBitmap.getWidth()) *
                                                deltaWidth;

                                mSize.right = (float) (mTouchStartSize.right - deltaWidth);

                                mSize.bottom = (float) (mTouchStartSize.bottom - deltaHeight);

                                needToRedrawImage = true;
                            }
                        }

                        // The rotation change is the angle of the current touch minus the angle at
                        // touch-down, both around the centre; starting straight right (0°) and
                        // moving straight below (90°, since y grows downward) gives +90.
                        double y1 = sRotateStartY - sCenterY;
                        double x1 = sRotateStartX - sCenterX;
                        float angle1 = (float) Math.toDegrees(Math.atan2(y1, x1));
                        double y2 = event.getRawY() - sCenterY;
                        double x2 = event.getRawX() - sCenterX;
                        float angle2 = (float) Math.toDegrees(Math.atan2(y2, x2));
                        float changeInRot = angle2 - angle1;

                        if (changeInRot != 0)
                        {
                            // The result must stay strictly between -45 and 45 degrees; otherwise
                            // the previous rotation is kept.
                            if (((mTouchStartRotationFactor + changeInRot) > -45) && ((mTouchStartRotationFactor + changeInRot) < 45))
                            {
                                mRawRotationFactor = mTouchStartRotationFactor + changeInRot;
                                setRotation(mRawRotationFactor);
                            }
                        }

                        // Only a size change needs a new bitmap, because rotation is handled by
                        // setRotation alone.
                        if (needToRedrawImage)
                        {
                            // need to recreate image bitmap
                            HandImageDrawingObjectView.this.createBitmapToBeDrawnWithInitialPointsAndRotation(mDataSource.getUserImageDrawingObjectState());
                            HandImageDrawingObjectView.this.handleChangedImageSize();
                        }

                        break;

                    case MotionEvent.ACTION_UP:
                        // Clears the drag snapshots after the finger lifts.
                        mTouchStartRotationFactor = 0;
                        mTouchStartSize = new RectF();
                        break;

                    default:
                        // Other actions, such as cancel, are reported as not handled.
                        return false;
                }
            }
            return true;
        }
    };

    // show the rotate / Scale and delete control of the image

    /**
     * this method will hide the control of the the object while moving from adjust point to paint mode
     */
    private void hideControls()
    {
        // INVISIBLE keeps the icons' layout space, so the view's size does not change when the
        // controls toggle.
        mScaleRotateImageView.setVisibility(View.INVISIBLE);
        mDeleteImageView.setVisibility(View.INVISIBLE);
    }

    /**
     * this method will show the scale / rotate and delete controls of the object
     */
    private void showControls()
    {
        mScaleRotateImageView.setVisibility(View.VISIBLE);
        mDeleteImageView.setVisibility(View.VISIBLE);
    }
}
