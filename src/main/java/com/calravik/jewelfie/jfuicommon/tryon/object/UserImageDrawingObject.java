/*
 * Holds the user's photo as a drawing object. init keeps the bitmap at its own size,
 * applyDeviceScaling records the scaled position as the drag origin, and draw scales the bitmap to
 * the device-scaled size before painting it. The drag getters compare the current scaled position
 * with that recorded origin. The reset methods move the origin to the current position, so a drag
 * total counts from the last scaling pass or reset.
 */
package com.calravik.jewelfie.jfuicommon.tryon.object;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.calravik.jewelfie.jfnetworklib.model.UserPictureFeatureModel;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Responsible for holding user image related properties
 */
public class UserImageDrawingObject extends BaseDrawingObject {

    /**
     * Drag origin in device-scaled pixels, set by applyDeviceScaling and by the reset methods and
     * subtracted in the drag getters.
     */
    private int mInitialDeviceScaledPosX = 0;
    private int mInitialDeviceScaledPosY = 0;

    private ArrayList<UserPictureFeatureModel> mFeatureModelList;
    private String mUserModelId;

    /*
     * @see com.calravik.jewelfie.jfuicommon.tryon.object#BaseDrawingObject
     * */
    @Override
    public void init(Bitmap bmp, int resID, float scale, int posX, int posY) throws IOException {

        // The super call runs first, and the guard below then makes every later init return early,
        // so only the first call sets the bitmap and sizes here.
        super.init(bmp, resID, scale, posX, posY);

        if (mImageInitiated)
            return;
        else
            mImageInitiated = true;

        mBitmap = bmp;
        mOrigHeight = bmp.getHeight();
        mOrigWidth = bmp.getWidth();

        // The user image starts unscaled: the device-scaled and working sizes both equal the
        // bitmap's own size, and the position is copied from mPosX and mPosY as the base init left
        // them.
        mDeviceScaledWidth = mWidth = mOrigWidth;
        mDeviceScaledHeight = mHeight = mOrigHeight;
        mDeviceScaledPosX = mPosX;
        mDeviceScaledPosY = mPosY;

        mImageInitiated = true;
    }

    @Override
    public void applyDeviceScaling(Canvas canvas, float scale, float zoomX, float zoomY) {
        super.applyDeviceScaling(canvas, scale, zoomX, zoomY);

        // Recorded after the base class updates the scaled position, so the drag totals start at
        // zero after each scaling pass.
        mInitialDeviceScaledPosX = mDeviceScaledPosX;
        mInitialDeviceScaledPosY = mDeviceScaledPosY;
    }

    @Override
    public void draw(Canvas canvas, float scale, float zoom, float canvasHeight) {
        super.draw(canvas, scale, zoom, canvasHeight);

        mDrawingMatrix.reset();
        // The factors map the bitmap onto the device-scaled size; for example, a 1000 px wide
        // bitmap drawn 500 px wide gives 0.5 on x.
        mDrawingMatrix.postScale((float) mDeviceScaledWidth / mBitmap.getWidth(), (float) mDeviceScaledHeight / mBitmap.getHeight());
        // A recycled or empty bitmap makes start() obtain it again; a failure there is only
        // logged, and the check below then skips drawing.
        if (mBitmap.isRecycled() || mBitmap.getWidth() <= 0 || mBitmap.getHeight() <= 0) {
            try {
                start();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (mBitmap != null && !mBitmap.isRecycled() && mBitmap.getWidth() > 0 && mBitmap.getHeight() > 0) {
            // Each draw creates a new bitmap with the matrix applied and paints it with its
            // top-left corner at the device-scaled position.
            canvas.drawBitmap(Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), mDrawingMatrix, true), mDeviceScaledPosX, mDeviceScaledPosY, null);
        }

    }

    @Override
    public void drawForTag(Canvas canvas, float scale, float zoom, float canvasHeight) {
        // TAG  not to be shown for user image
    }

    @Override
    public String getCatalogItemId() {
        // The user image has no catalogue item, so its id is empty.
        return "";
    }

    /*
     * @returns : total y axis drag since the last reset, with respect to the given scale
     * */
    public int getTotalYDrag(float scale) {
        // The current position is divided by scale and rounded, then the stored origin is
        // subtracted; for example, position 300, scale 2 and origin 100 give round(150) - 100 =
        // 50.
        return Math.round(mDeviceScaledPosY / scale) - mInitialDeviceScaledPosY;
    }

    public int getTotalXDrag(float scale) {
        return Math.round(mDeviceScaledPosX / scale) - mInitialDeviceScaledPosX;
    }

    public void resetYDrag() {
        // Makes the next getTotalYDrag count from the current position.
        mInitialDeviceScaledPosY = mDeviceScaledPosY;
    }

    public void resetXDrag() {
        mInitialDeviceScaledPosX = mDeviceScaledPosX;
    }

    public ArrayList<UserPictureFeatureModel> getFeatureModel() {
        return mFeatureModelList;
    }

    public void setFeatureModel(ArrayList<UserPictureFeatureModel> mFeatureModel) {
        this.mFeatureModelList = mFeatureModel;
    }

    public String getUserModelId() {
        return mUserModelId;
    }

    public void setUserModelId(String userModelId) {
        this.mUserModelId = userModelId;
    }
}
