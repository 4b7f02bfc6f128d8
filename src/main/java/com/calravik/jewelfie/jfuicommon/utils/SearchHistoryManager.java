/*
 * Keeps a most-recent-first list of at most ten search terms in a file-backed cache under the
 * app's cache directory. Each public call builds its cache object anew through
 * getSearchHistoryCache, all under one key. saveSearchTerm reads the whole list through
 * getSearchTerms, edits it and writes it back, while clearSearchHistory deletes the stored entry.
 */
package com.calravik.jewelfie.jfuicommon.utils;

import com.calravik.jewelfie.jfnetworklib.cache.CacheConfig;
import com.calravik.jewelfie.jfnetworklib.cache.CacheFactory;
import com.calravik.jewelfie.jfnetworklib.cache.SearchHistoryCache;
import com.calravik.jewelfie.jfuicommon.JFUICommonLibManager;

import java.io.File;
import java.util.ArrayList;

public class SearchHistoryManager {

    private static final String SEARCH_HISTORY_FILE = "SEARCH_HISTORY_FILE";

    private static final String SEARCH_HISTORY_CACHE = "SEARCH_HISTORY_CACHE";

    private static final int MAXIMUM_HISTORY_LIMIT = 10;


    public static ArrayList<String> getSearchTerms() {
        final ArrayList<String > searchTermsList = new ArrayList<>();
        // Fills a new list from the cached one, so saveSearchTerm can edit the returned list
        // freely before writing it back.
        searchTermsList.addAll(getSearchHistoryCache().getCachedResponse(SEARCH_HISTORY_FILE));

        return searchTermsList;
    }

    /**
     * Puts the term at index 0. When ten terms are stored, the one at index 9 is dropped first. A
     * term already present is removed before being re-added, so it appears only once. Together
     * these keep the list from growing past ten.
     */
    public static void saveSearchTerm(final String searchTerm) {
        final ArrayList<String > list = getSearchTerms();

        if (list.size() >= MAXIMUM_HISTORY_LIMIT) {
            list.remove(MAXIMUM_HISTORY_LIMIT-1);
        }

        if(list.contains(searchTerm)) {
            list.remove(searchTerm);
        }

        list.add(0,searchTerm);
        getSearchHistoryCache().saveResponse(SEARCH_HISTORY_FILE, list);
    }

    public static void clearSearchHistory() {
        getSearchHistoryCache().deleteHistory(SEARCH_HISTORY_FILE);
    }

    /**
     * The history is one file in its own folder of the app's cache directory. The size bounds
     * are not used by this cache.
     */
    private static SearchHistoryCache getSearchHistoryCache() {
        String path = JFUICommonLibManager.getInstance().getContext().getCacheDir().getAbsolutePath()
                + File.separator + SEARCH_HISTORY_CACHE;
        return CacheFactory.getSearchHistoryCache(CacheConfig.getCacheConfig(path, 0, 0));
    }
}
