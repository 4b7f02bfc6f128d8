// Stand-in for com.evrencoskun.tableview.adapter.recyclerview.holder.AbstractSorterViewHolder (evrencoskun TableView, not served here).
package com.evrencoskun.tableview.adapter.recyclerview.holder;

import android.view.View;

import com.evrencoskun.tableview.sort.SortState;

/**
 * A column header holder that is told when its column's sorting changes.
 */
public abstract class AbstractSorterViewHolder extends AbstractViewHolder {

    public AbstractSorterViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * This table never sorts, so nothing calls this with a new state; the header has nothing to
     * undo.
     */
    public void onSortingStatusChanged(SortState sortState) {
    }
}
