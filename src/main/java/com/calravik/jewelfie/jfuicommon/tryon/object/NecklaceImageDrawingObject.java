/*
 * Fits a necklace image so that its start marker sits on the user's feature point, scaled so the
 * two markers span a given pixel distance. The image is tilted with a vertical skew taken from the
 * slope between the feature point and the user's neck point. Drawing applies the skew and then the
 * device-scaled size on every call. The skew can be changed in steps, while the value computed at
 * construction is kept separately.
 */
package com.calravik.jewelfie.jfuicommon.tryon.object;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import java.io.IOException;

public class NecklaceImageDrawingObject extends BaseDrawingObject {

    /**
     * Current vertical skew; a value of 1 matches a 45 degree slope between the feature point and
     * the neck point.
     */
    private float mSkewY;
    /**
     * Neck point minus feature point in raw coordinates; both fall back to the marker vector when
     * they are zero.
     */
    private double mRawUserNeckYDiff;
    private double mRawUserNeckXDiff;
    /**
     * Skew computed in the constructor, kept unchanged while setSkewY changes mSkewY.
     */
    private float mInitialSkewY;

    /**
     * The scale is spanInPx over the marker distance: markers (0,0) and (30,40) are 50 apart, so
     * spanInPx 100 gives 2. A zero result is replaced by 1. The position subtracts the scaled
     * start marker from the feature point, so scale 2, startX 10 and feature X 200 give mPosX 180.
     */
    public NecklaceImageDrawingObject(double startX, double startY, double endX, double endY,
                                      double spanInPx, double featurePointX, double featurePointY, double userNeckXCord, double userNeckYCord) {

        mRawFeaturePointX = featurePointX;
        mRawFeaturePointY = featurePointY;
        mRawUserNeckXDiff = userNeckXCord-featurePointX;
        mRawUserNeckYDiff = userNeckYCord-featurePointY;

        double realImageSpan = Math.sqrt(Math.pow(startY - endY, 2) + Math.pow(startX - endX, 2));
        mJewelScaleFactor = (float) spanInPx / (float) realImageSpan;
        if ( mJewelScaleFactor == 0 )
            mJewelScaleFactor = 1;

            mPosX = mOrigPosX = Math.round((float) (mRawFeaturePointX - mJewelScaleFactor * startX));
            mPosY = mOrigPosY = Math.round((float) (mRawFeaturePointY - mJewelScaleFactor * startY));

        //feature point
        double rawFeaturePointX = featurePointX;
        double rawFeaturePointY = featurePointY;

        //user's neck point
        double rawXStart = userNeckXCord;
        double rawYStart = userNeckYCord;

        mSkewY = getSkewFactorForNeck(rawFeaturePointX, rawFeaturePointY, rawXStart, rawYStart);
        mInitialSkewY = mSkewY;

        //marker points on the jewel image
        double clothXMarkStart = startX;
        double clothXMarkEnd = endX;
        double clothYMarkStart = startY;
        double clothYMarkEnd = endY;

        // When the neck point and the feature point coincide, the diffs take the marker vector
        // (end minus start) in unscaled image units; the skew is already 0 in that case.
        if ( mRawUserNeckXDiff == 0.0d && mRawUserNeckYDiff ==0.0d ) {
            mRawUserNeckXDiff = clothXMarkEnd - clothXMarkStart;
            mRawUserNeckYDiff = clothYMarkEnd - clothYMarkStart;
        }
    }

    /**
     * First call only: records the bitmap's size and scales it by the jewel factor. The device
     * values start equal to the raw ones, so the first draw scales from the raw position.
     */
    public void init(Bitmap bitmap, int userScreenHeight, float globalDeviceScaleFactor, int translatedOffsetX, int translatedOffsetY) throws IOException {
        super.init(bitmap, userScreenHeight, globalDeviceScaleFactor, translatedOffsetX,translatedOffsetY);
        if ( !mImageInitiated ) {
            mBitmap = bitmap;
            mOrigHeight = mHeight = mBitmap.getHeight();
            mOrigWidth = mWidth = mBitmap.getWidth();
            mHeight = Math.round(mHeight * mJewelScaleFactor);
            mWidth = Math.round(mWidth * mJewelScaleFactor);
            mDeviceScaledWidth = mWidth;
            mDeviceScaledHeight = mHeight;
            mDeviceScaledPosX = mPosX;
            mDeviceScaledPosY = mPosY;
            mImageInitiated = true;
        }
    }

    /**
     * Both branches give the same slope, vertical difference over horizontal difference, so the
     * result is the atan of that slope in degrees divided by 45, between −2 and 2. A neck point 10
     * greater in both x and y gives 45° and skew 1; 10 smaller in x and 10 greater in y gives −1.
     * No vertical difference gives 0.
     */
    private float getSkewFactorForNeck(double featurePointX, double featurePointY, double userNeckX, double userNeckY) {
        float skewFactor = 0;
        double diff = userNeckY - featurePointY;
        if(diff != 0) {
            double angle = Math.toDegrees(Math.atan(diff > 0 ? diff/ (userNeckX - featurePointX) : (featurePointY - userNeckY)/(featurePointX - userNeckX)));
            skewFactor = (float) (angle / 45);
        }
        return skewFactor;
    }

    /**
     * The shared matrix is reset first so transforms from earlier calls do not build up, and the
     * skew is applied before scaling to the device-scaled size. With a negative skew the image is
     * drawn higher by the device height times the skew, so height 80 and skew −0.5 raise it 40
     * pixels. If building the transformed bitmap throws OutOfMemoryError or
     * IllegalArgumentException, nothing is drawn for that call.
     */
    public void draw(Canvas canvas, float globalDeviceScaleFactor, float translatedOffsetX, float translatedOffsetY) {
        super.draw(canvas, globalDeviceScaleFactor, translatedOffsetX, translatedOffsetY);
        mDrawingMatrix.reset();
        mDrawingMatrix.postSkew(0, mSkewY);
        mDrawingMatrix.postScale((float) mDeviceScaledWidth / mBitmap.getWidth(), (float) mDeviceScaledHeight / mBitmap.getHeight());
        if ( mBitmap != null && mBitmap.getWidth() > 0 && mBitmap.getHeight() > 0 ) {
            try {
                Bitmap b = Bitmap.createBitmap(mBitmap, 0, 0,
                        mBitmap.getWidth(), mBitmap.getHeight(), mDrawingMatrix, true);
                if ( mSkewY < 0 ) {
                    canvas.drawBitmap(b, mDeviceScaledPosX,
                            mDeviceScaledPosY + mDeviceScaledHeight * mSkewY, null);
                }
                else {
                    canvas.drawBitmap(b, mDeviceScaledPosX,
                            mDeviceScaledPosY, null);
                }

            } catch (OutOfMemoryError | IllegalArgumentException ex) {
            }
        }
    }

    @Override
    public void drawForTag(Canvas canvas, float globalDeviceScaleFactor, float translatedOffsetX, float translatedOffsetY) {
        if ( mBitmap != null && mBitmap.getWidth() > 0 && mBitmap.getHeight() > 0 ) {
            int xVal = mDeviceScaledPosX;
            int yVal = mDeviceScaledPosY;
            int height = mDeviceScaledHeight;
            int width = mDeviceScaledWidth;
            if (mDeviceScaleApplied) {
                xVal = Math.round((mDeviceScaledPosX - translatedOffsetX) / globalDeviceScaleFactor);
                yVal = Math.round((mDeviceScaledPosY - translatedOffsetY) / globalDeviceScaleFactor);
                height = Math.round(mDeviceScaledHeight / globalDeviceScaleFactor);
                width = Math.round(mDeviceScaledWidth / globalDeviceScaleFactor);
            }

            Paint p = new Paint();
            Matrix m = new Matrix();
            m.postSkew(0, mSkewY);
            m.postScale((float) width / mBitmap.getWidth(), (float) height / mBitmap.getHeight());
            Bitmap b = Bitmap.createBitmap(mBitmap, 0, 0,
                    mBitmap.getWidth(), mBitmap.getHeight(), m, true);
            if (mSkewY < 0) {
                canvas.drawBitmap(b, xVal, yVal + height * mSkewY, p);
            } else {
                canvas.drawBitmap(b, xVal, yVal, p);
            }
        }
    }

    /**
     * Adds to the current skew rather than replacing it, so calls with 0.5 and then −0.2 leave the
     * skew 0.3 higher than before.
     */
    public void setSkewY(float skewDy) {
        mSkewY += skewDy;
    }

    public float getSkewY() {
        return mSkewY;
    }

    public double getUserNeckYDiff() {
        return mRawUserNeckYDiff;
    }

    public void setUserNeckYDiff(double rawUserNeckYDiff) {
        mRawUserNeckYDiff = rawUserNeckYDiff;
    }

    public double getUserNeckXDiff() {
        return mRawUserNeckXDiff;
    }

    public void setUserNeckXDiff(double rawUserNeckXDiff) {
        mRawUserNeckXDiff = rawUserNeckXDiff;
    }

    public float getInitialSkewY() {
        return mInitialSkewY;
    }
}
