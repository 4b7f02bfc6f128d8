// Stand-in for com.evrencoskun.tableview.TableView (evrencoskun TableView, not served here).
package com.evrencoskun.tableview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.evrencoskun.tableview.adapter.AbstractTableAdapter;
import com.evrencoskun.tableview.adapter.recyclerview.holder.AbstractViewHolder;

import java.util.List;

/**
 * A table of the views its adapter makes: the corner and the column headers on top, a shadow
 * line under them, then one row per row header with its cells. Each column is as wide as its
 * widest view, and the table scrolls sideways when it is wider than the screen. A tapped cell is
 * shown in the selected color until another cell is tapped.
 */
public class TableView extends FrameLayout implements ITableView {

    private final TableLayout mTable;
    private final View mShadow;
    private AbstractTableAdapter mAdapter;
    private int mSelectedColor = Color.LTGRAY;
    private View mSelectedCell;
    private Drawable mSelectedCellBackground;

    private final OnClickListener mCellClickListener = new OnClickListener() {
        @Override
        public void onClick(View cell) {
            selectCell(cell);
        }
    };

    public TableView(Context context) {
        super(context);
        mTable = new TableLayout(context);
        mShadow = new View(context);
        mShadow.setBackgroundColor(Color.GRAY);
        HorizontalScrollView scrollView = new HorizontalScrollView(context);
        scrollView.addView(mTable);
        addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Lays out the adapter's items, as it does again each time the adapter's items are set.
     */
    public void setAdapter(AbstractTableAdapter adapter) {
        mAdapter = adapter;
        adapter.setTableView(this);
        layoutItems();
    }

    public AbstractTableAdapter getAdapter() {
        return mAdapter;
    }

    public void setShadowColor(int color) {
        mShadow.setBackgroundColor(color);
    }

    public void setSelectedColor(int color) {
        mSelectedColor = color;
        if (mSelectedCell != null) {
            mSelectedCell.setBackgroundColor(color);
        }
    }

    private void layoutItems() {
        mTable.removeAllViews();
        mSelectedCell = null;

        TableRow headerRow = new TableRow(getContext());
        headerRow.addView(mAdapter.onCreateCornerView());
        List columnHeaders = mAdapter.getColumnHeaderItems();
        for (int x = 0; x < columnHeaders.size(); x++) {
            AbstractViewHolder holder = (AbstractViewHolder) mAdapter.onCreateColumnHeaderViewHolder(
                    headerRow, mAdapter.getColumnHeaderItemViewType(x));
            mAdapter.onBindColumnHeaderViewHolder(holder, columnHeaders.get(x), x);
            headerRow.addView(holder.itemView);
        }
        mTable.addView(headerRow);
        int shadowHeight = Math.round(2 * getResources().getDisplayMetrics().density);
        mTable.addView(mShadow, new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, shadowHeight));

        List rowHeaders = mAdapter.getRowHeaderItems();
        List cellRows = mAdapter.getCellItems();
        for (int y = 0; y < rowHeaders.size(); y++) {
            TableRow row = new TableRow(getContext());
            AbstractViewHolder rowHeader = (AbstractViewHolder) mAdapter.onCreateRowHeaderViewHolder(
                    row, mAdapter.getRowHeaderItemViewType(y));
            mAdapter.onBindRowHeaderViewHolder(rowHeader, rowHeaders.get(y), y);
            row.addView(rowHeader.itemView);
            List cells = (List) cellRows.get(y);
            for (int x = 0; x < cells.size(); x++) {
                AbstractViewHolder cell = (AbstractViewHolder) mAdapter.onCreateCellViewHolder(
                        row, mAdapter.getCellItemViewType(x));
                mAdapter.onBindCellViewHolder(cell, cells.get(x), x, y);
                cell.itemView.setOnClickListener(mCellClickListener);
                row.addView(cell.itemView);
            }
            mTable.addView(row);
        }
    }

    private void selectCell(View cell) {
        if (mSelectedCell != null) {
            mSelectedCell.setBackground(mSelectedCellBackground);
        }
        mSelectedCell = cell;
        mSelectedCellBackground = cell.getBackground();
        cell.setBackgroundColor(mSelectedColor);
    }
}
