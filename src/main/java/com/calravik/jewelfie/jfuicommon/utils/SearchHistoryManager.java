package com.calravik.jewelfie.jfuicommon.utils;

import java.util.ArrayList;

public class SearchHistoryManager {

    private static final String SEARCH_HISTORY_FILE = "SEARCH_HISTORY_FILE";

    private static final String SEARCH_HISTORY_CACHE = "SEARCH_HISTORY_CACHE";

    private static final int MAXIMUM_HISTORY_LIMIT = 10;


    public static ArrayList<String> getSearchTerms() {
        final ArrayList<String > searchTermsList = new ArrayList<>();


        return searchTermsList;
    }

    public static void saveSearchTerm(final String searchTerm) {
        final ArrayList<String > list = getSearchTerms();

        // At 10 entries the entry at index 9, the oldest, is dropped before the duplicate check,
        // so a re-saved term still costs that entry.
        if (list.size() >= MAXIMUM_HISTORY_LIMIT) {
            list.remove(MAXIMUM_HISTORY_LIMIT-1);
        }

        if(list.contains(searchTerm)) {
            list.remove(searchTerm);
        }

        // Newest term goes to index 0, keeping the list ordered most recent first.
        list.add(0,searchTerm);

    }

    public static void clearSearchHistory() {
    }
}
