/*
 * Persists an ArrayList of strings per URL with Java serialization, using the same URL-derived
 * file layout as APICache. Any failed read, including a missing file, returns an empty list rather
 * than null. clearCache deletes the whole cache root, which also holds APICache's files when both
 * use the same path. deleteHistory removes only the file for the exact URL, query included.
 */
package com.calravik.jewelfie.jfnetworklib.cache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public class SearchHistoryCache implements ICacheUtil<ArrayList<String>> {

    private CacheConfig mCacheConfig;

    public SearchHistoryCache(CacheConfig cacheConfig) {
        mCacheConfig = cacheConfig;
    }

    @Override
    public void saveResponse(String url, ArrayList<String> response) {
        File file = CacheHelper.getCacheFile(url, mCacheConfig);

        try {
            file.getParentFile().mkdirs();
            FileOutputStream fos = new FileOutputStream(file);
            // Closing this stream also flushes the serialized bytes and closes fos.
            ObjectOutputStream os = new ObjectOutputStream(fos);
            os.writeObject(response);
            os.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public ArrayList<String> getCachedResponse(String url) {
        File file = CacheHelper.getCacheFile(url, mCacheConfig);
        // Returned when anything fails; a missing file makes FileInputStream throw, so it ends
        // here too.
        ArrayList<String> searchHistory = new ArrayList<>();
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            ObjectInputStream is = new ObjectInputStream(fis);
            // An object that is not an ArrayList throws ClassCastException here, which is caught
            // below and leaves the empty list.
            searchHistory = (ArrayList<String>) is.readObject();
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closed here too because is.close() is skipped when an exception comes before it.
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception ignored) {
                }
            }
        }

        return searchHistory;
    }

    @Override
    public void clearCache() {
        File directory = CacheHelper.getCacheDirectory(mCacheConfig);
        APICache.deleteRecursively(directory);
    }

    public void deleteHistory(String url){
        File file = CacheHelper.getCacheFile(url,mCacheConfig);
        // The folder is left in place even when this was its last file, and a failed delete is not
        // reported.
        file.delete();
    }

    @Override
    public void setCacheConfig(CacheConfig cacheConfig) {
        mCacheConfig = cacheConfig;
    }
}
