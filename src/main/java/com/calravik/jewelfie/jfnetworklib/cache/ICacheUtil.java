/*
 * Contract for URL-keyed caches of T values, with clearing and reconfiguration.
 */
package com.calravik.jewelfie.jfnetworklib.cache;

public interface ICacheUtil<T> {

    void saveResponse(String url, T response);

    T getCachedResponse(String url);

    void clearCache();

    void setCacheConfig(CacheConfig cacheConfig);

}
