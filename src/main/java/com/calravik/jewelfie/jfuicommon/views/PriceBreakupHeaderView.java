/*
 * LinearLayout that fills itself with the view_price_breakup_header layout. Every constructor ends
 * in init, so the header is the same whether it is built in code or from XML.
 */
package com.calravik.jewelfie.jfuicommon.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.calravik.jewelfie.jfuicommon.R;

public class PriceBreakupHeaderView extends LinearLayout {
    public PriceBreakupHeaderView(final Context context) {
        super(context);
        init();

    }

    public PriceBreakupHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PriceBreakupHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public PriceBreakupHeaderView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {

        // Inflating with this as root adds the layout's views as children of this LinearLayout.
        inflate(getContext(),R.layout.view_price_breakup_header,this);
    }
}
