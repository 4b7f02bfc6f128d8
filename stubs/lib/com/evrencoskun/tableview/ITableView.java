// Stand-in for com.evrencoskun.tableview.ITableView (evrencoskun TableView, not served here).
package com.evrencoskun.tableview;

/**
 * The table as its holders see it. The app's holders only keep it, so it declares nothing.
 */
public interface ITableView {
}
