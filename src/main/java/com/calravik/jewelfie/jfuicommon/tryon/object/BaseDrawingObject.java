/*
 * Keeps one try-on image and its placement in two coordinate spaces. The raw values (mPosX, mPosY,
 * mWidth, mHeight) are computed once by subclasses. The device-scaled values are changed in place
 * by zooming, dragging and drawing. A bitmap is obtained by init or start, from a passed bitmap,
 * an Android resource id, a URL or a local file, and is released by recycle. The first draw after
 * construction or resetInitialization maps the raw values into screen space with
 * applyDeviceScaling; later scale, drag and zoom-reset calls adjust the device-scaled values
 * directly, and containsCords hit-tests against them.
 */
package com.calravik.jewelfie.jfuicommon.tryon.object;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.Log;

import com.calravik.jewelfie.jfnetworklib.model.Feature;
import com.calravik.jewelfie.jfuicommon.JFUICommonLibManager;
import com.calravik.jewelfie.jfuicommon.utils.PicassoCacheType;
import com.calravik.jewelfie.jfuicommon.utils.imagedownloader.ImageDownLoader;

import java.io.File;
import java.io.IOException;

public abstract class BaseDrawingObject {

    /**
     * Screen-space position and size; applyDeviceScaling, the zoom resets, setScaleFactor and
     * applyDrag all modify these in place, and hit-testing and drawing read them.
     */
    protected int mDeviceScaledPosX;
    protected int mDeviceScaledPosY;
    protected int mDeviceScaledHeight;
    protected int mDeviceScaledWidth;
    protected Bitmap mBitmap;
    /**
     * Multiplier from bitmap pixels to raw size; it stays 1 unless a subclass constructor sets it.
     */
    protected float mJewelScaleFactor = 1;
    /**
     * Raw, unscaled position and size, set by subclass constructors and init; the device-scaled
     * values are derived from them.
     */
    protected int mPosX;
    protected int mPosY;
    protected int mHeight;
    protected int mWidth;
    /**
     * Shared matrix that a subclass resets and rebuilds on each draw.
     */
    protected Matrix mDrawingMatrix = new Matrix();
    /**
     * Set by subclasses after their first init; once set, later init calls undo the current zoom
     * instead of reinitialising sizes.
     */
    protected boolean mImageInitiated;
    protected int mOrigHeight = 0;
    protected int mOrigWidth = 0;
    protected int mOrigPosX = 0;
    protected int mOrigPosY = 0;
    /**
     * Makes draw apply device scaling only once; only resetInitialization clears it.
     */
    protected boolean mDeviceScaleApplied;
    /**
     * Anchor point in raw image coordinates; applyDrag shifts it by the drag converted out of
     * screen scale.
     */
    protected double mRawFeaturePointX;
    protected double mRawFeaturePointY;
    private Feature mFeature;
    protected String mCatalogItemId;
    protected String mPictureUrl;

    /**
     * This runs before any subclass constructor body, so the raw values are still zero here and
     * the device-scaled values also start at zero until a subclass init sets them.
     */
    protected BaseDrawingObject() {
        mDeviceScaledPosX = mPosX;
        mDeviceScaledPosY = mPosY;
        mDeviceScaledHeight = mHeight;
        mDeviceScaledWidth = mWidth;
    }

	public Bitmap getmBitmap() {
		return mBitmap;
	}

    /**
     * A bitmap is supplied only when none is held: the passed bitmap if given, otherwise a
     * synchronous download through the try-on Picasso instance with the memory cache skipped.
     */
    public void init(Bitmap bitmap, int userScreenHeight, float globalDeviceScaleFactor, int translatedOffsetX, int translatedOffsetY) throws IOException {
        if (mBitmap == null) {
            if ( bitmap == null ) {
                // If the url cannot be loaded directly, load it as a local file
                try {
                    mBitmap = ImageDownLoader.getInstance().getPicassoForCacheType(PicassoCacheType.TRY_ON).load(getPictureUrl()).skipMemoryCache().get();
                } catch (IllegalStateException e) {
                    mBitmap = ImageDownLoader.getInstance().getPicassoForCacheType(PicassoCacheType.TRY_ON).load(new File(getPictureUrl())).skipMemoryCache().get();
                }
            }
            else {
                mBitmap = bitmap;
            }
        }
        // Undo the current zoom once the image has been initiated
        if (mImageInitiated && globalDeviceScaleFactor != 1) {
            resetZoom(globalDeviceScaleFactor, translatedOffsetX, translatedOffsetY);
        }
    }

    /**
     * Scales the device-scaled box about a pivot. The offsets are computed from the old size
     * before the size changes. Example: width 100, scaleFactor 2, pivotX 50 gives offset round(100
     * × 0.5) = 50 and width 200, and posX 10 becomes round(20 − 100) = −80.
     */
    public void setScaleFactor(float scaleFactor, float pivotX, float pivotY) {
        int offsetOfChangeAtX = Math.round(( mDeviceScaledWidth * scaleFactor - mDeviceScaledWidth) * (pivotX / mDeviceScaledWidth));
        int offsetOfChangeAtY = Math.round(( mDeviceScaledHeight * scaleFactor - mDeviceScaledHeight) * (pivotY / mDeviceScaledHeight));
        mDeviceScaledHeight = Math.round(mDeviceScaledHeight * scaleFactor);
        mDeviceScaledWidth = Math.round(mDeviceScaledWidth * scaleFactor);
        mDeviceScaledPosX = Math.round(mDeviceScaledPosX * scaleFactor - offsetOfChangeAtX*scaleFactor);
        mDeviceScaledPosY = Math.round(mDeviceScaledPosY * scaleFactor - offsetOfChangeAtY*scaleFactor);
    }

    /**
     * Stores absolute sizes rather than multiplying: the first argument, rounded, becomes the
     * height and the second becomes the width.
     */
    public void adjustScale(float finalScaleX, float finalScaleY) {
        mDeviceScaledHeight = Math.round(finalScaleX);
        mDeviceScaledWidth = Math.round(finalScaleY);
    }

    /**
     * Resets zoom scaling factor.
     * This is used when for rest of the calculations, we bring back to the view(screen) co-ordinate system to reference
     */
    public void resetZoom(float globalDeviceScaleFactor, int translatedOffsetX, int translatedOffsetY) {
        mDeviceScaledHeight = Math.round(mDeviceScaledHeight/globalDeviceScaleFactor);
        mDeviceScaledWidth = Math.round(mDeviceScaledWidth/globalDeviceScaleFactor);
        // Each position is divided first and the offset is subtracted after; with factor 2 and
        // offset 10, a posX of 50 becomes 25 − 10 = 15.
        mDeviceScaledPosX = Math.round(mDeviceScaledPosX/globalDeviceScaleFactor) - translatedOffsetX;
        mDeviceScaledPosY = Math.round(mDeviceScaledPosY/globalDeviceScaleFactor) - translatedOffsetY;
    }

    /**
     * Sizes are rebuilt from the raw mWidth and mHeight times the zoom factor, so rounding from
     * earlier zoom steps does not carry over. Positions are divided by the object's own factor and
     * then shifted by the offsets. Example: mWidth 80 with zoom 1.5 gives width 120.
     */
    public void resetZoomEnhanced(float globalZoomScaleFactor, float ownDeviceScaleFactor, int translatedOffsetX, int translatedOffsetY) {
        mDeviceScaledHeight = Math.round(mHeight * globalZoomScaleFactor);
        mDeviceScaledWidth = Math.round(mWidth * globalZoomScaleFactor);
        mDeviceScaledPosX = Math.round(mDeviceScaledPosX/ownDeviceScaleFactor) - translatedOffsetX;
        mDeviceScaledPosY = Math.round(mDeviceScaledPosY/ownDeviceScaleFactor) - translatedOffsetY;
    }

    /**
     * Moves the screen box by the rounded deltas, and moves the raw feature point by the same
     * rounded delta divided by both factors, turning screen pixels back into raw units. Example:
     * dX 10.4 with factors 2 and 1.5 adds 10 to posX and 10/3 ≈ 3.33 to the feature point.
     */
    public void applyDrag(float dX, float dY, float globalDeviceScaleFactor, float globalZoomScaleFactor) {
        mDeviceScaledPosX += Math.round(dX);
        Log.e("applyDrag","PosX : " + mDeviceScaledPosX);
        mDeviceScaledPosY += Math.round(dY);
        Log.e("applyDrag","PosY : " + mDeviceScaledPosY);
        mRawFeaturePointX += Math.round(dX)/(globalDeviceScaleFactor*globalZoomScaleFactor);
        Log.e("applyDrag","PointX : " + mRawFeaturePointX);
        mRawFeaturePointY += Math.round(dY)/(globalDeviceScaleFactor*globalZoomScaleFactor);
        Log.e("applyDrag","PointY : " + mRawFeaturePointY);
    }

    /**
     * Same as the four-argument overload, but the feature point moves only when shiftRaw is true,
     * so the image can be moved without changing its anchor.
     */
    public void applyDrag(float dX, float dY, float globalDeviceScaleFactor, float globalZoomScaleFactor, boolean shiftRaw) {
        mDeviceScaledPosX += Math.round(dX);
        Log.e("applyDrag","PosX : " + mDeviceScaledPosX);
        mDeviceScaledPosY += Math.round(dY);
        Log.e("applyDrag","PosY : " + mDeviceScaledPosY);
        if ( shiftRaw ) {
            mRawFeaturePointX += Math.round(dX)/(globalDeviceScaleFactor*globalZoomScaleFactor);
            Log.e("applyDrag","PointX : " + mRawFeaturePointX);
            mRawFeaturePointY += Math.round(dY)/(globalDeviceScaleFactor*globalZoomScaleFactor);
            Log.e("applyDrag","PointY : " + mRawFeaturePointY);
        }
    }

    public abstract void drawForTag(Canvas canvas, float globalDeviceScaleFactor, float offsetAfterScaleX, float offsetAfterScaleY);

    /**
     * Inclusive hit test on the device-scaled box; touch coordinates are rounded first, so a touch
     * at 99.6 counts as 100.
     */
    public boolean containsCords(float touchX, float touchY) {
        return Math.round(touchX) >= mDeviceScaledPosX && Math.round(touchX) <= mDeviceScaledPosX + mDeviceScaledWidth
                && Math.round(touchY) >= mDeviceScaledPosY && Math.round(touchY) <= mDeviceScaledPosY + mDeviceScaledHeight;
    }

    /**
     * Subclasses call this before drawing so that the device-scaled values are in screen space; it
     * holds the same object lock as start and recycle.
     */
    public synchronized void draw(Canvas canvas, float globalDeviceScaleFactor, float offsetAfterScaleX, float offsetAfterScaleY) {
        if (!mDeviceScaleApplied) {
            applyDeviceScaling(canvas, globalDeviceScaleFactor, offsetAfterScaleX, offsetAfterScaleY);
            mDeviceScaleApplied = true;
        }
    }

    /**
     * Maps each position as value × factor + offset. A device position that is 0 or still equal to
     * the raw one is treated as not yet placed and is computed from the raw position; otherwise
     * the current device position, for example after a drag, is scaled. A zero size likewise falls
     * back to the raw size. Example: mPosX 40, factor 2, offset 10 gives 90.
     */
    public void applyDeviceScaling(Canvas canvas, float globalDeviceScaleFactor, float offsetAfterScaleX, float offsetAfterScaleY) {
        if (mDeviceScaledPosX == 0 || mDeviceScaledPosX == mPosX) {
            mDeviceScaledPosX = Math.round(mPosX * globalDeviceScaleFactor + offsetAfterScaleX);
        } else {
            mDeviceScaledPosX = Math.round(mDeviceScaledPosX * globalDeviceScaleFactor + offsetAfterScaleX);
        }
        if (mDeviceScaledPosY == 0 || mDeviceScaledPosY == mPosY) {
            mDeviceScaledPosY = Math.round(mPosY * globalDeviceScaleFactor + offsetAfterScaleY);
        } else {
            mDeviceScaledPosY = Math.round(mDeviceScaledPosY * globalDeviceScaleFactor + offsetAfterScaleY);
        }
        if (mDeviceScaledHeight != 0) {
            mDeviceScaledHeight = Math.round(mDeviceScaledHeight * globalDeviceScaleFactor);
        } else {
            mDeviceScaledHeight = Math.round(mHeight * globalDeviceScaleFactor);
        }
        if (mDeviceScaledWidth != 0) {
            mDeviceScaledWidth = Math.round(mDeviceScaledWidth * globalDeviceScaleFactor);
        } else {
            mDeviceScaledWidth = Math.round(mWidth * globalDeviceScaleFactor);
        }
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public int getDeviceScaledPosX() {
        return mDeviceScaledPosX;
    }

    public int getDeviceScaledPosY() {
        return mDeviceScaledPosY;
    }

    public int getDeviceScaledWidth() {
        return mDeviceScaledWidth;
    }

    public int getDeviceScaledHeight() {
        return mDeviceScaledHeight;
    }

    public String getPictureUrl() {
        return mPictureUrl;
    }

    public void setPictureUrl(String mPictureUrl) {
        this.mPictureUrl = mPictureUrl;
    }

    /**
     * Frees the bitmap's pixels and drops the reference, so the next start reloads the image.
     */
    public synchronized void recycle() {
        if (mBitmap != null) {
            mBitmap.recycle();
        }
        mBitmap = null;
    }

    public synchronized void start() throws IOException {
        // The image reloads only when the bitmap is missing, recycled or has no pixels. The
        // picture URL is tried first as an integer resource id. A value that is not a number,
        // including null, makes parseInt throw NumberFormatException and falls through to the URL
        // and file loads.
        if (mBitmap == null || mBitmap.isRecycled() || mBitmap.getWidth() <= 0 || mBitmap.getHeight() <= 0 ) {
            mBitmap = null;
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Turns off density scaling so the decoded bitmap keeps the resource's own pixel
                // size.
                options.inScaled = false;
                mBitmap = BitmapFactory.decodeResource(JFUICommonLibManager.getInstance().getContext().getResources(), Integer.parseInt(getPictureUrl()), options);
            }
            catch(NumberFormatException e){
                // A picture URL that is not an integer resource id is loaded as a URL, or failing
                // that as a file. Any exception from either load is thrown as an IOException.
                try {
                    // If the url cannot be loaded directly, load it as a local file
                    try {
                        mBitmap = ImageDownLoader.getInstance().getPicassoForCacheType(PicassoCacheType.TRY_ON).load(getPictureUrl()).skipMemoryCache().get();
                    } catch (IllegalStateException t) {
                        mBitmap = ImageDownLoader.getInstance().getPicassoForCacheType(PicassoCacheType.TRY_ON).load(new File(getPictureUrl())).skipMemoryCache().get();
                    }
                }
                catch(Exception t){
                    throw t instanceof IOException ? (IOException) t : new IOException(t);
                }

            }
        }
    }

    /**
     * Clears the applied flag so the next draw scales again, restores the raw sizes, and takes
     * positions back out of screen space by removing the offset and then dividing. Example: posX
     * 110, offset 10, scale 2 gives 50; the next applyDeviceScaling then scales 50 unless it
     * equals mPosX.
     */
    public void resetInitialization(float initialScale, int translatedOffsetX, int translatedOffsetY) {
        mDeviceScaleApplied = false;
        mDeviceScaledHeight = mHeight;
        mDeviceScaledWidth = mWidth;
        mDeviceScaledPosX = Math.round((mDeviceScaledPosX-translatedOffsetX)/initialScale);
        mDeviceScaledPosY = Math.round((mDeviceScaledPosY-translatedOffsetY)/initialScale);
    }

    public String getCatalogItemId() {
        return mCatalogItemId;
    }

    public void setCatalogItemId(String catalogItemId) {
        mCatalogItemId = catalogItemId;
    }

    public Feature getFeature() {
        return mFeature;
    }

    public void setFeature(Feature feature) {
        mFeature = feature;
    }

    /**
     * Equality depends only on the picture URL, so objects of different subclasses or positions
     * that show the same URL are equal; an object whose URL is null equals only itself.
     */
    @Override
    public boolean equals(Object o) {
        if ( o == null )
            return false;
        if ( this == o )
            return true;
        if ( o instanceof BaseDrawingObject ) {
            BaseDrawingObject otherObject = (BaseDrawingObject) o;
            if ( otherObject.getPictureUrl() == null )
                return false;
            if ( otherObject.getPictureUrl().equals(getPictureUrl()) )
                return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Matches equals: the URL hash when a URL is set, otherwise the identity hash, fitting
        // objects that equal only themselves.
        return getPictureUrl() != null ? getPictureUrl().hashCode() : System.identityHashCode(this);
    }

    public float getJewelScaleFactor() {
        return mJewelScaleFactor;
    }

    /**
     * Returns the raw feature point, including any shift from applyDrag.
     */
    public double getUserFeaturePointX() {
        return mRawFeaturePointX;
    }

    public double getUserFeaturePointY() {
        return mRawFeaturePointY;
    }

    public int getPosX() {
        return mPosX;
    }

    public int getPosY() {
        return mPosY;
    }
}
