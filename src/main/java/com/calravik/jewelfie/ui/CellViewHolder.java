package com.calravik.jewelfie.ui;

import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrencoskun.tableview.adapter.recyclerview.holder.AbstractViewHolder;
import com.calravik.jewelfie.R;

public class CellViewHolder extends AbstractViewHolder {

    public final TextView cell_textview;
    public final LinearLayout cell_container;

    public CellViewHolder(View itemView) {
        super(itemView);
        cell_textview = itemView.findViewById(R.id.cell_data);
        cell_container = itemView.findViewById( R.id.cell_container );
    }

    /**
     * Binds one body cell. The container is resized on every bind, so a recycled holder never
     * keeps the width of its previous text.
     */
    public void setData(Object newData,int colNumber) {
        cell_textview.setGravity(Gravity.CENTER_HORIZONTAL| Gravity.CENTER_VERTICAL);
        // String.valueOf shows a null value as the text "null" rather than throwing.
        cell_textview.setText( String.valueOf( newData ) );
        Rect boundsRow = new Rect();
        cell_textview.getPaint().getTextBounds(cell_textview.getText().toString(), 0, cell_textview.getText().length(), boundsRow);
        // The width is the pixel advance width of the text (or its drawn bounds, if wider) plus the
        // text view's padding, so each cell is only as wide as its own text.
        float advanceRow = cell_textview.getPaint().measureText(cell_textview.getText().toString());
        cell_container.getLayoutParams().width = Math.max(boundsRow.width(), (int) Math.ceil(advanceRow))
                + cell_textview.getPaddingLeft() + cell_textview.getPaddingRight();
        cell_textview.requestLayout();

    }
}
