/*
 * Places one jewellery bitmap over the user photo so the jewel's primary marker lands on the
 * user's matching marker. Positions are kept in raw user-image coordinates: applyDeviceScale maps
 * them to the screen with the user image's local scale and origin, panning maps screen deltas
 * back, and snapshots and exports read the raw values. The bitmap sits inside a fixed margin, so
 * the view is shifted and enlarged around the image by that margin.
 */
package com.calravik.jewelfie.jfuicommon.tryon2.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.calravik.jewelfie.jfnetworklib.model.UserPictureFeatureModel;

import java.util.ArrayList;

public class JeweleryImageDrawingObjectView extends SimpleJeweleryDrawingObject {

    /**
     * The view is offset by minus this value and grown by twice it, so the image itself stays at
     * the computed origin.
     */
    private static final int MARGIN_LEFT = 20;
    private static final int MARGIN_TOP = 20;
    private Rect mSize;
    /**
     * Top-left of the scaled jewel in user-image coordinates, before device scale and margin.
     */
    private PointF mRawImageOrigin;
    private PointF mOriginWithLocalScale;
    private Rect mSizeWithLocalScale;
    private ImageView mImageView;

    public JeweleryImageDrawingObjectView(Context context) {
        super(context);
        mSize = new Rect();
        mOriginWithLocalScale = new PointF();
        mSizeWithLocalScale = new Rect();
        init();
    }

    public JeweleryImageDrawingObjectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSize = new Rect();
        mOriginWithLocalScale = new PointF();
        mSizeWithLocalScale = new Rect();
        init();
    }

    @Override
    protected void initialiseForDrawing() {
        // The origin is the user marker minus the scaled jewel marker. Example: user marker (300,
        // 400), jewel marker (50, 10) and scale 0.5 give origin (275, 395).
        double scale = mDrawingInfo.userImageScaleFactor * mDrawingInfo.jewelImageScaleFactor;

        float originX = (float) (mDrawingInfo.userPrimaryMarkerLeftOffset -
                mDrawingInfo.primaryMarkerLeftOffset * scale);

        float originY = (float) (mDrawingInfo.userPrimaryMarkerTopOffset -
                mDrawingInfo.primaryMarkerTopOffset * scale);

        mRawImageOrigin = new PointF(originX, originY);
    }

    @Override
    protected void setImageBitmap(Bitmap bitmap) {
        mImageView.setImageBitmap(bitmap);
        handleImageLoad();
        if (mCurrDisplayState == DrawingCoreView.DisplayState.DisplayStateVisible) {
            invalidate();
        }
    }

    @Override
    protected void releaseImage() {
        mImageView.setImageBitmap(null);
    }

    private void handleImageLoad() {
        double scale = mDrawingInfo.userImageScaleFactor * mDrawingInfo.jewelImageScaleFactor;
        // Truncated to int: a 200x80 bitmap at scale 0.5 becomes 100x40. mOriginalBitmap must be
        // set before this runs.
        float h = (float) (mOriginalBitmap.getHeight() * scale);
        float w = (float) (mOriginalBitmap.getWidth() * scale);
        mSize.left = 0;
        mSize.right = (int) w;
        mSize.top = 0;
        mSize.bottom = (int) h;
    }

    @Override
    protected void applyDeviceScale(UserImageDrawingObjectView.UserImageDrawingState userImageDrawingState) {

        // Example: raw x 275, width scale 2 and user origin x 10 give 540, so the image inside the
        // 20 px margin starts at 560.
        mOriginWithLocalScale.x = (mRawImageOrigin.x * (float) userImageDrawingState.localWidthScaleFactor) +
                (float) userImageDrawingState.mOrigin.x + (-MARGIN_LEFT);

        mOriginWithLocalScale.y = (mRawImageOrigin.y * (float) userImageDrawingState.localHeightScaleFactor) +
                (float) userImageDrawingState.mOrigin.y + (-MARGIN_TOP);

        setX(mOriginWithLocalScale.x);
        setY(mOriginWithLocalScale.y);

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();

        mSizeWithLocalScale.left = 0;
        mSizeWithLocalScale.top = 0;
        mSizeWithLocalScale.right = (int) (mSize.width() * userImageDrawingState.localWidthScaleFactor);
        mSizeWithLocalScale.bottom = (int) (mSize.height() * userImageDrawingState.localHeightScaleFactor);

        // A 100x40 size at scale 2 becomes 200x80, and the view becomes 240x120 once the margins
        // are added.
        layoutParams.width = mSizeWithLocalScale.width() + (2 * MARGIN_LEFT);
        layoutParams.height = mSizeWithLocalScale.height() + (2 * MARGIN_TOP);

        setLayoutParams(layoutParams);

        // The image view, hidden in init, first shows here, once its position and size are set.
        mImageView.setVisibility(VISIBLE);
    }

    @Override
    protected void objectPannedWithDeltaValues(float deltaX, float deltaY) {
        // Screen deltas are divided by the local scale to stay in raw coordinates, so 30 px at
        // scale 2 moves the origin by 15; a data source must be set.
        mRawImageOrigin.x = mRawImageOrigin.x + deltaX / (float) mDataSource.getUserImageDrawingObjectState().localWidthScaleFactor;
        mRawImageOrigin.y = mRawImageOrigin.y + deltaY / (float) mDataSource.getUserImageDrawingObjectState().localHeightScaleFactor;
    }

    @Override
    public void createSnapShot(Canvas rootCanvas, UserImageDrawingObjectView.UserImageDrawingState userImageDrawingState) {
        // The raw origin is read before the superclass step. The jewel is drawn at raw
        // coordinates, with no device scale or margin, resized to mSize, and is skipped if the
        // bitmap is missing or recycled.
        float originX = mRawImageOrigin.x;
        float originY = mRawImageOrigin.y;
        super.createSnapShot(rootCanvas, userImageDrawingState);
        if (mOriginalBitmap != null && !mOriginalBitmap.isRecycled()) {
            float scaleW = (float) (mSize.width()) / mOriginalBitmap.getWidth();
            float scaleH = (float) (mSize.height()) / (mOriginalBitmap.getHeight());
            Matrix mtx = new Matrix();
            mtx.postScale(scaleW, scaleH);
            Bitmap bitmap = Bitmap.createBitmap(mOriginalBitmap, 0, 0, mOriginalBitmap.getWidth(), mOriginalBitmap.getHeight(), mtx, true);
            rootCanvas.drawBitmap(bitmap, originX, originY, null);
        }
    }

    @Override
    public ArrayList<UserPictureFeatureModel> exportCurrentJewelleryDrawingObjectFeatures() {
        UserPictureFeatureModel featureModel = new UserPictureFeatureModel();
        double scale = mDrawingInfo.userImageScaleFactor * mDrawingInfo.jewelImageScaleFactor;
        // This reverses initialiseForDrawing: (275, 395) gives back (300, 400), and after panning
        // the exported marker moves by the pan.
        float primaryX = (float) (mRawImageOrigin.x + mDrawingInfo.primaryMarkerLeftOffset * scale);
        float primaryY = (float) (mRawImageOrigin.y + mDrawingInfo.primaryMarkerTopOffset * scale);
        featureModel.setType(mDrawingInfo.primaryUserFeature);
        featureModel.markerTopOffset = primaryY;
        featureModel.MarkerLeftOffset = primaryX;
        ArrayList<UserPictureFeatureModel> featureModels = new ArrayList<>();
        featureModels.add(featureModel);
        return featureModels;
    }

    // Private Methods
    private void init() {
        // Fills this view minus the margin on every side and stays hidden until applyDeviceScale.
        mImageView = new ImageView(getContext());
        FrameLayout.LayoutParams imageViewLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        imageViewLayoutParams.setMargins(MARGIN_LEFT, MARGIN_TOP, MARGIN_LEFT, MARGIN_TOP);
        mImageView.setLayoutParams(imageViewLayoutParams);
        mImageView.setVisibility(GONE);
        addView(mImageView);
    }
}
