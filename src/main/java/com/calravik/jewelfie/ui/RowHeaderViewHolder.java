/*
 * Holds the text view of one row header cell for the table view, looked up once in the constructor
 * from the inflated item view.
 */
package com.calravik.jewelfie.ui;

import android.view.View;
import android.widget.TextView;

import com.evrencoskun.tableview.adapter.recyclerview.holder.AbstractViewHolder;
import com.calravik.jewelfie.R;

public class RowHeaderViewHolder extends AbstractViewHolder {
    public final TextView row_header_textview;

    public RowHeaderViewHolder(View itemView) {
        super(itemView);
        row_header_textview = (TextView) itemView.findViewById(R.id.row_header_textview);
    }


}
