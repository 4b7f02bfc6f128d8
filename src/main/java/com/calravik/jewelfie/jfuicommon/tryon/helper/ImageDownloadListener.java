/*
 * Callbacks the try-on tasks use to report success, a loaded bitmap with its angle, forbidden
 * access or failure.
 */
package com.calravik.jewelfie.jfuicommon.tryon.helper;

import android.graphics.Bitmap;

import com.calravik.jewelfie.jfnetworklib.model.PictureAngle;

public interface ImageDownloadListener {
    void onSuccess();
    void onForbiddenAccess();
    void onError();
    void onSuccessWithBitmap(Bitmap bitmap, PictureAngle pictureAngle);
}
