/*
 * Holds the cache root path and two size values, built either from explicit arguments or from
 * defaults under the app's cache directory. The fields are set only in the constructor, and this
 * class only stores and returns the sizes.
 */
package com.calravik.jewelfie.jfnetworklib.cache;

import android.content.Context;

import com.calravik.jewelfie.jfnetworklib.JFNetworkLibManager;

import java.io.File;

public class CacheConfig {

    private String mCachePath;
    private int maxSize;
    private int minSize;

    private static final String JEWELFIE_DIRECTORY = "JEWELFIE_CACHE";

    private CacheConfig(String path, int maxSize, int minSize) {
        mCachePath = path;
        this.maxSize = maxSize;
        this.minSize = minSize;
    }

    public String getCachePath() {
        return mCachePath;
    }

    public static CacheConfig getCacheConfig(String path, int maxSize, int minSize) {
        return new CacheConfig(path,maxSize,minSize);
    }

    public static CacheConfig getDefaultCacheConfig() {
        Context context = JFNetworkLibManager.getInstance().getContext();
        // 10 MiB and 2 MiB, that is 10485760 and 2097152 bytes.
        int max_size = 10 * 1024 * 1024;
        int min_size = 2 * 1024 * 1024;
        // The default root is the app cache directory plus "JEWELFIE_CACHE".
        return new CacheConfig(context.getCacheDir().getAbsolutePath() + File.separator + JEWELFIE_DIRECTORY, max_size, min_size);
    }

    public int getMaxSize() {
        return maxSize;
    }

    public int getMinSize() {
        return minSize;
    }
}
