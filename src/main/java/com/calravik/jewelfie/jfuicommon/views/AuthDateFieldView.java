/*
 * Combines a title, a tappable prompt, a value text, a calendar icon and a bottom line into one
 * date field inflated from view_auth_date_field. The XML constructor reads the hint, colours and
 * icon from styled attributes before init() inflates the layout and applies them, so the reading
 * must come first. Tapping the prompt opens a date dialog preset to today. Confirming writes the
 * date as day/month/year into the value text, shows the value row and hides the prompt. setDate()
 * and getDateValue() write and read that same value text.
 */
package com.calravik.jewelfie.jfuicommon.views;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;

import com.calravik.jewelfie.jfuicommon.R;

import java.util.Calendar;

/**
 * Implements a single widget that allows date picking, grouping a number of stock widgets.
 */
public class AuthDateFieldView extends RelativeLayout implements View.OnClickListener {

    private String mHint;
    /**
     * These four hold resource ids, not resolved colours or drawables; 0 means the attribute was
     * not given.
     */
    private int mTitleColor;
    private int mDataColor;
    private int mBottomLineColor;
    private int mCalendarIcon;
    private TextView mTitleTv;
    private TextView mClickTv;
    private TextView mValueTv;
    private View mBottomView;
    private ImageView mCalendarIv;
    private LinearLayout mDataLL;

    /**
     * With no attributes every field stays 0 or null, so each setter in init() returns early and
     * the layout keeps its own styling.
     */
    public AuthDateFieldView(Context context) {
        super(context);
        init();
    }

    public AuthDateFieldView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Each getResourceId call falls back to 0 when its attribute is absent. The array is
        // recycled before init() because only the copied values are needed afterwards.
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.AuthDateFieldAttrs);
        mHint = attributes.getString(R.styleable.AuthDateFieldAttrs_field_hint);
        mBottomLineColor = attributes.getResourceId(R.styleable.AuthDateFieldAttrs_bottom_line_color, 0);
        mTitleColor = attributes.getResourceId(R.styleable.AuthDateFieldAttrs_title_color, 0);
        mDataColor = attributes.getResourceId(R.styleable.AuthDateFieldAttrs_value_color, 0);
        mCalendarIcon = attributes.getResourceId(R.styleable.AuthDateFieldAttrs_calendar_icon, 0);
        attributes.recycle();

        init();
    }

    private void init() {
        inflate(getContext(), R.layout.view_auth_date_field, this);

        mTitleTv = (TextView) findViewById(R.id.authDateTitleTv);
        mClickTv = (TextView) findViewById(R.id.authDateClickTv);
        mValueTv = (TextView) findViewById(R.id.authDateValueTv);
        mBottomView = findViewById(R.id.authDateBottomLine);
        mCalendarIv = (ImageView) findViewById(R.id.authDateCalendarIv);
        mDataLL = (LinearLayout) findViewById(R.id.authDateDataLL);

        // Only the prompt text opens the picker, and onClick() checks for its id.
        mClickTv.setOnClickListener(this);

        setTitleColor(mTitleColor);
        setBottomLineColor(mBottomLineColor);
        setHint(mHint);
        setCalendarIcon(mCalendarIcon);
        setValueColor(mDataColor);
    }

    private void setTitleColor(@ColorRes int color) {
        // Zero skips the update so the inflated colour stays; otherwise the colour is applied to
        // both the title and the prompt.
        if (color == 0) return;
        mTitleColor = color;

        mTitleTv.setTextColor(ContextCompat.getColor(getContext(), mTitleColor));
        mClickTv.setTextColor(ContextCompat.getColor(getContext(), mTitleColor));
    }

    public void setHint(String hint) {
        // A null hint is ignored; otherwise the prompt and the title show the same text.
        if (hint == null) return;
        mHint = hint;

        mClickTv.setText(mHint);
        mTitleTv.setText(mHint);
    }

    private void setValueColor(@ColorRes int colorId) {
        if (colorId == 0) return;
        mDataColor = colorId;

        mValueTv.setTextColor(ContextCompat.getColor(getContext(), mDataColor));
    }

    private void setBottomLineColor(@ColorRes int color) {
        if (color == 0) return;
        mBottomLineColor = color;

        mBottomView.setBackgroundColor(ContextCompat.getColor(getContext(), mBottomLineColor));
    }

    private void setCalendarIcon(@DrawableRes int drawableId) {
        if (drawableId == 0) return;
        mCalendarIcon = drawableId;

        mCalendarIv.setImageResource(mCalendarIcon);
    }

    public void showError(String errorText) {
        // Passing null clears the error shown on the prompt.
        mClickTv.setError(errorText);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.authDateClickTv) {
            openDateSelectorDialog();
        }
    }

    /**
     * Open a {@link DatePickerDialog} preset to the current date
     */
    private void openDateSelectorDialog() {
        // Used to get the current date
        final Calendar calendar = Calendar.getInstance();

        // No OnDateSetListener is passed because the custom positive button below reads the picker
        // itself. Calendar months are zero-based, which is the form DatePickerDialog takes.
        final DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(),
                R.style.DateDialogTheme, null, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        datePickerDialog.setButton(DatePickerDialog.BUTTON_POSITIVE, getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // get current date
                DatePicker datePicker = datePickerDialog.getDatePicker();

                // Example: day 7 with picker month 0 gives "7/1/" followed by the year, with no
                // zero padding.
                int date = datePicker.getDayOfMonth();
                int month = datePicker.getMonth() + 1;    // months are zero-based
                int year = datePicker.getYear();

                mValueTv.setText(date + "/" + month + "/" + year);
                // The value row takes the prompt's place, so the field now shows the chosen date.
                mDataLL.setVisibility(VISIBLE);
                mClickTv.setVisibility(GONE);
            }
        });

        // The dialog closes on this button and the value text keeps whatever it held.
        datePickerDialog.setButton(DatePickerDialog.BUTTON_NEGATIVE, getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Nothing much to do since no date is selected.
            }
        });

        datePickerDialog.show();
    }

    public void setDate(String date) {
        // Sets only the text; the visibility of the value row and the prompt is left as it is.
        mValueTv.setText(date);
    }

    public String getDateValue() {
        // Returns an empty string rather than null, so callers can use the result directly.
        if (mValueTv == null || mValueTv.getText() == null) return "";

        return mValueTv.getText().toString();
    }
}
