/*
 * Shows a dialog that lists sort options with icons; tapping a row passes the chosen API field,
 * order and label to a callback and closes the dialog. The options come from the data source when
 * one is set and it returns a list, and otherwise from a default list that includes the two price
 * options only when e-commerce is enabled. The callback is the one given to the setter, or else
 * the parent fragment, then the activity, if it implements the interface. Only the e-commerce flag
 * is saved in instance state; the data source and a callback set through the setter are not
 * restored. In onResume the window is sized to three quarters of the screen width.
 */
package com.calravik.jewelfie.jfuicommon.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.calravik.jewelfie.jfnetworklib.model.SearchCriteria;
import com.calravik.jewelfie.jfuicommon.R;

import java.util.ArrayList;

public class SortDialogFragment extends DialogFragment {

    private SearchCriteria.OrderBy mSelectedOrderByField;
    private ISortByCallbackListener mCallbackListener;
    private int mSelectedIndex;
    private ISortByDataSource mDataSource;
    /**
     * Kept in a field so the click handler can map a clicked position back to its entry.
     */
    private ArrayList<SortCriteria> mAdapterDataSet;
    private boolean isEcommerceEnable = false;
    private ArrayList<Integer> icons;
    private static final String KEY_ECOMMERCE_ENABLE = "sort_dialog_ecommerce_enable";

    /**
     * Public interface for callback when value of sort criteria is changed.
     */
    public interface ISortByCallbackListener {
        /**
         * The order is passed on its own because both price entries use the same API string and
         * differ only in order.
         */
        void onOrderByChanged(SearchCriteria.OrderBy newOrderByField, SearchCriteria.Order order, final String strOrderByText);
    }

    /**
     * Sort Data Source.
     */
    public interface ISortByDataSource {
        /**
         * Returning null makes the dialog use the default list.
         */
        ArrayList<SortCriteria> getSortCriteria();
    }

    public void setCallbackListener(final ISortByCallbackListener callbackListener) {
        mCallbackListener = callbackListener;
    }

    public void setDataSource(final ISortByDataSource dataSource) {
        this.mDataSource = dataSource;
    }

    /**
     * Sort options
     * 1. Price High to Low
     * 2. Price Low to High
     * 3. Whats New
     * 4. Popularity
     */
    public enum SortCriteria {
        /**
         * Each entry holds a label, an API string that is turned into an OrderBy at click time, a
         * sort order and an icon.
         */
        PRICE_HIGH_TO_LOW("Price - High to Low", "Price", SearchCriteria.Order.Descending, R.drawable.hight_to_low),
        PRICE_LOW_TO_HIGH("Price - Low to High", "Price", SearchCriteria.Order.Ascending, R.drawable.low_to_high),
        Modified_Date("Whats New", "Modified Date",SearchCriteria.Order.Descending, R.drawable.sort_new),
        POPULARITY("Popularity", "Popularity", SearchCriteria.Order.Descending,  R.drawable.sort_popularity);

        private String mDisplayString;
        private String mApiString;
        private SearchCriteria.Order mOrder;
        private int drawableId;

        SortCriteria(String displayString, String apiString, SearchCriteria.Order order , int drawable) {
            mDisplayString = displayString;
            mApiString = apiString;
            mOrder = order;
            this.drawableId = drawable;
        }

        public int getDrawableId() {
            return drawableId;
        }

        public String getDisplayString() {
            return mDisplayString;
        }

        public SearchCriteria.Order getSortingOrder() { return mOrder; }

        public String getAPIString() {
            return mApiString;
        }
    }

    /**
     * Sort Dialog Adapter.
     */
    private class SortDialogAdapter extends ArrayAdapter {

        private ArrayList<SortCriteria> mArraylist;

        private Activity mContext;
        private int mResourse;

        /**
         * The list goes to the superclass too, so the row count follows its size.
         */
        public SortDialogAdapter(final Activity context, final int resourceId, final ArrayList<SortCriteria> dataSet) {
            super(context, resourceId, dataSet);

            this.mContext = context;
            this.mResourse = resourceId;
            this.mArraylist = dataSet;
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            LayoutInflater inflater = mContext.getLayoutInflater();
            View rowview = inflater.inflate(mResourse, null, true);
            ImageView imageView = (ImageView) rowview.findViewById(R.id.sort_icon);
            TextView textView = (TextView) rowview.findViewById(R.id.sort_title);
            textView.setText(mArraylist.get(position).getDisplayString());
            imageView.setImageResource(mArraylist.get(position).getDrawableId());
            return rowview;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The flag is restored first, because the default list built below depends on it.
        if (savedInstanceState != null)
            isEcommerceEnable = savedInstanceState.getBoolean(KEY_ECOMMERCE_ENABLE, isEcommerceEnable);
        // A callback given to the setter wins; otherwise the parent fragment is checked before the
        // activity.
        if (mCallbackListener == null) {
            if (getParentFragment() instanceof ISortByCallbackListener)
                mCallbackListener = (ISortByCallbackListener) getParentFragment();
            else if (getActivity() instanceof ISortByCallbackListener)
                mCallbackListener = (ISortByCallbackListener) getActivity();
        }
        View listViewLayout = LayoutInflater.from(getActivity())
                .inflate(R.layout.dialog_fragment_sort, null, false);
        final ListView sortDialogListView = (ListView) listViewLayout.findViewById(R.id.sortOptionsListView);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setView(listViewLayout);
        if (mDataSource != null)
            mAdapterDataSet = mDataSource.getSortCriteria();
        // For example, with no data source the list is [Whats New, Popularity] when e-commerce is
        // off, and all four entries in enum order when it is on.
        if (mAdapterDataSet == null)
            mAdapterDataSet = getAdapterDataSet();
        sortDialogListView.setAdapter(new SortDialogAdapter(getActivity(), R.layout.sort_dialog_listview, mAdapterDataSet));
        sortDialogListView.setDivider(getResources().getDrawable(R.drawable.sort_dialog_divider));
        sortDialogListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                                      @Override
                                                      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                                          mSelectedIndex = sortDialogListView.getCheckedItemPosition();
                                                          if (mCallbackListener != null) {
                                                              // Uses the clicked position; the API string is
                                                              // mapped to an OrderBy by
                                                              // SearchCriteria.OrderBy.getOrderBy, and the entry's
                                                              // order and label are passed along with it.
                                                              mCallbackListener.onOrderByChanged(SearchCriteria.OrderBy.getOrderBy(mAdapterDataSet.get(position).getAPIString()),
                                                                      mAdapterDataSet.get(position).getSortingOrder(),
                                                                      mAdapterDataSet.get(position).getDisplayString());
                                                          }
                                                          // The dialog is dismissed after the callback, and a
                                                          // click with no callback still closes it.
                                                          if (getDialog() != null)
                                                              getDialog().dismiss();
                                                      }
                                                  }
        );
        return dialogBuilder.create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the flag is saved; the data source and a callback set through the setter have to be
        // set again after recreation.
        outState.putBoolean(KEY_ECOMMERCE_ENABLE, isEcommerceEnable);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getDialog() != null) {
            Window window = getDialog().getWindow();
            if (window != null) {
                // Based on the full display width from system resources: 1080 pixels gives 810.
                // The transparent window background lets the layout's own background show.
                int screenWidth = (int) (Resources.getSystem().getDisplayMetrics().widthPixels * 0.75f);
                window.setLayout(screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        }
    }

    /**
     * Price options come first when included, so list positions depend on the flag.
     */
    private ArrayList<SortCriteria> getAdapterDataSet() {
        ArrayList<SortCriteria> dataSet = new ArrayList<>();
        if(isEcommerceEnable){
            dataSet.add(SortCriteria.PRICE_HIGH_TO_LOW);
            dataSet.add(SortCriteria.PRICE_LOW_TO_HIGH);
        }
        dataSet.add(SortCriteria.Modified_Date);
        dataSet.add(SortCriteria.POPULARITY);
        return dataSet;
    }

    public void setDefaultOrderBy(SearchCriteria.OrderBy orderBy) {
        mSelectedOrderByField = orderBy;
    }


    /**
     * Takes effect only if it is set before the dialog is created, and it is kept across
     * recreation through onSaveInstanceState.
     */
    public void setEcommerceEnable(final boolean ecommerceEnable) {
        isEcommerceEnable = ecommerceEnable;
    }
}
