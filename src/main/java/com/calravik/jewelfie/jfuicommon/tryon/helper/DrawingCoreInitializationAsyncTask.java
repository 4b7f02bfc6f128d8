/*
 * Loads, in the background, the user photo and every jewel picture of each given DrawingCore and
 * hands the decoded bitmaps to their drawing objects, then reports the outcome to an
 * ImageDownloadListener on the main thread. doInBackground sets the mError and mForbiddenAccess
 * flags, and onPostExecute reads them to pick one callback. A core whose user image decodes to
 * null is skipped and never marked initialized, while a jewel that fails to load is skipped on its
 * own and its core still completes.
 */
package com.calravik.jewelfie.jfuicommon.tryon.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.calravik.jewelfie.jfuicommon.JFUICommonLibManager;
import com.calravik.jewelfie.jfuicommon.tryon.Core.DrawingCore;
import com.calravik.jewelfie.jfuicommon.tryon.object.BaseDrawingObject;
import com.calravik.jewelfie.jfuicommon.utils.PicassoCacheType;
import com.calravik.jewelfie.jfuicommon.utils.imagedownloader.ImageDownLoader;

import java.io.File;

public class DrawingCoreInitializationAsyncTask extends AsyncTask<DrawingCore, Float, Void> {
    /**
     * Set on the background thread when a non-403 exception aborts loading; read and cleared in
     * onPostExecute.
     */
    boolean mError = false;
    private ImageDownloadListener listener;
    /**
     * Set when an exception message starts with "403"; it is reported ahead of mError.
     */
    private boolean mForbiddenAccess;

    public DrawingCoreInitializationAsyncTask(ImageDownloadListener listener) {
        this.listener = listener;
    }

    @Override
    protected Void doInBackground(DrawingCore... cores) {
        try {
            for (DrawingCore core : cores) {
                if (isCancelled() || core == null || core.getUserImage() == null) {
                    continue;
                }

                Bitmap decodedUserImage = null;

                try {
                    // Picasso skips its memory cache here, so every load decodes a fresh bitmap
                    // through the TRY_ON cache instance rather than sharing one held in memory.
                    decodedUserImage = ImageDownLoader.getInstance().getPicassoForCacheType(PicassoCacheType.TRY_ON)
                            .load(core.getUserImage().getPictureUrl())
                            .skipMemoryCache().get();
                } catch (IllegalStateException e) {
                    // A "403" message is rethrown so the outer catch flags forbidden access and
                    // stops the remaining cores; any other IllegalStateException is retried by
                    // treating the string as a local file path.
                    if (!TextUtils.isEmpty(e.getMessage()) && e.getMessage().startsWith(String.valueOf(403))) {
                        throw new Exception(e.getMessage(), e);
                    }

                    decodedUserImage = ImageDownLoader.getInstance().getPicassoForCacheType(PicassoCacheType.TRY_ON)
                            .load(new File(core.getUserImage().getPictureUrl())).skipMemoryCache()
                            .get();
                }

                if (decodedUserImage == null) {
                    continue;
                }


                // The user image takes the core's current zoom and drag, which is why the zoom is
                // reset to 1 only after every image has been initialized.
                core.getUserImage().init(decodedUserImage, core.getUserImage().getWidth(), core.getTotalZoomApplied(),
                        core.getUserImage().getTotalXDrag(core.getTotalZoomApplied()),
                        core.getUserImage().getTotalYDrag(core.getTotalZoomApplied()));

                for (BaseDrawingObject image : core.getJewelImages()) {
                    Bitmap decodedJewelImage = null;
                    // The picture url is either a drawable resource id or a url / local file path
                    try {
                        BitmapFactory.Options opts = new BitmapFactory.Options();
                        opts.inScaled = false;

                        // inScaled false keeps the resource at its stored pixel size instead of
                        // scaling it to screen density. A string such as the drawable id from
                        // TryOnUtil parses here, while a URL or path throws NumberFormatException
                        // and falls through to Picasso; other exceptions from decodeResource are
                        // not caught here and end the whole run as an error.
                        decodedJewelImage = BitmapFactory.decodeResource(
                                JFUICommonLibManager.getInstance().getContext().getResources(),
                                Integer.parseInt(image.getPictureUrl()),
                                opts);
                    } catch (NumberFormatException ne) {
                        try {
                            try {
                                decodedJewelImage = ImageDownLoader.getInstance()
                                        .getPicassoForCacheType(PicassoCacheType.TRY_ON)
                                        .load(image.getPictureUrl())
                                        .skipMemoryCache()
                                        .get();
                            } catch (IllegalStateException e) {
                                decodedJewelImage = ImageDownLoader.getInstance()
                                        .getPicassoForCacheType(PicassoCacheType.TRY_ON)
                                        .load(new File(image.getPictureUrl())).skipMemoryCache()
                                        .get();
                            }
                        } catch (Exception ez) {
                            // A failed load skips only this jewel; the core is still marked
                            // initialized afterwards.
                            continue;
                        }
                    }

                    if (decodedJewelImage == null) {
                        continue;
                    }

                    image.init(decodedJewelImage, core.getUserImage().getWidth(), core.getTotalZoomApplied(),
                            core.getUserImage().getTotalXDrag(core.getTotalZoomApplied()),
                            core.getUserImage().getTotalYDrag(core.getTotalZoomApplied()));
                }

                // With the previous zoom already applied to the images, the zoom returns to 1 and
                // the core is flagged ready.
                core.setTotalZoomApplied(1);
                core.setInitialized(true);
            }
        } catch (Exception e) {
            // Cores finished before the exception stay initialized; later ones are left untouched.
            if (!TextUtils.isEmpty(e.getMessage()) && e.getMessage().startsWith(String.valueOf(403))) {
                mForbiddenAccess = true;
            } else {
                mError = true;
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // One callback fires, forbidden access ahead of error, and each flag is cleared as it is
        // reported. Success is reported even when cores or jewels were skipped.
        if (!isCancelled() && listener != null) {
            if (mForbiddenAccess) {
                mForbiddenAccess = false;
                listener.onForbiddenAccess();
            } else if (mError) {
                mError = false;
                listener.onError();
            } else {
                listener.onSuccess();
            }
        }
    }
}
