/*
 * Loads one image in the background through Picasso's TRY_ON cache instance, first as a URL string
 * and, if Picasso throws IllegalStateException, again as a local File. The bitmap is then returned
 * together with the PictureAngle given at construction. Failures set the mForbiddenAccess or
 * mError flag, and onPostExecute turns these into a single listener callback.
 */
package com.calravik.jewelfie.jfuicommon.tryon.helper;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.calravik.jewelfie.jfnetworklib.model.PictureAngle;
import com.calravik.jewelfie.jfuicommon.utils.PicassoCacheType;
import com.calravik.jewelfie.jfuicommon.utils.imagedownloader.ImageDownLoader;

import java.io.File;
import java.io.IOException;

public class LoadImageFromUrlAsyncTask extends AsyncTask<String, Void, Bitmap> {
    public ImageDownloadListener listener;
    private PictureAngle angle;
    boolean mError = false;
    private boolean mForbiddenAccess;
    public LoadImageFromUrlAsyncTask(ImageDownloadListener listener, PictureAngle angle) {
        this.listener = listener;
        this.angle = angle;
    }

    @Override
    protected Bitmap doInBackground(String... strings) {
        Bitmap bitmap = null;
        try {
            // Only strings[0] is loaded; any further arguments are ignored.
            bitmap = ImageDownLoader.getInstance().getPicassoForCacheType(PicassoCacheType.TRY_ON)
                    .load(strings[0])
                    .skipMemoryCache()
                    .get();
        } catch (IOException ex) {
            // A message starting with "403" marks forbidden access; any other I/O failure marks a
            // plain error.
            if (!TextUtils.isEmpty(ex.getMessage()) && ex.getMessage().startsWith(String.valueOf(403))) {
                mForbiddenAccess = true;
            } else {
                mError = true;
            }
        } catch (IllegalStateException ex) {
            try {
                // Failure of the File retry is always reported as an error, never as forbidden
                // access.
                bitmap = ImageDownLoader.getInstance().getPicassoForCacheType(PicassoCacheType.TRY_ON)
                        .load(new File(strings[0])).skipMemoryCache()
                        .get();
            } catch (IOException e) {
                mError = true;
            }
        }

        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap b) {
        if (!isCancelled() && listener != null) {
            if (mForbiddenAccess) {
                mForbiddenAccess = false;
                listener.onForbiddenAccess();
            } else if (mError) {
                mError = false;
                listener.onError();
            } else {
                // The angle stored at construction is passed back unchanged with the bitmap.
                listener.onSuccessWithBitmap(b, angle);
            }
        }
    }
}
