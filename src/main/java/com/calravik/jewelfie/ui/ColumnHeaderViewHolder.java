/*
 * Binds a column header's data into a header cell of a table view and keeps the sorting callback
 * from the table library. setColumnHeader writes the header text centred and resets the container
 * to wrap its content, and a sort status change is passed straight on to the parent holder.
 */
package com.calravik.jewelfie.ui;

import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrencoskun.tableview.ITableView;
import com.evrencoskun.tableview.adapter.recyclerview.holder.AbstractSorterViewHolder;
import com.evrencoskun.tableview.sort.SortState;
import com.calravik.jewelfie.R;
import com.calravik.jewelfie.model.ColumnHeader;

public class ColumnHeaderViewHolder extends AbstractSorterViewHolder {
    private static final String LOG_TAG = ColumnHeaderViewHolder.class.getSimpleName();


    public final LinearLayout column_header_container;
    public final TextView column_header_textview;
    public final ITableView tableView;

    public ColumnHeaderViewHolder(View itemView, ITableView tableView) {
        super(itemView);
        this.tableView = tableView;
        column_header_textview = (TextView) itemView.findViewById( R.id.column_header_textView);
        column_header_container = (LinearLayout) itemView.findViewById(R.id.column_header_container);
    }

    public void setColumnHeader(ColumnHeader columnHeader,int colNumber) {
        column_header_textview.setGravity(Gravity.CENTER_HORIZONTAL| Gravity.CENTER_VERTICAL);
        column_header_textview.setText( columnHeader.getData().toString() );
        // Wrap content lets the header size itself to its text; the colNumber argument plays no
        // part in choosing the width.
        column_header_container.getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;
        column_header_textview.requestLayout();

    }

    @Override
    public void onSortingStatusChanged(SortState pSortState) {
        super.onSortingStatusChanged(pSortState);
    }


}
