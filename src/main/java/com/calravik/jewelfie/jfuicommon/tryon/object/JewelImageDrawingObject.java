/*
 * Places a single jewel image so its catalog anchor point lands on a feature point of the user's
 * image, then draws it scaled to its device-scaled size. For tagging it draws in unscaled view
 * space instead, and it accepts touches over an enlarged area.
 */
package com.calravik.jewelfie.jfuicommon.tryon.object;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.calravik.jewelfie.jfnetworklib.model.PictureResolution;
import com.calravik.jewelfie.jfuicommon.tryon.helper.TryOnUtil;

import java.io.IOException;

public class JewelImageDrawingObject extends BaseDrawingObject {


    /**
     * The combined scale multiplies the initial factor and the adjustment, each replaced by 1 when
     * zero, by the TryOnUtil factor for large pictures; that factor is requested while
     * mJewelScaleFactor still holds its default 1. The position subtracts the scaled anchor offset
     * from the feature point; for example, feature X 300, scale 0.5 and catalogItemDX 40 give
     * mPosX 280.
     */
    public JewelImageDrawingObject(double initialScaleFactor, double scaleAdjustment, double catalogItemDX, double catalogItemDY, double featurePointX, double featurePointY) {
        mRawFeaturePointX = featurePointX;
        mRawFeaturePointY = featurePointY;

        double scaleFactor = initialScaleFactor == 0 ? 1.0 : initialScaleFactor;
        scaleFactor *= scaleAdjustment == 0 ? 1.0 : scaleAdjustment;
        mJewelScaleFactor = (float) (scaleFactor * (float) TryOnUtil.getResolutionAdjustedCatalogItemScaleFactor(mJewelScaleFactor, PictureResolution.Large));

        mPosX = mOrigPosX = Math.round((float) (mRawFeaturePointX - mJewelScaleFactor * catalogItemDX));
        mPosY = mOrigPosY = Math.round((float) (mRawFeaturePointY - mJewelScaleFactor * catalogItemDY));
    }

    /**
     * On the first call only, the passed bitmap's size becomes the original size and, times the
     * jewel scale, the raw size; 200×100 at 0.5 gives 100×50. Device values start equal to the raw
     * ones, so the next applyDeviceScaling takes its raw-position branch.
     */
    public void init(Bitmap bitmap, int userScreenHeight, float globalDeviceScaleFactor, int translatedOffsetX, int translatedOffsetY) throws IOException {
        super.init(bitmap, userScreenHeight, globalDeviceScaleFactor, translatedOffsetX,translatedOffsetY);
        if ( !mImageInitiated ) {
            mBitmap = bitmap;
            mOrigHeight = mHeight = mBitmap.getHeight();
            mOrigWidth = mWidth = mBitmap.getWidth();
            int newWidth = mWidth;
            int newHeight = mHeight;
            mHeight = Math.round(newHeight * mJewelScaleFactor);
            mWidth = Math.round(newWidth * mJewelScaleFactor);
            mDeviceScaledWidth = mWidth;
            mDeviceScaledHeight = mHeight;
            mDeviceScaledPosX = mPosX;
            mDeviceScaledPosY = mPosY;
            mImageInitiated = true;
        }
    }

    /**
     * Each call creates a new bitmap scaled to the device-scaled size and draws it at the
     * device-scaled position.
     */
    public synchronized void draw(Canvas canvas, float globalDeviceScaleFactor, float translatedOffsetX, float translatedOffsetY) {
        super.draw(canvas, globalDeviceScaleFactor, translatedOffsetX, translatedOffsetY);
        Paint p = new Paint();
        Matrix m = new Matrix();
        m.postScale((float) mDeviceScaledWidth / mBitmap.getWidth(), (float) mDeviceScaledHeight / mBitmap.getHeight());
        if ( mBitmap != null && mBitmap.getWidth() > 0 && mBitmap.getHeight() > 0 ) {
            Bitmap b = Bitmap.createBitmap(mBitmap, 0, 0,
                    mBitmap.getWidth(), mBitmap.getHeight(), m, true);
            canvas.drawBitmap(b, mDeviceScaledPosX,
                   mDeviceScaledPosY, p);
        }
    }

    /**
     * Once device scaling has been applied, the offset and factor are undone so the tag image uses
     * unscaled view coordinates; posX 110, offset 10 and factor 2 draw at 50.
     */
    public void drawForTag(Canvas canvas, float globalDeviceScaleFactor, float translatedOffsetX, float translatedOffsetY) {
        int xVal = mDeviceScaledPosX;
        int yVal = mDeviceScaledPosY;
        int height = mDeviceScaledHeight;
        int width = mDeviceScaledWidth;
        if ( mDeviceScaleApplied ) {
            xVal = Math.round((mDeviceScaledPosX - translatedOffsetX) / globalDeviceScaleFactor);
            yVal = Math.round((mDeviceScaledPosY - translatedOffsetY) / globalDeviceScaleFactor);
            height = Math.round(mDeviceScaledHeight / globalDeviceScaleFactor);
            width = Math.round(mDeviceScaledWidth / globalDeviceScaleFactor);
        }

        Paint p = new Paint();
        Matrix m = new Matrix();
        m.postScale((float) width / mBitmap.getWidth(), (float) height / mBitmap.getHeight());
        Bitmap b = Bitmap.createBitmap(mBitmap, 0, 0,
                mBitmap.getWidth(), mBitmap.getHeight(), m, true);
        canvas.drawBitmap(b, xVal, yVal, p);
    }

    @Override
    public boolean containsCords(float touchX, float touchY) {
        int height = Math.round(mDeviceScaledHeight * 3f);
        int width = Math.round(mDeviceScaledWidth * 3f);
        int posX = Math.round(mDeviceScaledPosX);
        int posY = Math.round(mDeviceScaledPosY);
        return Math.round(touchX) >= posX && Math.round(touchX) <= posX + width
                && Math.round(touchY) >= posY && Math.round(touchY) <= posY + height;
    }

}
