/*
 * Supplies the OkHttp Cache used by each cache directory type's client.
 */
package com.calravik.jewelfiesales.imagecaching;

import com.squareup.okhttp.Cache;

public interface ICacheProvider {
    Cache getCache(
            PicassoFactory.IPicassoCacheDirectory picassoCacheDirectory);
}
