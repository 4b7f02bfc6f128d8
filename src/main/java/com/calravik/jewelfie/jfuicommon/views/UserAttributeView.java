/*
 * Edit field for a user-defined attribute built directly on ValidationEditText. configureView
 * stores the attribute, sets a validation pattern for Number and Text, and applies styling: hint
 * color, 19sp text, a leading icon, a background and single-line mode. It then sets input behavior
 * by type. Date fields cannot be typed into; tapping them opens a date picker whose OK button
 * writes day/month/year into this field. Number gets a digits-only filter, and Price only a
 * numeric keyboard.
 */
package com.calravik.jewelfie.jfuicommon.views;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.calravik.jewelfie.jfnetworklib.model.UserAttributeOption;
import com.calravik.jewelfie.jfuicommon.R;
import com.calravik.jewelfie.jfuicommon.utils.UIHelper;

import java.util.Calendar;
import java.util.regex.Pattern;

public class UserAttributeView extends ValidationEditText {

    /**
     * Positive integer without leading zeros: "42" passes, "0" and "042" fail.
     */
    private static Pattern NUMBER_PATTERN = Pattern.compile("^[1-9][0-9]*$");
    /**
     * Letters and spaces only, so digits and punctuation make the text invalid; an empty string
     * matches.
     */
    private static Pattern TEXT_PATTERN = Pattern.compile("^[a-zA-Z ]*$");
    /**
     * Stored at the start of configureView and read by the type checks after styling is applied.
     */
    private UserAttributeOption attributeModel;

    public UserAttributeView(Context context) {
        super(context);
    }

    public UserAttributeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Reapplies a 15dp top margin on every measure pass; the cast requires a LinearLayout parent.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) getLayoutParams();
        params.setMargins(0,UIHelper.dpToPx(getContext(),15),0,0);
        setLayoutParams(params);
    }

    public void configureView(UserAttributeOption attributeModel) {
        this.attributeModel = attributeModel;
        setLongClickable(false);
        if (attributeModel.getType() == UserAttributeOption.Type.Number) {
            setPatternString(NUMBER_PATTERN.pattern());
            setPatternValidityMessage(String.format("Please enter valid %s", attributeModel.getName()));
        }
        if (attributeModel.getType() == UserAttributeOption.Type.Text) {
            setPatternString(TEXT_PATTERN.pattern());
            setPatternValidityMessage(String.format("Please enter valid %s", attributeModel.getName()));
        }

        setImeOptions(EditorInfo.IME_ACTION_NEXT);
        setHintTextColor(getResources().getColor(R.color.light_gray));
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
        setCompoundDrawablePadding(UIHelper.dpToPx(getContext(), 10));
        setSingleLine(true);
        setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.custom_attr_icon), null, null, null);
        setBackground(getResources().getDrawable(R.drawable.text_view_back));
        if (!TextUtils.isEmpty(attributeModel.getName())) {
            setHint(attributeModel.getName());
        }
        // setFocusable(false) stops the keyboard and typing, but clicks still arrive. The click
        // hides any keyboard left open from another field and then opens the picker.
        if (this.attributeModel.getType() == UserAttributeOption.Type.Date) {
            setInputType(InputType.TYPE_CLASS_DATETIME);
            setFocusable(false);
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    UIHelper.hideSoftKeyboard(v);
                    openDateSelectorDialog(UserAttributeView.this);
                }
            });

        }else if (this.attributeModel.getType() == UserAttributeOption.Type.Text) {
            setInputType(InputType.TYPE_CLASS_TEXT);
        } else if (this.attributeModel.getType() == UserAttributeOption.Type.Number) {
            setInputType(InputType.TYPE_CLASS_PHONE);
            setFilters(new InputFilter[]{new InputFilter() {
                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                    // Deletions come through as an empty source and pass. Inserted text must be
                    // all digits or it is discarded whole. setFilters replaces any earlier
                    // filters.
                    if (source.equals("")) { // for backspace
                        return source;
                    }
                    if (source.toString().matches("[0-9]+")) {
                        return source;
                    }
                    return "";
                }
            }});

        } else if (this.attributeModel.getType() == UserAttributeOption.Type.Price) {
            setInputType(InputType.TYPE_CLASS_NUMBER);

        }
    }

    /**
     * The picker starts on today's date. Its date-set listener is null, so the chosen date is read
     * only in the positive button handler, which writes it into the given field.
     */
    private void openDateSelectorDialog(final EditText view) {
        Calendar calendar = Calendar.getInstance();

        final DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT,
                null,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DatePicker datePicker = datePickerDialog.getDatePicker();
                int day = datePicker.getDayOfMonth();
                // DatePicker months start at 0, so 0 becomes 1. Day and month are not zero-padded,
                // giving text such as 7/1 followed by the year.
                int month = datePicker.getMonth() + 1;
                int year = datePicker.getYear();
                view.setText(day + "/" + month + "/" + year);
            }
        });
        // The empty handler means Cancel only dismisses the dialog and leaves the field's text
        // unchanged.
        datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        datePickerDialog.show();
    }
}
