/*
 * Shows one removable filter chip made of a title label and a remove icon. setUpFilterItem sets
 * the title and the listener, and a tap on the icon hands this view back to that listener so the
 * owner can find and drop the matching filter.
 */
package com.calravik.jewelfie.jfuicommon.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calravik.jewelfie.jfuicommon.R;

public class FilterItemView extends LinearLayout {

    private TextView mTitle;
    private ImageView mRemoveView;
    private IFilterItemRemoveListener mListener;
    private String title;

    public FilterItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FilterItemView(Context context) {
        super(context);
        init();
    }

    private void init() {
        View contentView = inflate(getContext(), R.layout.custom_filter_item_view, this);
        mTitle = (TextView) contentView.findViewById(R.id.filter_text_value);
        mRemoveView = (ImageView) contentView.findViewById(R.id.remove_filter_image);

    }

    /**
     * A tap on the icon does nothing until this runs, because the click handler is attached only
     * here; the stored title is what FilterView later compares with facet names.
     */
    public void setUpFilterItem(String title, IFilterItemRemoveListener iFilterItemRemoveListener) {
        this.title = title;
        mTitle.setText(title);
        this.mListener = iFilterItemRemoveListener;
        mRemoveView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onRemoveFilter(FilterItemView.this);
            }
        });
    }

    public String getTitle() {
        return title;
    }

    public interface IFilterItemRemoveListener {
        void onRemoveFilter(FilterItemView filterItemView);
    }
}
