// Stand-in for com.evrencoskun.tableview.adapter.recyclerview.holder.AbstractViewHolder (evrencoskun TableView, not served here).
package com.evrencoskun.tableview.adapter.recyclerview.holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holds the view of one cell, column header or row header of a TableView.
 */
public abstract class AbstractViewHolder extends RecyclerView.ViewHolder {

    public AbstractViewHolder(View itemView) {
        super(itemView);
    }
}
