/*
 * Lazily creates one shared APICache and one shared SearchHistoryCache and returns the same
 * instance on every later call.
 */
package com.calravik.jewelfie.jfnetworklib.cache;

public class CacheFactory {

    private static APICache sApiCache;

    private static SearchHistoryCache sSearchHistoryCache;

    private CacheFactory() {

    }

    /**
     * cacheConfig only takes effect on the first call; later configs are ignored, so change it
     * with setCacheConfig.
     */
    public static APICache getAPICache(CacheConfig cacheConfig) {
        if (sApiCache == null) {
            sApiCache = new APICache(cacheConfig);
        }
        return sApiCache;
    }

    public static SearchHistoryCache getSearchHistoryCache(CacheConfig cacheConfig) {
        if (sSearchHistoryCache == null) {
            sSearchHistoryCache = new SearchHistoryCache(cacheConfig);
        }
        return sSearchHistoryCache;
    }
}
