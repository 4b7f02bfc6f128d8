/*
 * Reacts to taps on a TableView by showing a short toast that names the clicked cell or header
 * position. Long presses on column and row headers do nothing. All messages go through one Toast
 * object, whose text is replaced for each new message.
 */
package com.calravik.jewelfie.adapters;

import android.content.Context;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.evrencoskun.tableview.TableView;
import com.evrencoskun.tableview.listener.ITableViewListener;

public class TableViewListener implements ITableViewListener {
    private Context mContext;
    private TableView mTableView;
    private Toast mToast;

    public TableViewListener(TableView p_jTableView) {
        // The toast context is taken from the table view.
        mContext = p_jTableView.getContext();
        mTableView = p_jTableView;
    }

    @Override
    public void onCellClicked(RecyclerView.ViewHolder p_jCellView, int p_nXPosition, int p_nYPosition) {
        // The x position is the column and the y position the row, so column 2, row 5 gives "Cell
        // 2 5 has been clicked."
        showToast("Cell " + p_nXPosition + " " + p_nYPosition + " has been clicked.");
    }

    @Override
    public void onCellLongPressed(RecyclerView.ViewHolder p_jCellView, int p_nXPosition, int p_nYPosition) {
        showToast("Cell " + p_nXPosition + " " + p_nYPosition + " has been long pressed.");
    }

    @Override
    public void onColumnHeaderClicked(RecyclerView.ViewHolder p_jColumnHeaderView, int p_nXPosition) {
        showToast("Column header  " + p_nXPosition + " has been clicked.");
    }

    @Override
    public void onColumnHeaderLongPressed(RecyclerView.ViewHolder p_jColumnHeaderView, int p_nXPosition) {
    }

    @Override
    public void onRowHeaderClicked(RecyclerView.ViewHolder p_jRowHeaderView, int p_nYPosition) {
        showToast("Row header " + p_nYPosition + " has been clicked.");
    }

    @Override
    public void onRowHeaderLongPressed(RecyclerView.ViewHolder p_jRowHeaderView, int p_nYPosition) {
    }

    private void showToast(String p_jText) {
        // Created lazily on the first message and reused afterwards, with only its text changed.
        if (mToast == null) {
            mToast = Toast.makeText(mContext, "", Toast.LENGTH_SHORT);
        }
        mToast.setText(p_jText);
        mToast.show();
    }
}
