/*
 * Saves each URL's response as a plain-text file under the configured cache root and reads it
 * back, with CacheHelper turning the URL into a folder for the path and a file for the query.
 * Saving and reading resolve the same file only while the config is unchanged. clearCache removes
 * the whole root, and clearCacheForUrl removes one folder with every query variant in it.
 */
package com.calravik.jewelfie.jfnetworklib.cache;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;

public class APICache implements ICacheUtil<String> {

    /**
     * Replaced by setCacheConfig; each later save, read or clear resolves its paths under the new
     * root.
     */
    private CacheConfig mCacheConfig;

    APICache(CacheConfig cacheConfig) {
        mCacheConfig = cacheConfig;
    }

    @Override
    public void saveResponse(String url, String response) {
        File file = CacheHelper.getCacheFile(url, mCacheConfig);

        try {
            // The per-URL folder must exist before PrintWriter can open a file inside it.
            file.getParentFile().mkdirs();
            // Opening the file creates it or truncates an existing one, so saving again for the
            // same URL replaces the earlier response.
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
        // Stays null when nothing is cached for this URL. A read error also returns null.
        String response = null;
        if (file.exists()) {
            StringBuilder sb = new StringBuilder();
            BufferedReader br = null;
            try {
                br = new BufferedReader(new FileReader(file), 1024);
                String line = br.readLine();
                while (line != null) {
                    // readLine drops each line terminator and lines are appended with nothing
                    // between them, so the text comes back without its line breaks.
                    sb.append(line);
                    line = br.readLine();
                }
                response = sb.toString();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (br != null) {
                    try {
                        br.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
        return response;
    }

    @Override
    public void clearCache() {
        File directory = CacheHelper.getCacheDirectory(mCacheConfig);
        deleteRecursively(directory);
    }

    /**
     * Clears the folder for the part before '?', so clearing "a/b?x=1" also removes what was saved
     * for "a/b" and "a/b?y=2".
     */
    public void clearCacheForUrl(String url) {
        File folder = new File(CacheHelper.getCacheFolder(url, mCacheConfig));
        deleteRecursively(folder);
    }

    /**
     * Children go first because File.delete fails on a non-empty directory; listFiles returns null
     * for a plain file or a missing path, which ends the recursion. SearchHistoryCache also uses
     * this.
     */
    static void deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }

    @Override
    public void setCacheConfig(CacheConfig cacheConfig) {
        mCacheConfig = cacheConfig;
    }
}
