/*
 * Text input for a user-defined attribute, set up by the attribute's type in configureView. It
 * sets the title and, for Number and Text, a validation regex with a message. It also sets a
 * next-field IME action, a focus hint and the input type; Number additionally gets a digits-only
 * filter. Through AuthUserAttributeView, a form reads getValue and checks isValidInputSubmitted
 * against the pattern set here. The form reports errors through setErrorMessage.
 */
package com.calravik.jewelfie.jfuicommon.views;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;

import com.calravik.jewelfie.jfnetworklib.model.UserAttributeOption;
import com.calravik.jewelfie.jfuicommon.utils.UIHelper;

import java.util.regex.Pattern;

public class UserAttributeTextInputLayoutView extends AuthEditTextField implements AuthUserAttributeView {

    /**
     * Accepts only a positive integer without leading zeros: "105" passes, while "0" and "015"
     * fail.
     */
    private static Pattern NUMBER_PATTERN = Pattern.compile("^[1-9][0-9]*$");
    /**
     * Accepts letters, digits, apostrophes, periods, commas and spaces, and also matches an empty
     * string.
     */
    private static Pattern TEXT_PATTERN = Pattern.compile("^[a-zA-Z0-9'., ]*$");

    public UserAttributeTextInputLayoutView(Context context) {
        super(context);
    }

    public UserAttributeTextInputLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) getLayoutParams();
        params.setMargins(0, UIHelper.dpToPx(getContext(), 15), 0, 0);
        setLayoutParams(params);
    }

    public void configureView(UserAttributeOption attributeModel) {
        setLongClickable(false);
        setTitle(attributeModel.getName());
        // Only the pattern text and message are handed to the edit text; matching happens later in
        // its isValidInputSubmitted. Date and Price types get no pattern.
        if (attributeModel.getType() == UserAttributeOption.Type.Number) {
            getEditText().setPatternString(NUMBER_PATTERN.pattern());
            getEditText().setPatternValidityMessage(String.format("Please enter valid %s", attributeModel.getName()));
        }
        if (attributeModel.getType() == UserAttributeOption.Type.Text) {
            getEditText().setPatternString(TEXT_PATTERN.pattern());
            getEditText().setPatternValidityMessage(String.format("Please enter valid %s", attributeModel.getName()));
        }

        getEditText().setImeOptions(EditorInfo.IME_ACTION_NEXT);
        if (!TextUtils.isEmpty(attributeModel.getName())) {
            getEditText().setOnFocusHint(attributeModel.getName());
        }
        if (attributeModel.getType() == UserAttributeOption.Type.Text) {
            getEditText().setInputType(InputType.TYPE_CLASS_TEXT);
        } else if (attributeModel.getType() == UserAttributeOption.Type.Number) {
            // Besides the phone keyboard, the filter below is installed with setFilters, which
            // replaces any filters the edit text already had.
            getEditText().setInputType(InputType.TYPE_CLASS_PHONE);
            getEditText().setFilters(new InputFilter[]{new InputFilter() {
                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                    // A deletion arrives as an empty source and is let through. Inserted text is
                    // kept only when every character is a digit, so pasting "12a" is dropped whole
                    // rather than trimmed to "12".
                    if (source.equals("")) { // for backspace
                        return source;
                    }
                    if (source.toString().matches("[0-9]+")) {
                        return source;
                    }
                    return "";
                }
            }});

        } else if (attributeModel.getType() == UserAttributeOption.Type.Price) {
            // Price gets a numeric keyboard but no pattern or filter.
            getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);

        }
    }

    @Override
    public String getValue() {
        // Falls back to an empty string so callers never receive null.
        if(getEditText()!=null && getEditText().getText() != null)
            return getEditText().getText().toString();
        return "";
    }

    @Override
    public boolean isValidInputSubmitted() {
        return getEditText().isValidInputSubmitted();
    }

    @Override
    public void setErrorMessage(String errorMessage) {
        // Focus moves to the field before the error is set, so the user is taken to the field that
        // failed.
        getEditText().requestFocus();
        getEditText().setErrorMessage(errorMessage);
    }
}
