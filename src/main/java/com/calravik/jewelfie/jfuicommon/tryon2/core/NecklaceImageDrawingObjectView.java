package com.calravik.jewelfie.jfuicommon.tryon2.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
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
 * A subclass of SimpleJeweleryDrawingObject that draws a necklace placed
 * between two user neck points. In adjust points mode it shows controls
 * that let the user scale and skew the necklace image.
 */
public class NecklaceImageDrawingObjectView extends SimpleJeweleryDrawingObject implements IAdjustableDrawingObject {

	// Internal variables related to object adjustment.
	private static final String SCALE_IMAGE_TAG = "scale_image";
	private static final String SKEW_CW_TAG = "skew_cw_image";
	private static final String SKEW_CCW_TAG = "skew_ccw_image";
	private static final String DELETE_IMAGE_TAG = "delete_image";
	private static final int BUTTON_SIZE_DP = 40;

	/**
	 * Limits on user scaling, in the same units as mSize: the width may grow by at most this
	 * amount over the first fitted width.
	 */
	private static final float MAX_INCREASE_IN_WIDTH_BY_USER_APPLIED_SCALE = 200;
	/**
	 * The width may shrink by at most this amount, but never below it.
	 */
	private static final float MIN_DECREASE_IN_WIDTH_BY_USER_APPLIED_SCALE = 100;

	private ImageView mScaleImageView;
	private ImageView mSkewCCWImageView;
	private ImageView mSkewCWImageView;
	private ImageView mDeleteImageView;

	private RectF mSize = new RectF();
	private PointF mRawImageOrigin;
	private PointF mLocalScaleAppliedOrigin = new PointF(0, 0);
	/**
	 * Holds the upward room left for a negative skew.
	 */
	private PointF mInternalImageOrigin = new PointF(0, 0);
	/**
	 * Any skewing applied to the image will be dumped here as an optimisation.
	 * We will do all the skewing on mOriginalBitmap and it will be cached here
	 * for drawing
	 */
	private Bitmap mBitmapToBeDrawn;
	/**
	 * Reused and reset on every rebuild.
	 */
	private Matrix mAppliedImageMatrix = new Matrix();
	/**
	 * Skew computed from the user points. The export measures user skew against it.
	 */
	private float mInitialSkewFactor = 0;
	private float mRawSkewFactor;
	private double mLocalNecklaceScaleFactor;

	private Paint mRectPaint = new Paint();

	/**
	 * 1 means the size originally fitted to the user points.
	 */
	private float mUserAppliedScaleFactor = 1;
	/**
	 * Null until the first image load. After that it is the reference for the scale limits and for
	 * centring.
	 */
	private RectF mOriginalAppliedSize;
	private RectF mTouchStartSize;
	private float mMaxAllowedIncreaseInWidthFactor = 1;
	private float mMinAllowedDecreaseInWidthFactor = 1;
	private float sInitX;
	private float sInitY;
	private float sCenterX;
	private float sCenterY;

	public NecklaceImageDrawingObjectView(Context context) {
		super(context);
		init();
	}

	public NecklaceImageDrawingObjectView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@Override
	public void changeDrawingModeAndRedraw() {
		// Invalidate the screen so that all the buttons can be drawn if we
		// switch to adjust point mode or take it away
		// if it goes to try-on mode
		invalidate();
	}

	@Override
	public void changedDrawingObjectSelection() {
		// This means that this object has either been selected or unselected
		// based on current selected object references from user jewellery
		// drawing mode state.
		// Just redraw the view.
		this.invalidate();
	}

	@Override
	public boolean isAdjustable() {
		return true;
	}

	/**
	 * The bitmap is rebuilt before layout because layout reads its size.
	 */
	@Override
	protected void applyDeviceScale(UserImageDrawingObjectView.UserImageDrawingState currentState) {
		// Since new device scale has been applied, we need to redraw our cached bitmap.
		createBitmapToBeDrawnWithInitialPointsAndSkew(currentState);
		// Layout us newly
		handleChangedImageSize();
	}

	@Override
	protected void objectPannedWithDeltaValues(float deltaXInDevice, float deltaYInDevice) {
		// We need the deltas with respect to the current scale of jewellery.
		mRawImageOrigin.x += (deltaXInDevice / mDataSource.getUserImageDrawingObjectState().localWidthScaleFactor);
		// Example: a 30 px drag at scale 1.5 moves the origin by 20 units.
		mRawImageOrigin.y += (deltaYInDevice / mDataSource.getUserImageDrawingObjectState().localHeightScaleFactor);
	}

	@Override
	protected void postParentDraw(UserImageDrawingObjectView.UserImageDrawingState currentState, Canvas canvas) {
		super.postParentDraw(currentState, canvas);
		// releaseImage recycles this bitmap, so a recycled one counts as missing and is rebuilt
		// below.
		if (mBitmapToBeDrawn != null && !mBitmapToBeDrawn.isRecycled()) {
			// The bitmap is drawn inside a frame that leaves room for the controls.
			float xOffset = convertDpToPixel(BUTTON_SIZE_DP, this
					.getContext());
			float yOffset = convertDpToPixel(BUTTON_SIZE_DP, this
					.getContext());

			canvas.drawBitmap(mBitmapToBeDrawn, xOffset, yOffset, null);
			
			if (mDataSource.getCurrentDrawingMode() == DrawingCoreView.DrawingMode.ADJUST_POINTS && mDataSource.getCurrentSelectedDrawingObject() == this) {
				float frameSizeAdjustInPx = convertDpToPixel(BUTTON_SIZE_DP, this
						.getContext()) / 2;
				// The frame is inset by half a button, so the corner buttons sit centred on its
				// corners.
				canvas.drawRect(frameSizeAdjustInPx, frameSizeAdjustInPx, getWidth() - frameSizeAdjustInPx, getHeight()
						- frameSizeAdjustInPx, mRectPaint);
				showControls();
			}else{
				hideControls();
			}
			return;
		}

		// No usable cached bitmap yet; create it and lay us out.
		createBitmapToBeDrawnWithInitialPointsAndSkew(currentState);
		// Layout reads the size of mBitmapToBeDrawn, so the bitmap must be built first.
		handleChangedImageSize();
	}

	/**
	 * As the drawn image has more space for Adjusting the points, it takes a
	 * little tweaking in order to hit test the image.
	 */
	@Override
	protected boolean isInImage(MotionEvent event) {
		boolean toReturn = false;
		if (mDataSource.getCurrentDrawingMode() == DrawingCoreView.DrawingMode.TRY_ON) {

			// In try on mode, any hit test needs to take care of the
			// bitmap offsets, so we check if the touch was inside
			// the drawn bitmap.
			float xOffset = convertDpToPixel(BUTTON_SIZE_DP, this
					.getContext());
			float yOffset = convertDpToPixel(BUTTON_SIZE_DP, this
					.getContext());

			// In try-on mode the button margin is excluded from the hit test.
			boolean xHit = ((event.getX() >= xOffset) && (event.getX() <= (this
					.getWidth() - xOffset)));
			boolean yHit = ((event.getY() >= yOffset) && (event.getY() <= (this
					.getHeight() - yOffset)));
			toReturn = (xHit) && (yHit);
		} else {
			// In other modes, a hit test (which needs to be exclusive) will
			// involve the entire frame.
			toReturn = super.isInImage(event);
		}

		return toReturn;
	}

	@Override
	protected void initialiseForDrawing() {
		double userNeckYDiff = mDrawingInfo.userSecondaryMarkerTopOffset - mDrawingInfo.userPrimaryMarkerTopOffset;
		double userNeckXDiff = mDrawingInfo.userSecondaryMarkerLeftOffset - mDrawingInfo.userPrimaryMarkerLeftOffset;

		// The skew factor is the user neck angle expressed as a fraction of 45 degrees.
		mRawSkewFactor = mInitialSkewFactor = (float) ((userNeckXDiff > 0 ? Math.atan(userNeckYDiff / userNeckXDiff) : 0) / Math
				.toRadians(45));

		// Vertical shift of the necklace's secondary marker caused by the skew. It is added before
		// the marker distance is measured.
		double skewOffset = mRawSkewFactor * mDrawingInfo.secondaryMarkerLeftOffset;

		// Distance between the necklace marker points after the skew is applied.
		double unscaledNecklacePtDist = Math.sqrt(Math.pow(mDrawingInfo.primaryMarkerTopOffset
				- (mDrawingInfo.secondaryMarkerTopOffset + skewOffset), 2)
				+ Math.pow(mDrawingInfo.primaryMarkerLeftOffset - mDrawingInfo.secondaryMarkerLeftOffset, 2));

		// The horizontal distance between the user points is never taken below 100.
		double userPointsXDist = Math.max(mDrawingInfo.userSecondaryMarkerLeftOffset - mDrawingInfo.userPrimaryMarkerLeftOffset, 100.0);

		// The scale maps the necklace marker distance onto the user point distance. User points
		// 200 apart horizontally and necklace markers 100 apart give 2.
		mLocalNecklaceScaleFactor = Math.sqrt(Math.pow(mDrawingInfo.userPrimaryMarkerTopOffset
				- mDrawingInfo.userSecondaryMarkerTopOffset, 2) + Math.pow(userPointsXDist, 2))
				/ unscaledNecklacePtDist;

		// Place the scaled necklace so that its primary marker lies on the user's primary point.
		double necklaceOriginX = mDrawingInfo.userPrimaryMarkerLeftOffset - mDrawingInfo.primaryMarkerLeftOffset
				* mLocalNecklaceScaleFactor;
		// Example: user primary point (200, 300), necklace primary marker (50, 10) and scale 2
		// give an origin of (100, 280).
		double necklaceOriginY = mDrawingInfo.userPrimaryMarkerTopOffset - mDrawingInfo.primaryMarkerTopOffset
				* mLocalNecklaceScaleFactor;

		mRawImageOrigin = new PointF((float) necklaceOriginX, (float) necklaceOriginY);
	}

	@Override
	protected void setImageBitmap(Bitmap bitmap) {
		// The argument is ignored; the size is taken from mOriginalBitmap, which must already be
		// set.
		handleImageDownload();
	}

	/**
	 * Sets up the necklace size once the image has been loaded.
	 */
	private void handleImageDownload() {
		int bmpWidth = mOriginalBitmap.getWidth();
		int bmpHeight = mOriginalBitmap.getHeight();

		mSize.top = 0;
		mSize.bottom = (float) (bmpHeight * mLocalNecklaceScaleFactor);
		mSize.left = 0;
		mSize.right = (float) (bmpWidth * mLocalNecklaceScaleFactor);

		// For controlling user application scale
		if (mOriginalAppliedSize == null) {
			mOriginalAppliedSize = new RectF(0, 0, mSize.width(), mSize.height());
			// The limits are set only on the first load, so the first fitted size stays the
			// reference. With an original width of 300 the max factor is (300 + 200) / 300 ≈ 1.667
			// and the min is max(100, 200) / 300 ≈ 0.667, so the width stays between 200 and 500.
			mMaxAllowedIncreaseInWidthFactor = (mOriginalAppliedSize.width() + MAX_INCREASE_IN_WIDTH_BY_USER_APPLIED_SCALE) / mOriginalAppliedSize.width();
			mMinAllowedDecreaseInWidthFactor = (Math.max(MIN_DECREASE_IN_WIDTH_BY_USER_APPLIED_SCALE, mOriginalAppliedSize.width()
					- MIN_DECREASE_IN_WIDTH_BY_USER_APPLIED_SCALE))
					/ mOriginalAppliedSize.width();
		}
		// The redraw is skipped while the object is not visible.
		if (mCurrDisplayState == DrawingCoreView.DisplayState.DisplayStateVisible) {
			invalidate();
		}
	}

	@Override
	protected void releaseImage() {
		// If our under laying image is released, we must destroy our
		// mBitmapToBeDrawn
		// also!!!
		if (mBitmapToBeDrawn != null) {
			mBitmapToBeDrawn.recycle();
			// Cleared so the next draw rebuilds the bitmap.
			mBitmapToBeDrawn = null;
		}
	}

	@Override
	public void createSnapShot(Canvas canvas, UserImageDrawingObjectView.UserImageDrawingState currentState) {
		// Copies taken before the super call, so the drawn position uses the values from the
		// moment of the call.
		PointF rawImageOrigin = new PointF(mRawImageOrigin.x, mRawImageOrigin.y);
		float rawSkewFactor = mRawSkewFactor;
		float skewOffset;

		// Call the super method to first let the canvas be modified by creating
		// its offset
		// and scale.
		super.createSnapShot(canvas, currentState);

		// Apply the required scaling and other transformations for this Bitmap
		// drawing object
		RectF destFinalRectF = new RectF(mSize);
		Matrix finalMatrix = new Matrix();

		// A negative skew moves the top of the image up, so the origin has to
		// be shifted accordingly.
		skewOffset = 0;

		// Same rule as the cached bitmap: height 200 and skew -0.1 draw the image 20 above the
		// origin.
		if (rawSkewFactor < 0) {
			skewOffset = -(Math.abs(destFinalRectF.height() * rawSkewFactor));
		}

		// Do this only if a valid bitmap exists
		if (mOriginalBitmap != null && !mOriginalBitmap.isRecycled()) {
			// The scale is only to mSize, without the device scale, because the snapshot canvas is
			// already scaled.
			finalMatrix.postSkew(0, rawSkewFactor);
			finalMatrix.postScale(destFinalRectF.width() / mOriginalBitmap.getWidth(), destFinalRectF.height() / mOriginalBitmap.getHeight());

			// Now get the bitmap of this object draw it - we don't bother about
			// the scale factor of the destination here
			// as the offscreen snapshot canvas will be drawn on a scaled canvas
			Bitmap snapShotBitmap = Bitmap.createBitmap(mOriginalBitmap, 0, 0, mOriginalBitmap.getWidth(), mOriginalBitmap.getHeight(), finalMatrix, true);
			// Now draw
			canvas.drawBitmap(snapShotBitmap, rawImageOrigin.x, rawImageOrigin.y + skewOffset, null);
		}
	}

	/**
	 * Export this drawing object as an array of Feature models. The user's
	 * scaling and skewing are converted back into the two marker points.
	 */
	@Override
	public ArrayList<UserPictureFeatureModel> exportCurrentJewelleryDrawingObjectFeatures() {

		// First intialise the Primary Feature model
		UserPictureFeatureModel importantFeature = new UserPictureFeatureModel();

		importantFeature.setType(mDrawingInfo.primaryUserFeature);
		importantFeature.setDetectionConfidence(FeatureDetectionConfidence.SUCCESS);

		UserPictureFeatureModel unImportantFeature = new UserPictureFeatureModel();

		// The secondary feature carries the skew applied by the user.
		unImportantFeature.setType(mDrawingInfo.secondaryUserFeature);
		unImportantFeature.setDetectionConfidence(FeatureDetectionConfidence.SUCCESS);

		// Any other state not listed here leaves both features without offsets.
		if (mCurrState == BaseDrawingObjectView.BaseDrawingObjectViewState.BaseDrawingObjectViewUnloaded
				|| mCurrState == BaseDrawingObjectView.BaseDrawingObjectViewState.BaseDrawingObjectViewLoading
				|| mCurrState == BaseDrawingObjectView.BaseDrawingObjectViewState.BaseDrawingObjectViewInError) {
			// Without a loaded image just copy the user points.
			importantFeature.markerTopOffset = mDrawingInfo.userPrimaryMarkerTopOffset;
			importantFeature.MarkerLeftOffset = mDrawingInfo.userPrimaryMarkerLeftOffset;

			unImportantFeature.markerTopOffset = mDrawingInfo.userSecondaryMarkerTopOffset;
			unImportantFeature.MarkerLeftOffset = mDrawingInfo.userSecondaryMarkerLeftOffset;

		} else if (mCurrState == BaseDrawingObjectView.BaseDrawingObjectViewState.BaseDrawingObjectViewLoaded) {

			// The current point of interest is the current image that is
			// being drawn, properties like width, height, skew angle
			// are computable.
			float userAppliedGlassesScale = (mSize.width() / mOriginalBitmap.getWidth());

			// Half of the growth is removed because handleChangedImageSize grows the image evenly
			// on both sides. A width going from 300 to 360 moves the marker back by 30.
			float widthMoveAux = (mSize.width() - mOriginalAppliedSize.width()) / 2;
			float heightMoveAux = (mSize.height() - mOriginalAppliedSize.height()) / 2;

			// The important point follows from the drawn origin and size.
			importantFeature.MarkerLeftOffset = (mRawImageOrigin.x - widthMoveAux + (mDrawingInfo.primaryMarkerLeftOffset * userAppliedGlassesScale));
			importantFeature.markerTopOffset = (mRawImageOrigin.y - heightMoveAux + (mDrawingInfo.primaryMarkerTopOffset * userAppliedGlassesScale));

			// First find how much the angle shifted relative to the
			// initial skew, in degrees.
			float rotationAngleFromOriginalInDegree = ((mRawSkewFactor - mInitialSkewFactor) * 45);
			double xInc = 0;

			// The secondary point rises or falls by tan(angle) times the scaled neck width. A
			// change of 0.02 in skew is 0.9 degrees; with a neck width of 100 that gives about
			// 1.57.
			xInc = (Math.tan(Math.toRadians(rotationAngleFromOriginalInDegree))) * getUserNeckXDiff();

			if (xInc < 0) {
				xInc *= (-1);
			}

			// The magnitude comes from xInc and the direction from the sign of the tangent.
			if (Math.tan(Math.toRadians(rotationAngleFromOriginalInDegree)) < 0) {
				unImportantFeature.setMarkerTopOffset(importantFeature.getMarkerTopOffset() + getUserNeckYDiff() - xInc);
			} else {
				unImportantFeature.setMarkerTopOffset(importantFeature.getMarkerTopOffset() + getUserNeckYDiff() + xInc);
			}

			unImportantFeature.setMarkerLeftOffset(importantFeature.getMarkerLeftOffset() + getUserNeckXDiff());
		}

		// Add to array.
		ArrayList<UserPictureFeatureModel> outArray = new ArrayList<>();
		outArray.add(importantFeature);
		outArray.add(unImportantFeature);
		return outArray;
	}
	
	private double getDistance(double x0, double y0, double x1, double y1) {
		return Math.sqrt(Math.pow((y1 - y0), 2) + Math.pow((x1 - x0), 2));
	}
	
	private int convertDpToPixel(int amountInDp, Context context){
		return UIUtils.dpToPx(context, amountInDp);
	}
	
	private void handleChangedImageSize(){
		// How far the image grew beyond its originally applied size, split
		// evenly on both sides.
		float widthMoveAux = ((mSize.right - mOriginalAppliedSize.width()) / 2);

		// Width and height are read from right and bottom because mSize always starts at 0.
		// mOriginalAppliedSize must already be set by handleImageDownload.
		float heightMoveAux = ((mSize.bottom - mOriginalAppliedSize.height()) / 2);

		// Position the view so that the grown image stays centred and leaves
		// room for the controls around it.
		setX((float) (
		// Add current mOrigin x
				mLocalScaleAppliedOrigin.x
				- (
				// Width Move aux - extend left
				widthMoveAux + convertDpToPixel(BUTTON_SIZE_DP, this
						.getContext()))));

		setY((float) (
		// Consider current code origin
				mLocalScaleAppliedOrigin.y
				- (
				// Height Move aux - extend on the top
				heightMoveAux + convertDpToPixel(BUTTON_SIZE_DP, this
						.getContext()))));

		// This cast requires the parent to supply FrameLayout params.
		FrameLayout.LayoutParams thisLayoutParams = (FrameLayout.LayoutParams) getLayoutParams();

		// Our new layout params should take the new size into account!!!
		thisLayoutParams.width = (int) ((mBitmapToBeDrawn.getWidth()) + convertDpToPixel(BUTTON_SIZE_DP, this
				.getContext()) * 2);
		// The view is the bitmap plus a button-sized margin on each side. The height also includes
		// the negative-skew room.
		thisLayoutParams.height = (int) ((mBitmapToBeDrawn.getHeight() + mInternalImageOrigin.y) + convertDpToPixel(BUTTON_SIZE_DP, this
				.getContext()) * 2);

		setLayoutParams(thisLayoutParams);
	}

	private void createBitmapToBeDrawnWithInitialPointsAndSkew(UserImageDrawingObjectView.UserImageDrawingState currentState) {
		float skewOffset = 0;

		PointF rawImageOrigin = mRawImageOrigin;
		mAppliedImageMatrix.reset();
		mInternalImageOrigin.set(0, 0);
		if (mRawSkewFactor != 0) {
			// Example: a height of 200 with skew -0.05 gives an offset of 10.
			skewOffset = Math.abs(mSize.height() * mRawSkewFactor);

			if (mRawSkewFactor < 0) {
				// A negative skew raises the image, so shift the origin up.
				rawImageOrigin = new PointF(mRawImageOrigin.x, mRawImageOrigin.y - skewOffset);
				// The internal image origin doesn't need modification when skew
				// is positive.
				mInternalImageOrigin.x = 0;
				// Extra space above the image that a negative skew needs. It is added to the
				// layout height.
				mInternalImageOrigin.y = skewOffset;
			}

			mAppliedImageMatrix.postSkew(0, mRawSkewFactor);
		}

		// Raw origin to device space: raw (100, 280) at scale 1.5 with state origin (20, 40) gives
		// (170, 460).
		mLocalScaleAppliedOrigin.x = (float) (rawImageOrigin.x * currentState.localWidthScaleFactor + currentState.mOrigin.x);
		mLocalScaleAppliedOrigin.y = (float) (rawImageOrigin.y * currentState.localHeightScaleFactor + currentState.mOrigin.y);

		// The skew comes first, then the scale to the on-screen size, which includes the device
		// scale.
		mAppliedImageMatrix.postScale((float) ((mSize.width() * currentState.localWidthScaleFactor) / mOriginalBitmap.getWidth()), (float) ((mSize.height() * currentState.localHeightScaleFactor) / mOriginalBitmap.getHeight()));

		mBitmapToBeDrawn = Bitmap.createBitmap(mOriginalBitmap, 0, 0, mOriginalBitmap.getWidth(), mOriginalBitmap.getHeight(), mAppliedImageMatrix, true);
	}

	private float getUserNeckYDiff() {
		// The user-point differences grow with the user's scale.
		return (float) ((mDrawingInfo.userSecondaryMarkerTopOffset - mDrawingInfo.userPrimaryMarkerTopOffset) * mUserAppliedScaleFactor);
	}

	private float getUserNeckXDiff() {
		return (float) ((mDrawingInfo.userSecondaryMarkerLeftOffset - mDrawingInfo.userPrimaryMarkerLeftOffset) * mUserAppliedScaleFactor);
	}

	private void init() {

		mRectPaint.setStyle(Paint.Style.STROKE);
		mRectPaint.setAntiAlias(true);
		mRectPaint.setColor(this.getResources().getColor(
				R.color.adjust_point_frame_color));
		mRectPaint.setStrokeWidth(2.5f);

		mScaleImageView = new ImageView(this.getContext());
		mDeleteImageView = new ImageView(this.getContext());
		mSkewCCWImageView = new ImageView(this.getContext());
		mSkewCWImageView = new ImageView(this.getContext());

		mScaleImageView.setTag(SCALE_IMAGE_TAG);
		mSkewCCWImageView.setTag(SKEW_CCW_TAG);
		mSkewCWImageView.setTag(SKEW_CW_TAG);

		mScaleImageView.setImageDrawable(this.getResources().getDrawable(
				R.drawable.adjust_point_new));
		mSkewCCWImageView.setImageDrawable(this.getResources().getDrawable(
				R.drawable.rotate_right_new));
		mSkewCWImageView.setImageDrawable(this.getResources().getDrawable(
				R.drawable.rotate_left_new));

		FrameLayout.LayoutParams bottomRightLayout = new FrameLayout.LayoutParams(
				convertDpToPixel(BUTTON_SIZE_DP, this
						.getContext()),
				convertDpToPixel(BUTTON_SIZE_DP, this
						.getContext()));

		FrameLayout.LayoutParams topLeftLayout = new FrameLayout.LayoutParams(
				convertDpToPixel(BUTTON_SIZE_DP, this
						.getContext()),
				convertDpToPixel(BUTTON_SIZE_DP, this
						.getContext()));

		FrameLayout.LayoutParams topRightLayout = new FrameLayout.LayoutParams(
				convertDpToPixel(BUTTON_SIZE_DP, this
						.getContext()),
				convertDpToPixel(BUTTON_SIZE_DP, this
						.getContext()));

		FrameLayout.LayoutParams bottomLeftLayout = new FrameLayout.LayoutParams(
				convertDpToPixel(BUTTON_SIZE_DP, this
						.getContext()),
				convertDpToPixel(BUTTON_SIZE_DP, this
						.getContext()));

		// Gravity pins each control to a corner of this frame.
		bottomRightLayout.gravity = Gravity.BOTTOM | Gravity.RIGHT;
		bottomLeftLayout.gravity = Gravity.BOTTOM | Gravity.LEFT;
		topRightLayout.gravity = Gravity.TOP | Gravity.RIGHT;
		topLeftLayout.gravity = Gravity.TOP | Gravity.LEFT;

		this.addView(mScaleImageView, bottomRightLayout);
		this.addView(mSkewCCWImageView, topRightLayout);
		this.addView(mSkewCWImageView, bottomLeftLayout);

		mDeleteImageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});

		mSkewCCWImageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each tap changes the skew by 0.01, which is 0.45 degrees in the units used by
				// the export.
				mRawSkewFactor += .01;
				// The bitmap is rebuilt before layout, since layout reads the new bitmap size.
				createBitmapToBeDrawnWithInitialPointsAndSkew(mDataSource.getUserImageDrawingObjectState());
				handleChangedImageSize();
			}
		});

		mSkewCWImageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mRawSkewFactor -= .01;
				createBitmapToBeDrawnWithInitialPointsAndSkew(mDataSource.getUserImageDrawingObjectState());
				handleChangedImageSize();
			}
		});

		mScaleImageView.setOnTouchListener(mTouchListener);

	}
	
	private void hideControls(){
		mScaleImageView.setVisibility(View.INVISIBLE);
		mDeleteImageView.setVisibility(View.INVISIBLE);
		mSkewCWImageView.setVisibility(View.INVISIBLE);
		mSkewCCWImageView.setVisibility(View.INVISIBLE);
	}
	
	private void showControls(){
		mScaleImageView.setVisibility(View.VISIBLE);
		mDeleteImageView.setVisibility(View.VISIBLE);
		mSkewCWImageView.setVisibility(View.VISIBLE);
		mSkewCCWImageView.setVisibility(View.VISIBLE);
	}
	
	private OnTouchListener mTouchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent e) {
			// Only the scale button has this listener. Any other tag consumes the event without
			// acting.
			if (v.getTag().equals(SCALE_IMAGE_TAG)) {
				switch (e.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					sInitX = e.getRawX();
					sInitY = e.getRawY();
					// The centre is taken at touch-down and stays fixed for the whole gesture.
					sCenterX = getX() + getWidth() / 2.0f;
					sCenterY = getY() + getHeight() / 2.0f;
					// The size is captured at touch-down so each move is measured from the start
					// of the gesture and does not compound on earlier moves.
					mTouchStartSize = new RectF(mSize);
					break;
				case MotionEvent.ACTION_MOVE: {
					double initDist = getDistance(sCenterX, sCenterY, sInitX,
							sInitY);
					double newDist = getDistance(sCenterX, sCenterY,
							e.getRawX(), e.getRawY());
					boolean applyScale = false;
					// Dragging away from the view centre grows the necklace and dragging towards
					// it shrinks it. Only the width is compared against the limits.
					if (newDist > initDist) {
						double diff = newDist - initDist;
						// The check is strict, so with the 300 to 500 range the width stays below
						// 500. A move past the limit leaves the size unchanged.
						if (mTouchStartSize.right + diff < mOriginalAppliedSize.width() * mMaxAllowedIncreaseInWidthFactor) {
							// The width grew within the allowed limit; the
							// height follows the base image ratio.
							double heightDiff = (((float) mOriginalBitmap.getHeight()) / mOriginalBitmap.getWidth()) * diff;

							// The height follows the bitmap ratio: for a 600x300 bitmap, a width
							// change of 40 moves the height by 20.
							mSize.right = (float) (mTouchStartSize.right + diff);
							mSize.bottom = (float) (mTouchStartSize.bottom + heightDiff);
							applyScale = true;
						}
					} else {
						double diff = initDist - newDist;
						if (mTouchStartSize.right - diff > mOriginalAppliedSize.width()
								* mMinAllowedDecreaseInWidthFactor) {
							// The width shrank within the allowed limit; the
							// height follows the base image ratio.
							double heightDiff = (((float) mOriginalBitmap.getHeight()) / mOriginalBitmap.getWidth()) * diff;

							mSize.right = (float) (mTouchStartSize.right - diff);
							mSize.bottom = (float) (mTouchStartSize.bottom - heightDiff);
							applyScale = true;
						}
					}
					if (applyScale) {
						// User scale is the drawn width relative to the initial fitted width, so
						// it is 1 at first load; a width grown from 300 to 360 gives 1.2. The
						// exported neck differences are multiplied by it.
						mUserAppliedScaleFactor = (float) (mSize.width() / mOriginalBitmap.getWidth() / mLocalNecklaceScaleFactor);
						createBitmapToBeDrawnWithInitialPointsAndSkew(mDataSource.getUserImageDrawingObjectState());
						handleChangedImageSize();
					}
					break;
				}
				case MotionEvent.ACTION_UP:
					// Reset so a later move without a down does not reuse stale bounds.
					mTouchStartSize = new RectF();
					break;
				default:
					// Other actions, including multitouch, are not handled.
					return false;
				}

			}

			// Handled events are consumed so the parent does not also treat them as a pan.
			return true;
		}
	};
}
