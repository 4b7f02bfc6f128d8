/*
 * Runs DrawingCore.start on a background thread for the first core passed, then reports to an
 * ImageDownloadListener on the main thread. An exception whose message starts with "403" is
 * reported as forbidden access and any other as an error. A run that completes, or is skipped, is
 * reported as success.
 */
package com.calravik.jewelfie.jfuicommon.tryon.helper;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.calravik.jewelfie.jfuicommon.tryon.Core.DrawingCore;

public class StartDrawingCoreTask extends AsyncTask<DrawingCore, Float, Void> {
    private ImageDownloadListener listener;

    private boolean mForbiddenAccess;
    private boolean mError = false;

    public StartDrawingCoreTask(ImageDownloadListener listener) {
        this.listener = listener;
    }

    @Override
    protected Void doInBackground(DrawingCore... drawingCores) {
        try {
            // Only the first core is started; a null first core skips start and still ends in
            // onSuccess.
            if (drawingCores[0] != null && !isCancelled()) {
                drawingCores[0].start();
            }
        } catch (Exception e) {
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
