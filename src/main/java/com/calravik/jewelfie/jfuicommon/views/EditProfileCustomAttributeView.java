/*
 * Displays one editable profile attribute described by a UserAttributeOption, as a floating label
 * around a ValidationEditText. configure has to be called after construction: it picks the
 * validation pattern, input type and hint from the option's type and name, fills in the current
 * value, and for date options replaces typing with a date picker dialog. A text option whose
 * lower-cased name equals CommonUtil.getPromoCodeKey() is hidden entirely. getValue reads the
 * trimmed entry back.
 */
package com.calravik.jewelfie.jfuicommon.views;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.calravik.jewelfie.jfnetworklib.model.UserAttributeOption;
import com.calravik.jewelfie.jfuicommon.R;
import com.calravik.jewelfie.jfuicommon.utils.CommonUtil;
import com.calravik.jewelfie.jfuicommon.utils.UIHelper;
import com.calravik.jewelfie.jfuicommon.widgets.FloatLabel;

import java.util.Calendar;
import java.util.regex.Pattern;

public class EditProfileCustomAttributeView extends LinearLayout {

    private UserAttributeOption mAttributeOption;
    /**
     * Accepts a positive whole number without leading zeros: "42" matches, while "0", "042" and an
     * empty string do not.
     */
    private static Pattern NUMBER_PATTERN = Pattern.compile("^[1-9][0-9]*$");
    /**
     * Letters and spaces only; the * quantifier also lets an empty string match.
     */
    private static Pattern TEXT_PATTERN = Pattern.compile("^[a-zA-Z ]*$");
    private ValidationEditText mEdittext;
    private FloatLabel mFloatLabel;

    public EditProfileCustomAttributeView(Context context) {
        super(context);
        initView(context);
    }

    public EditProfileCustomAttributeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public EditProfileCustomAttributeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * All three constructors end here; no option is attached until configure runs.
     */
    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.edit_profile_custom_attribute_layout, this);
        mFloatLabel = view.findViewById(R.id.epcal_floatlabel);
        mEdittext = view.findViewById(R.id.epcal_edittext);

    }

    /**
     * Needs a non-null option with a non-null name, since the name is lower-cased for the
     * promo-code checks. A second call layers onto the first: a pattern set earlier stays in place
     * if the new option is neither Number nor Text.
     */
    public void configure(UserAttributeOption option) {
        mAttributeOption = option;
        mEdittext.setLongClickable(false);

        if (mAttributeOption.getType() == UserAttributeOption.Type.Number) {
            mEdittext.setPatternString(NUMBER_PATTERN.pattern());
            mEdittext.setPatternValidityMessage(String.format("Please enter valid %s", mAttributeOption.getName()));
        }
        // Only the option name is lower-cased, so this test matches only when the promo-code key
        // is itself lower case.
        if (mAttributeOption.getType() == UserAttributeOption.Type.Text && !mAttributeOption.getName().toLowerCase().equals(CommonUtil.getPromoCodeKey())) {
            mEdittext.setPatternString(TEXT_PATTERN.pattern());
            mEdittext.setPatternValidityMessage(String.format("Please enter valid %s", mAttributeOption.getName()));
        }
        mEdittext.setHint(mAttributeOption.getName());
        if (mAttributeOption.getType() == UserAttributeOption.Type.Date) {
            // A date is shown only when present and not the fixed default timestamp checked here;
            // otherwise the field stays empty.
            if (mAttributeOption.getDateValue() != null
                    && !mAttributeOption.getDateValue().contains("0001-01-01T00:00:00")) {
                mEdittext.setText(UIHelper.getFormattedStringDate(mAttributeOption.getDateValue()));
            }
        } else {
            mEdittext.setText(mAttributeOption.getValue());
        }

        if (mAttributeOption.getType() == UserAttributeOption.Type.Date) {
            mEdittext.setInputType(InputType.TYPE_CLASS_DATETIME);
            // Not focusable, so the keyboard cannot type into it, and a tap opens the date picker
            // instead.
            mEdittext.setFocusable(false);

            mEdittext.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    UIHelper.hideSoftKeyboard(v);
                    openDateSelectorDialog(mEdittext);

                }
            });
        } else if (mAttributeOption.getName().toLowerCase().equals(CommonUtil.getPromoCodeKey()) && mAttributeOption.getType() == UserAttributeOption.Type.Text) {
            mEdittext.setVisibility(GONE);
        } else if (mAttributeOption.getType() == UserAttributeOption.Type.Text) {
            mEdittext.setInputType(InputType.TYPE_CLASS_TEXT);
        } else if (mAttributeOption.getType() == UserAttributeOption.Type.Number) {
            // Number options get the phone keypad, while Price options get the plain number
            // keypad.
            mEdittext.setInputType(InputType.TYPE_CLASS_PHONE);
        } else if (mAttributeOption.getType() == UserAttributeOption.Type.Price) {
            mEdittext.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        if (!mAttributeOption.getName().toLowerCase().equals(CommonUtil.getPromoCodeKey())) {
            // Mandatory fields get a leading asterisk in the label, and optional ones a leading
            // space.
            if (mAttributeOption.isManadatory()) {
                mFloatLabel.setHint(String.format("*%s", mAttributeOption.getName()));
            } else {
                mFloatLabel.setHint(String.format(" %s", mAttributeOption.getName()));
            }
        } else {
            mFloatLabel.setVisibility(GONE);
        }


    }

    /**
     * Opens on today's date with no date-set callback; the OK button reads the picker directly and
     * writes day/month/year without zero padding, adding 1 because DatePicker months start at 0.
     * Example: day 5 with month index 2 gives "5/3/" followed by the year. Cancel closes without
     * changing the field.
     */
    private void openDateSelectorDialog(final EditText editText) {
        final Calendar mcurrentDate = Calendar.getInstance();

        final DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT, null, mcurrentDate.get(Calendar.YEAR), mcurrentDate.get(Calendar.MONTH), mcurrentDate.get(Calendar.DAY_OF_MONTH));


        datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                DatePicker datePicker = datePickerDialog.getDatePicker();

                int day = datePicker.getDayOfMonth();
                int month = datePicker.getMonth() + 1;
                int year = datePicker.getYear();
                editText.setText((day) + "/" + (month) + "/" + (year));
            }
        });
        datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });


        datePickerDialog.show();
    }

    /**
     * Trimmed, so an entry of spaces only reads as an empty string.
     */
    public String getValue() {
        return mEdittext.getText().toString().trim();
    }

    public ValidationEditText getmEdittext() {
        return mEdittext;
    }
}
