/*
 * Supplies the views for a TableView grid, with separate inflated layouts and holders for cells,
 * column headers, row headers and the corner. Every item kind reports view type 0, so each of the
 * three holder kinds uses a single layout. Binding casts the library's untyped item models to
 * Cell, ColumnHeader and RowHeader and hands their data to the matching holder.
 */
package com.calravik.jewelfie.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.evrencoskun.tableview.adapter.AbstractTableAdapter;
import com.evrencoskun.tableview.adapter.recyclerview.holder.AbstractViewHolder;
import com.calravik.jewelfie.R;
import com.calravik.jewelfie.model.Cell;
import com.calravik.jewelfie.model.ColumnHeader;
import com.calravik.jewelfie.model.RowHeader;
import com.calravik.jewelfie.ui.CellViewHolder;
import com.calravik.jewelfie.ui.ColumnHeaderViewHolder;
import com.calravik.jewelfie.ui.RowHeaderViewHolder;

public class TableViewAdapter extends AbstractTableAdapter<ColumnHeader, RowHeader, Cell> {

    private static final String LOG_TAG = TableViewAdapter.class.getSimpleName();

    private static final int MOOD_CELL_TYPE = 1;
    private static final int GENDER_CELL_TYPE = 2;


    public TableViewAdapter(Context p_jContext) {
        // The inflate calls below use mContext, inherited from the base adapter.
        super(p_jContext);
    }


    @Override
    public RecyclerView.ViewHolder onCreateCellViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater l_jInflater = LayoutInflater.from(mContext);
        RecyclerView.ViewHolder holder = null;

        // Inflated against the parent without attaching, so the cell layout keeps its XML layout
        // params; the table attaches it.
        View layout = l_jInflater.inflate(R.layout.table_view_cell_layout, parent, false);
        holder = new CellViewHolder(layout);


        return holder;
    }

    @Override
    public void onBindCellViewHolder(AbstractViewHolder p_jCellViewHolder, Object p_jCellItemModel, int p_nXPosition, int p_nYPosition) {
        Cell l_jCell = (Cell) p_jCellItemModel;

        CellViewHolder l_jViewHolder = (CellViewHolder) p_jCellViewHolder;

        // The holder receives the column index along with the cell's data; the row index is not
        // passed on.
        l_jViewHolder.setData(l_jCell.getData(), p_nXPosition);
    }

    @Override
    public RecyclerView.ViewHolder onCreateColumnHeaderViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater l_jInflater = LayoutInflater.from(mContext);

        View layout = l_jInflater.inflate(R.layout.table_view_column_header_layout, parent, false);

        // The column header holder is given the table view itself, unlike the cell and row header
        // holders.
        return new ColumnHeaderViewHolder(layout, getTableView());
    }

    @Override
    public void onBindColumnHeaderViewHolder(AbstractViewHolder p_jColumnHeaderViewHolder, Object p_jColumnHeaderItemModel, int p_nXPosition) {


        ColumnHeader columnHeader = (ColumnHeader) p_jColumnHeaderItemModel;


        ColumnHeaderViewHolder clo_jColumnHeaderViewHolder = (ColumnHeaderViewHolder) p_jColumnHeaderViewHolder;

        clo_jColumnHeaderViewHolder.setColumnHeader(columnHeader, p_nXPosition);

    }

    @Override
    public RecyclerView.ViewHolder onCreateRowHeaderViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater l_jInflater = LayoutInflater.from(mContext);
        View rowHeaderview = l_jInflater.inflate(R.layout.table_view_row_header_layout, parent, false);
        return new RowHeaderViewHolder(rowHeaderview);
    }

    @Override
    public void onBindRowHeaderViewHolder(AbstractViewHolder abstractViewHolder, Object p_jRowHeaderItemModel, int p_nYPosition) {
        RowHeader rowHeaderModel = (RowHeader) p_jRowHeaderItemModel;

        RowHeaderViewHolder rowHeaderViewHolder = (RowHeaderViewHolder) abstractViewHolder;
        // String.valueOf turns any data object into text, giving "null" when the data is null.
        rowHeaderViewHolder.row_header_textview.setText(String.valueOf(rowHeaderModel.getData()));

    }

    @Override
    public View onCreateCornerView() {
        // Inflated with no parent, so layout params declared on the layout's root element are not
        // applied.
        return LayoutInflater.from(mContext).inflate(R.layout.table_view_corner_layout, null);
    }


    /**
     * Always 0, so every cell shares one holder type and one layout; the column and row header
     * methods below do the same.
     */
    @Override
    public int getCellItemViewType(int i) {
        return 0;
    }

    @Override
    public int getColumnHeaderItemViewType(int i) {
        return 0;
    }

    @Override
    public int getRowHeaderItemViewType(int i) {
        return 0;
    }

}
