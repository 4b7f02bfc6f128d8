package com.calravik.jewelfie.jfnetworklib.cache;

import com.calravik.jewelfie.jfnetworklib.util.NetworkUtils;

import java.io.File;

public class CacheHelper {

    private CacheHelper(){

    }

    /**
     * Example: "a/b?x=1" maps to <dir>/MD5("a/b")/MD5("?x=1"), and the hashed suffix keeps the
     * '?'. Without a query, the file is <dir>/MD5("a/b")/MD5(""), so it can't clash with the
     * folder its query variants share.
     */
    public static File getCacheFile(String url, CacheConfig cacheConfig) {
        int indexOfQuery = url.indexOf('?');
        String cacheFilePath = getCacheFolder(url, cacheConfig) + File.separator
                + NetworkUtils.getMD5(indexOfQuery == -1 ? "" : url.substring(indexOfQuery));
        return new File(cacheFilePath);
    }

    /**
     * Hashes only the part before the first '?', so all query variants of one path share a folder.
     */
    public static String getCacheFolder(String url, CacheConfig cacheConfig) {
        int indexOfQuery = url.indexOf('?');
        return indexOfQuery == -1 ? getCacheDirectory(cacheConfig) + File.separator + NetworkUtils.getMD5(url)
                : getCacheDirectory(cacheConfig) + File.separator + NetworkUtils.getMD5(url.substring(0, indexOfQuery));
    }

    /**
     * Creates the directory as a side effect, so even path lookups touch the file system.
     */
    public static File getCacheDirectory(CacheConfig cacheConfig) {
        File file = new File(cacheConfig.getCachePath());
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

}
