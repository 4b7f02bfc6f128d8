/*
 * Receives the Picasso instance, image URI and exception when an image load fails.
 */
package com.calravik.jewelfiesales.imagecaching;

import android.net.Uri;

import com.squareup.picasso.Picasso;

public interface ImageCacheCallbackListener {
    void onImageLoadingFailed(Picasso picasso, Uri uri, Exception exception);
}
