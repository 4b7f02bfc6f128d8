/*
 * Row showing an attribute name and a value that can be tapped to read it in full. The two text
 * views are looked up in onFinishInflate, so configureView works only on an instance inflated from
 * a layout that contains them. A tap on a truncated value goes to the listener given to
 * configureView or, when there is none, opens a dialog.
 */
package com.calravik.jewelfie.jfuicommon.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calravik.jewelfie.jfuicommon.R;

public class ProductAttributeDetailView extends LinearLayout {
    TextView attName;
    TextView attValue;
    private ProductAttributeViewListener mListener;

    public ProductAttributeDetailView(Context context) {
        super(context);
    }

    public ProductAttributeDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        attName = findViewById(R.id.attribute_name_field);
        attValue = findViewById(R.id.attribute_value_field);

        attValue.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only when the last line is ellipsized, meaning the text was cut off. A line
                // count of at least one also means the TextView has a layout, since it reports
                // zero lines without one.
                int lineCount = attValue.getLineCount();
                if ( lineCount >= 1 &&
                        attValue.getLayout().getEllipsisCount(lineCount - 1) > 0 )
                {
                    if(mListener != null){
                        mListener.onAttributeClicked(attValue.getText().toString(),attName.getText().toString());
                    }
                    else{
                        showDialog(attValue.getText().toString(),attName.getText().toString());
                    }

                }
            }
        });

    }

    private void showDialog(String Message, String Heading){

        AlertDialog.Builder builder1 = new AlertDialog.Builder(getContext());
        builder1.setTitle(Heading);
        // Not cancelable, so back or a touch outside won't close it; only the Close button does.
        builder1.setCancelable(false);

        builder1.setMessage(Message);
        builder1.setPositiveButton(R.string.close,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });


        AlertDialog alert11 = builder1.create();
        alert11.show();
    }

    public void configureView(String name, String value, ProductAttributeViewListener listener) {
        attName.setText(name);
        attValue.setText(value);
        mListener = listener;
    }

    public interface ProductAttributeViewListener {
        void onAttributeClicked(String attributeValue,String attributeName);
    }
}
