/*
 * Holds a user photo object and a list of jewellery overlay objects, turns pinch and drag gestures
 * into scale and offset changes on them, and paints them onto a Canvas. Each draw recomputes a
 * fit-to-canvas scale and centering offsets, and drag bounds, zoom reset and tag drawing then use
 * those values, so they depend on the last draw. Jewels are always walked from the last list
 * element to the first. start and recycle bracket the bitmap lifetime; getMergedTagImage resets
 * zoom, starts, paints tags onto a copy and recycles again, and getUpdatedUserFeatures copies
 * jewel positions back into the user's feature markers.
 */
package com.calravik.jewelfie.jfuicommon.tryon.Core;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.calravik.jewelfie.jfnetworklib.model.Feature;
import com.calravik.jewelfie.jfnetworklib.model.PictureAngle;
import com.calravik.jewelfie.jfnetworklib.model.UserPictureFeatureModel;
import com.calravik.jewelfie.jfuicommon.JFUICommonLibManager;
import com.calravik.jewelfie.jfuicommon.R;
import com.calravik.jewelfie.jfuicommon.tryon.object.BaseDrawingObject;
import com.calravik.jewelfie.jfuicommon.tryon.object.NecklaceImageDrawingObject;
import com.calravik.jewelfie.jfuicommon.tryon.object.UserImageDrawingObject;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;

public class DrawingCore implements Serializable{

	/**
	 * Returned per core by IDrawingCoreStateManuplator.getmDrawingCoreState.
	 */
	public static enum DrawingCoreState {
		ZOOMED, NONE
	};
	private PictureAngle mAngle;
	public UserImageDrawingObject getUserImage() {
		return mUserImage;
	}

	public LinkedList<BaseDrawingObject> getJewelImages() {
		return mJewelImages;
	}

	/**
	 * Receives drag deltas; set by handleDragStart, cleared by handleDragEnd, and preset to the
	 * last jewel by the constructor.
	 */
	private BaseDrawingObject mCurDragObj;
	
	/**
	 * Last accepted pinch delta, while mTotalZoomApplied is the product of accepted deltas since
	 * the last reset, kept between 1 and 2 by setScaleFactor.
	 */
	private float mCurrScaleFactor = 1f;
	private float mNeckLaceScale = 1f;
	private UserImageDrawingObject mUserImage;
	private boolean isFirstEvent = true;
	private float mTotalZoomApplied = 1;
	private IDrawingCoreStateManuplator iDrawingCoreStateManuplator;
	/**
	 * Fit-to-canvas scale and centering offsets, rewritten by calculateLocalDeviceScale on every
	 * draw.
	 */
	private float mLocalDeviceScreenScale = 1f;
	private int mDeviceXOffSet = 0;
	private boolean mRecycled;
	private boolean mInitialized;


	public boolean isInitialized() {
		return mInitialized;
	}

	public void setInitialized(boolean mInitialized) {
		this.mInitialized = mInitialized;
	}


	private boolean mJewelleryImageInError;

	public boolean isJewelleryImageInError() {
		return mJewelleryImageInError;
	}

	private boolean mUserImageInError;

	public boolean isUserImageInError() {
		return mUserImageInError;
	}

	private int mDeviceYOffSet = 0;

	private LinkedList<BaseDrawingObject> mJewelImages = new LinkedList<BaseDrawingObject>();


	/**
	 * The jewel list is stored as given, so later changes to it by the caller are seen here.
	 */
	public DrawingCore(UserImageDrawingObject iIUserBaseImage,
			LinkedList<BaseDrawingObject> iLIBaseImages,
			IDrawingCoreStateManuplator iDrawingCoreStateManuplator) {
		super();
		this.mUserImage = iIUserBaseImage;
		this.iDrawingCoreStateManuplator = iDrawingCoreStateManuplator;
		this.mJewelImages = iLIBaseImages;
		if (mJewelImages != null && mJewelImages.size() > 0) {
			this.mCurDragObj = mJewelImages.getLast();
		}
	}

	public float getTotalZoomApplied() {
		return mTotalZoomApplied;
	}

	public void setTotalZoomApplied(float mTotalZoomApplied) {
		this.mTotalZoomApplied = mTotalZoomApplied;
	}

	/**
	 * A delta is accepted only if the new total stays strictly between 1 and 2: total 1.5 with
	 * delta 1.2 gives 1.8 and is applied, while delta 1.4 would give 2.1 and returns false with
	 * nothing changed. A delta that would bring the total to 1 or below is also refused, so only
	 * onZoomReset returns to 1. Objects receive the delta, not the total.
	 */
	public synchronized boolean setScaleFactor(float iDeltaScale, float fx, float fy) {
		if (this.mTotalZoomApplied * iDeltaScale < 2f
				&& this.mTotalZoomApplied * iDeltaScale > 1f)
			 {
			mTotalZoomApplied = mTotalZoomApplied * iDeltaScale;
			this.mCurrScaleFactor = iDeltaScale;
				mUserImage.setScaleFactor(mCurrScaleFactor, fx, fy);
				if (mJewelImages != null && mJewelImages.size() > 0) {
					for (int i = mJewelImages.size(); i >= 1; i--) {
						mJewelImages.get(i - 1).setScaleFactor(mCurrScaleFactor, fx,
								fy);
					}
				}
			return true;
		}
		return false;
	}
	
	/**
	 * Objects undo zoom only when the total is not 1; each jewel reads the user image's
	 * accumulated drag before the user image itself is reset. The total and the user drag are
	 * cleared in every case.
	 */
	public void onZoomReset(){
		if(mTotalZoomApplied != 1f
				 ) {
			if (mJewelImages != null && mJewelImages.size()> 0) {
				for (int i = mJewelImages.size(); i >= 1; i--) {
					BaseDrawingObject mBaseObject = mJewelImages.get(i - 1);	
					mBaseObject.resetZoomEnhanced(mLocalDeviceScreenScale, mTotalZoomApplied,mUserImage.getTotalXDrag(mTotalZoomApplied),mUserImage.getTotalYDrag(mTotalZoomApplied));
				}
			}
			mUserImage.resetZoomEnhanced(mLocalDeviceScreenScale, mTotalZoomApplied,mUserImage.getTotalXDrag(mTotalZoomApplied),mUserImage.getTotalYDrag(mTotalZoomApplied));
		}
		mTotalZoomApplied = 1f;
		mUserImage.resetXDrag();
		mUserImage.resetYDrag();
	}

	/**
	 * Hit tests at rounded coordinates, from the last jewel to the first, and the first hit wins.
	 * The photo can be grabbed only while zoomed; otherwise no object is chosen and handleDrag
	 * does nothing.
	 */
	public synchronized void handleDragStart(float x, float y) {
		mCurDragObj = null;
		if (mJewelImages != null && mJewelImages.size() > 0) {
			for (int i = mJewelImages.size(); i >= 1; i--) {
				BaseDrawingObject mBaseObject = mJewelImages.get(i - 1);
				if (mBaseObject.containsCords(Math.round(x), Math.round(y))) {
					mCurDragObj = mBaseObject;
					break;
				}
			}
		}
		if (mCurDragObj == null) {
			// No Valid Jewellary found

			if (
					mUserImage != null && mTotalZoomApplied != 1f) {
				if(mUserImage.containsCords(Math.round(x), Math.round(y))){
					mCurDragObj = mUserImage;
				}
			}
		}
	}

	public synchronized void handleDrag(float xDelta, float yDelta,
			float xCurr, float yCurr, int iHeight, int iWidth, int mLeftBanner, int mTopBanner) {
		
		// The move applied is xCurr minus xDelta and yCurr minus yDelta.
		float iXDragObject = xCurr - xDelta;
		float iYDragObject = yCurr - yDelta;

		float xValid = 0f;
		float yValid = 0f;

		// Dragging the photo moves every jewel by the same bounded amount, so jewels stay in place
		// on the photo.
		if (mCurDragObj != null && mCurDragObj == mUserImage) {
				xValid = getBoundedUserDragX(iXDragObject, iHeight, iWidth,
						mLeftBanner, mTopBanner);
				yValid = getBoundedUserDragY(iYDragObject, iHeight, iWidth,
						mLeftBanner, mTopBanner);
				
				mCurDragObj.applyDrag(xValid, yValid, mLocalDeviceScreenScale, mTotalZoomApplied);
				for (int i = mJewelImages.size(); i >= 1; i--) {
					mJewelImages.get(i - 1).applyDrag(xValid,
							yValid, mLocalDeviceScreenScale, mTotalZoomApplied, false);
				}
		} else if (this.mCurDragObj != null) {
				// A jewel move that crosses a canvas edge is dropped whole rather than shortened:
				// with left banner 0, X at 10 and move -15 the result -5 is past the edge, so
				// xValid becomes 0; at X -5 a move of +3 is still allowed.
				xValid = iXDragObject;
				yValid = iYDragObject;
				// A move past an edge is blocked unless it brings an object that is already outside back in
				if((mCurDragObj.getDeviceScaledPosX()+Math.round(xValid)<mLeftBanner)
						&&
						!(mCurDragObj.getDeviceScaledPosX()<mLeftBanner&&xValid>0)){
					xValid=0f;
				}
				if((mCurDragObj.getDeviceScaledPosY()+Math.round(yValid)<mTopBanner)
						&&
						!(mCurDragObj.getDeviceScaledPosY()<mTopBanner&&yValid>0)){
					yValid=0f;
				}
				if((mCurDragObj.getDeviceScaledPosX()+mCurDragObj.getDeviceScaledWidth()+Math.round(xValid)>mLeftBanner+iWidth
						)
						&&
						!( mCurDragObj.getDeviceScaledPosX()>mLeftBanner&& xValid<0)
						){
					xValid=0f;
				}
				if((mCurDragObj.getDeviceScaledPosY()+mCurDragObj.getDeviceScaledHeight()+Math.round(yValid)>mTopBanner+iHeight)
						&&
						!(mCurDragObj.getDeviceScaledPosY()>mTopBanner&&yValid<0)){
					yValid=0f;
				}
		
			mCurDragObj.applyDrag(xValid, yValid, mLocalDeviceScreenScale, mTotalZoomApplied);
		}
	}
	
	/**
	 * If the scaled photo fits the width, horizontal moves are refused. Otherwise a move that
	 * would leave a gap at the left is shortened to land the left edge on the banner (X -20, move
	 * +30, banner 0 gives 20). A move that would leave a gap at the right lands the right edge on
	 * iWidth: width 1200, iWidth 1000, X -150, move -100 gives 950 < 1000, so the move becomes
	 * 1000 - 1050 = -50.
	 */
	private float getBoundedUserDragX(float iXDragObject, int iHeight, int iWidth,
			int iLeftBanner, int iTopBanner) {
		
		float mFinalVal = iXDragObject;

		if(this.mUserImage.getDeviceScaledWidth()<=iWidth){
			mFinalVal=0f;
		}
		if(this.mUserImage.getDeviceScaledWidth()>iWidth){
			if(this.mUserImage.getDeviceScaledPosX()+Math.round(iXDragObject)>iLeftBanner){
				mFinalVal=iLeftBanner-this.mUserImage.getDeviceScaledPosX();
			}
			else if(this.mUserImage.getDeviceScaledPosX()+Math.round(iXDragObject)<iLeftBanner){
				if(this.mUserImage.getDeviceScaledPosX()+Math.round(iXDragObject)+this.mUserImage.getDeviceScaledWidth()<iWidth){
					mFinalVal = iWidth - (this.mUserImage.getDeviceScaledPosX()+this.mUserImage.getDeviceScaledWidth());
				}
			}
		}
		
		return mFinalVal;
	}
	/**
	 * Mirrors getBoundedUserDragX vertically, with heights, iTopBanner and iHeight.
	 */
	private float getBoundedUserDragY(float iYDragObject, int iHeight, int iWidth,
			int iLeftBanner, int iTopBanner) {
		
		float mFinalVal = iYDragObject;

		if(this.mUserImage.getDeviceScaledHeight()<=iHeight){
			mFinalVal=0f;
		}
		if(this.mUserImage.getDeviceScaledHeight()>iHeight){
			if(this.mUserImage.getDeviceScaledPosY()+Math.round(iYDragObject)>iTopBanner){
				mFinalVal=iTopBanner-this.mUserImage.getDeviceScaledPosY();
			}
			else if(this.mUserImage.getDeviceScaledPosY()+Math.round(iYDragObject)<iTopBanner){
				if(this.mUserImage.getDeviceScaledPosY()+Math.round(iYDragObject)+this.mUserImage.getDeviceScaledHeight()<iHeight){
					mFinalVal = iHeight - (this.mUserImage.getDeviceScaledPosY()+this.mUserImage.getDeviceScaledHeight());
				}
			}
		}
		
		return mFinalVal;
	}

	public void handleDragCanceled() {
	}

	public void handleDragEnd() {
		mCurDragObj = null;
	}

	 
	/**
	 * The background is cleared and the scale recomputed even before initialization. A missing
	 * user bitmap flags an error and skips all jewels. Jewels with no bitmap are flagged and
	 * skipped, and the rest are painted from last to first, so the first list element ends on top.
	 */
	public synchronized void draw(Canvas iView) {

		mJewelleryImageInError = false;
		mUserImageInError = false;
		
		// Clear the Screen
		iView.drawColor(JFUICommonLibManager.getInstance().getContext().getResources().getColor(R.color.windowBackground));

		calculateLocalDeviceScale(iView);
		if(!mInitialized)
			return;

		if (mUserImage.getmBitmap() == null){
			mUserImageInError = true;
			return;
				}

		mUserImage.draw(iView, mLocalDeviceScreenScale, mDeviceXOffSet,
				mDeviceYOffSet);

		BaseDrawingObject mJewelImage = null;
		if (mJewelImages != null && mJewelImages.size() > 0) {
			for (int i = mJewelImages.size(); i >= 1; i--) {
				mJewelImage = mJewelImages.get(i - 1);
				if (mJewelImage.getmBitmap() == null){
					mJewelleryImageInError = true;
					continue;
				}

				mJewelImage.draw(iView, mLocalDeviceScreenScale, mDeviceXOffSet,
						mDeviceYOffSet);
			}

		}
		
	}
	/**
	 * Uses the scale and offsets left by the last draw or by resetOnOrientationChange.
	 */
	public void drawTag(Canvas iView) {
		if (mJewelImages != null && mJewelImages.size() > 0) {
			for (int i = mJewelImages.size(); i >= 1; i--) {
				mJewelImages.get(i - 1).drawForTag(iView, mLocalDeviceScreenScale,
						mDeviceXOffSet, mDeviceYOffSet);
			}
		}
	}

	/**
	 * Example: canvas 1080x1920 and image 1440x2560 are both smaller, the height gap 640 exceeds
	 * the width gap 360, so the scale is 1920/2560 = 0.75 and the scaled width 1080 leaves no X
	 * offset. A canvas larger in both sizes keeps scale 1, so the image is never enlarged.
	 */
	private void calculateLocalDeviceScale(Canvas iView) {

		mLocalDeviceScreenScale = 1f;
		mDeviceXOffSet = 0;
		mDeviceYOffSet = 0;
		if (mUserImage == null || iView == null) {
			return;
		}
		double lImageWidth = (double) mUserImage.getWidth();
		double lImageHeight = (double) mUserImage.getHeight();

		if (iView.getHeight() <= lImageHeight && iView.getWidth() <=lImageWidth ) {
			if(Math.abs(iView.getHeight()-lImageHeight)>Math.abs(iView.getWidth()-lImageWidth)){
				mLocalDeviceScreenScale = (float) (iView.getHeight() / lImageHeight);
			}
			else{
				mLocalDeviceScreenScale = (float) (iView.getWidth() / lImageWidth);
			}
			
		} else if(iView.getHeight() > lImageHeight &&  iView.getWidth() < lImageWidth){
			mLocalDeviceScreenScale = (float) (iView.getWidth() / lImageWidth);	
			
		}
		else if(iView.getHeight() < lImageHeight &&  iView.getWidth() > lImageWidth){
			mLocalDeviceScreenScale = (float) (iView.getHeight() / lImageHeight);		
		}

		// Center the scaled image on the canvas
		if (Math.round(iView.getWidth()) > Math.round(mLocalDeviceScreenScale
				* lImageWidth)) {
			// Offset is half the leftover space, rounded first and then halved by integer
			// division.
			mDeviceXOffSet = Math.round((float) (iView.getWidth() - (lImageWidth * mLocalDeviceScreenScale)));
			mDeviceXOffSet = mDeviceXOffSet / 2;

		}
		if (Math.round(iView.getHeight()) > Math
				.round(mLocalDeviceScreenScale * lImageHeight)) {
			mDeviceYOffSet = Math.round((float) (iView.getHeight() - (lImageHeight * mLocalDeviceScreenScale)));
			mDeviceYOffSet = mDeviceYOffSet / 2;
		}

	}

	/**
	 * Recycles every object and marks the core; start reverses this.
	 */
	public synchronized void 	recycle() {
		mRecycled = true;
		mUserImage.recycle();
		for (BaseDrawingObject mIter : mJewelImages) {
			mIter.recycle();
		}
	}

	public interface IDrawingCoreStateManuplator {
		public DrawingCoreState getmDrawingCoreState(DrawingCore iDrawingCore);
		public void beforeScaleApplied(DrawingCore iDrawingCore);
	}

	/**
	 * If any object throws, mRecycled keeps its previous value.
	 */
	public synchronized void start() throws IOException {
		mUserImage.start();
		for (BaseDrawingObject mIter : mJewelImages) {
			mIter.start();
		}
		mRecycled = false;
	}

	/**
	 * Resets zoom, then, if the last computed scale was not 1, reinitializes each object with that
	 * scale and its offsets. Necklaces then get their scaled size multiplied by mNeckLaceScale.
	 * Setting the scale to 1 afterward makes a repeat call skip this until the next draw.
	 */
	public void resetOnOrientationChange(){
		onZoomReset();
		if(mLocalDeviceScreenScale!=1f){
			mUserImage.resetInitialization(mLocalDeviceScreenScale, mDeviceXOffSet, mDeviceYOffSet);
			for (BaseDrawingObject mIter : mJewelImages) {
				mIter.resetInitialization(mLocalDeviceScreenScale, mDeviceXOffSet, mDeviceYOffSet);
				if(mIter instanceof NecklaceImageDrawingObject){
					mIter.adjustScale(mIter.getDeviceScaledHeight()*mNeckLaceScale, mIter.getDeviceScaledWidth()*mNeckLaceScale);
				}
			}
			mLocalDeviceScreenScale = 1f;
		}
	}
	
	public BaseDrawingObject getCurrDragObject() {
		return mCurDragObj;
	}
	
	/**
	 * Returns null when there is no user bitmap or memory runs out; an IOException from start is
	 * only printed. Tags are drawn onto a mutable ARGB_8888 copy at the photo's full size, and the
	 * core is then recycled, so start must run again before drawing. On out of memory, recycle is
	 * not reached.
	 */
	public synchronized Bitmap getMergedTagImage(){
		onZoomReset();
		try {
			start();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if(getUserImage().getmBitmap()==null){
			return null;
		}
		Bitmap iBitmap = null;
		try{
			 iBitmap = Bitmap.createScaledBitmap(getUserImage()
					.getmBitmap(), getUserImage().getWidth(),
					getUserImage().getHeight(), false)
					.copy(Bitmap.Config.ARGB_8888, true);
			Canvas iCanvas = new Canvas(iBitmap);
			drawTag(iCanvas);
			recycle();
		}
		catch(OutOfMemoryError e){
			return null;
		}
		return iBitmap;
	}
	
	/**
	 * Each jewel's feature point is written into entries of the user feature list that equal a
	 * model carrying only that jewel's feature type, and every such entry is updated. LeftNeck is
	 * left to updateNeckFeatures.
	 */
	public ArrayList<UserPictureFeatureModel> getUpdatedUserFeatures() {
		ArrayList<UserPictureFeatureModel> mUserPictureFeatureModel = mUserImage
				.getFeatureModel();
		UserPictureFeatureModel mUserPictureFeatureModelTypeHolder;
		for (BaseDrawingObject mBaseDrawingObject : mJewelImages) {
			mUserPictureFeatureModelTypeHolder = new UserPictureFeatureModel();
			mUserPictureFeatureModelTypeHolder.setType(mBaseDrawingObject
					.getFeature());
			if (mUserPictureFeatureModel
					.contains(mUserPictureFeatureModelTypeHolder)
					&& mUserPictureFeatureModelTypeHolder.getType() != Feature.LeftNeck) {
				for (UserPictureFeatureModel mUserPictureFeatureModelIter : mUserPictureFeatureModel) {
					if (mUserPictureFeatureModelIter
							.equals(mUserPictureFeatureModelTypeHolder)) {
						mUserPictureFeatureModelIter
								.setMarkerLeftOffset(mBaseDrawingObject
										.getUserFeaturePointX());
						mUserPictureFeatureModelIter
								.setMarkerTopOffset(mBaseDrawingObject
										.getUserFeaturePointY());
					}
				}
			}
		}
		updateNeckFeatures(mUserPictureFeatureModel);
		return mUserPictureFeatureModel;
	}
	/**
	 * The last LeftNeck and RightNeck entries found are used. For each necklace, only when both
	 * exist, the left marker takes the necklace's feature point. The right marker sits XDiff to
	 * its right and YDiff below it, shifted by |tan(angle) * XDiff|, with the angle being (skewY -
	 * initialSkewY) * 45 degrees. The shift is subtracted when the tangent is negative. For
	 * example, a skew change of 0.5 gives 22.5 degrees, and tan 0.414 with XDiff 100 adds 41.4.
	 * With several necklaces, the last one decides the markers.
	 */
	private void updateNeckFeatures(ArrayList<UserPictureFeatureModel> mUserPictureFeatureModel){
		UserPictureFeatureModel mLeftUserNeckFeature = null;
		UserPictureFeatureModel mRightUserNeckFeature = null;
		for(UserPictureFeatureModel mIter: mUserPictureFeatureModel){
			if(mIter.getType()==Feature.LeftNeck){
				mLeftUserNeckFeature = mIter;
			}
			else if(mIter.getType()==Feature.RightNeck){
				mRightUserNeckFeature = mIter;
			}
		}
		
			for(BaseDrawingObject mBaseDrawingObject: mJewelImages){
				if(mBaseDrawingObject instanceof NecklaceImageDrawingObject ){
					if(mLeftUserNeckFeature!=null && mRightUserNeckFeature!=null){
				
					double outputValInDegreesNew = (  ((NecklaceImageDrawingObject) mBaseDrawingObject).getSkewY() 
							- ((NecklaceImageDrawingObject) mBaseDrawingObject).getInitialSkewY())
							* 45;
					double lUpdatedYOffSet = 0;

					mLeftUserNeckFeature.setMarkerLeftOffset(mBaseDrawingObject.getUserFeaturePointX());
					mLeftUserNeckFeature.setMarkerTopOffset(mBaseDrawingObject.getUserFeaturePointY());
					lUpdatedYOffSet = Math.tan(Math.toRadians(outputValInDegreesNew)) * (((NecklaceImageDrawingObject) mBaseDrawingObject).getUserNeckXDiff());
					if (lUpdatedYOffSet < 0) {
						lUpdatedYOffSet = -lUpdatedYOffSet;
					}
					if (Math.tan(Math.toRadians(outputValInDegreesNew)) < 0) {
						mRightUserNeckFeature
								.setMarkerTopOffset(mLeftUserNeckFeature
										.getMarkerTopOffset()+
										((NecklaceImageDrawingObject) mBaseDrawingObject).getUserNeckYDiff()
										- lUpdatedYOffSet);
					} else {
						mRightUserNeckFeature
								.setMarkerTopOffset(mLeftUserNeckFeature
										.getMarkerTopOffset()+
										((NecklaceImageDrawingObject) mBaseDrawingObject).getUserNeckYDiff()
										+ lUpdatedYOffSet);
					}
					mRightUserNeckFeature
									.setMarkerLeftOffset(mLeftUserNeckFeature
											.getMarkerLeftOffset()+
											((NecklaceImageDrawingObject) mBaseDrawingObject).getUserNeckXDiff());
					}
				}
			}
	}

	public PictureAngle getAngle() {
		return mAngle;
	}

	public void setAngle(PictureAngle iAngle) {
		mAngle = iAngle;
	}
	public boolean isRecycled() {
		return mRecycled;
	}

	public float getNeckLaceScale() {
		return mNeckLaceScale;
	}

	public void setNeckLaceScale(float mNeckLaceScale) {
		this.mNeckLaceScale = mNeckLaceScale;
	}

	public int getDeviceYOffSet() {
		return mDeviceYOffSet;
	}

	public int getDeviceXOffSet() {
		return mDeviceXOffSet;
	}
}
