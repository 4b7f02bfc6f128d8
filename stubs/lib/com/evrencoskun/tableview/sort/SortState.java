// Stand-in for com.evrencoskun.tableview.sort.SortState (evrencoskun TableView, not served here).
package com.evrencoskun.tableview.sort;

/**
 * How a column is sorted.
 */
public enum SortState {
    ASCENDING,
    DESCENDING,
    UNSORTED
}
