/*
 * Pairs one OkHttpClient with one Picasso instance for a cache directory type. The full
 * constructor sets the client's cache from the provider, createPicassoObj then builds Picasso on
 * that client, and updateCache later swaps the client's cache. getPicassoObj returns null until
 * createPicassoObj has run.
 */
package com.calravik.jewelfiesales.imagecaching;

import android.content.Context;

import com.squareup.okhttp.Cache;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.picasso.OkHttpDownloader;
import com.squareup.picasso.Picasso;

public class PicassoImageDownloader {
    protected Context context;
    protected OkHttpClient okHttpClient;
    private Picasso picasso;
    protected ICacheProvider mCacheProvider;

    public PicassoImageDownloader(Context context, PicassoFactory.IPicassoCacheDirectory type, ICacheProvider mCacheProvider) {
        this.okHttpClient = new OkHttpClient();
        this.context = context;
        this.mCacheProvider = mCacheProvider;
        okHttpClient.setCache(mCacheProvider.getCache(type));
    }

    /**
     * Leaves the client and cache provider unset.
     */
    public PicassoImageDownloader(Context context){
        this.context = context;
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    /**
     * Builds Picasso once; later calls return the first instance and ignore the listener passed.
     */
    public Picasso createPicassoObj(Picasso.Listener listener) {
        if (picasso == null) {
            Picasso.Builder picassoBuilder = new Picasso.Builder(context);
            picassoBuilder.downloader(new OkHttpDownloader(okHttpClient));
            picassoBuilder.listener(listener);
            picasso = picassoBuilder.build();
        }
        return picasso;
    }

    public void updateCache(
            Cache cache) {
        okHttpClient.setCache((cache));
    }

    public Picasso getPicassoObj() {
        return picasso;
    }
}
