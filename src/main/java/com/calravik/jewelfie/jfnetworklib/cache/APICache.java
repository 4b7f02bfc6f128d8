package com.calravik.jewelfie.jfnetworklib.cache;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.PrintWriter;

/**
 * Disk cache of raw response text, one file per URL, at the path CacheHelper derives from the URL
 * and the current config.
 */
public class APICache implements ICacheUtil<String> {

    private CacheConfig mCacheConfig;

    /**
     * Package-private, so instances come from CacheFactory.
     */
    APICache(CacheConfig cacheConfig) {
        mCacheConfig = cacheConfig;
    }

    @Override
    public void saveResponse(String url, String response) {
        File file = CacheHelper.getCacheFile(url, mCacheConfig);

        try {
            // The per-URL folder must exist before PrintWriter can open a file inside it, which it
            // needs for URLs with a query string.
            file.getParentFile().mkdirs();
            PrintWriter pw = new PrintWriter(file);
            pw.write(response);
            pw.flush();
            pw.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getCachedResponse(String url) {
        File file = CacheHelper.getCacheFile(url, mCacheConfig);
        // Stays null when nothing is cached for this URL. A read error still returns whatever text
        // was read before it.
        String response = null;
        if (file.exists()) {
            StringBuilder sb = new StringBuilder();
            try {
                BufferedReader br = new BufferedReader(new FileReader(file), 1024);
                String line = br.readLine();
                while (line != null) {
                    sb.append(line);
                    line = br.readLine();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            response = sb.toString();
        }
        return response;
    }

    @Override
    public void clearCache() {
        File directory = CacheHelper.getCacheDirectory(mCacheConfig);
        directory.delete();
    }

    /**
     * Targets the folder shared by every query variant of this URL, not a single file.
     */
    public void clearCacheForUrl(String url) {
        File folder = new File(CacheHelper.getCacheFolder(url, mCacheConfig));
        folder.delete();
    }

    @Override
    public void setCacheConfig(CacheConfig cacheConfig) {
        mCacheConfig = cacheConfig;
    }
}
