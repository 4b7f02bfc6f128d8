/*
 * Wraps a ValidationEditText inside a TextInputLayout and configures it from XML attributes. The
 * XML constructor copies the pattern, validation messages, minimum length, focus hint, title,
 * input type, allowed digits and mandatory flag into fields. init() then inflates the layout and
 * pushes those values into the edit text. The title becomes the layout's floating label, with " *"
 * added when the field is mandatory.
 */
package com.calravik.jewelfie.jfuicommon.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.google.android.material.textfield.TextInputLayout;
import com.calravik.jewelfie.jfuicommon.R;

public class AuthEditTextField extends LinearLayout {

    private String mPatternString;
    private String mEmptyFieldMessage;
    private String mPatternValidityMessage;
    private String mCharLimitMessage;
    private int mMinChars = -1; // -1 so that it can't be considered as a valid configurable length
    private String mMainHint;
    private String mTitle;

    private TextInputLayout mInputLayout;
    private ValidationEditText mEditText;

    private String mDigits;
    private int mInputType;
    private boolean mIsMandatory;

    public AuthEditTextField(Context context) {
        super(context);
        init();
    }
    public AuthEditTextField(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.AuthEditTextFieldAttrs);

        mPatternString = attributes.getString(R.styleable.AuthEditTextFieldAttrs_pattern);
        mEmptyFieldMessage = attributes.getString(R.styleable.AuthEditTextFieldAttrs_empty_field_message);
        mPatternValidityMessage = attributes.getString(R.styleable.AuthEditTextFieldAttrs_pattern_validity_message);
        // Stays -1 when the attribute is missing, the same as the field's default.
        mMinChars = attributes.getInt(R.styleable.AuthEditTextFieldAttrs_min_char_length, -1);
        mCharLimitMessage = attributes.getString(R.styleable.AuthEditTextFieldAttrs_char_limit_message);
        mMainHint = attributes.getString(R.styleable.AuthEditTextFieldAttrs_on_focus_hint);
        mTitle = attributes.getString(R.styleable.AuthEditTextFieldAttrs_title);
        mDigits = attributes.getString(R.styleable.AuthEditTextFieldAttrs_android_digits);
        // 0 when the attribute is absent; the edit text then keeps its own input type.
        mInputType = attributes.getInt(R.styleable.AuthEditTextFieldAttrs_android_inputType, 0);
        // Read before init() so that the setTitle() call there already knows whether to add the
        // asterisk.
        mIsMandatory = attributes.getBoolean(R.styleable.AuthEditTextFieldAttrs_mandatory, false);

        attributes.recycle();

        init();
    }

    private void init() {
        inflate(getContext(), R.layout.view_auth_edit_text, this);

        mInputLayout = (TextInputLayout) findViewById(R.id.authTextInputLayout);
        mEditText = (ValidationEditText) findViewById(R.id.authValidationEditText);

        // These setters get the raw values, which are null or -1 when the attributes were absent.
        mEditText.setPatternString(mPatternString);
        mEditText.setEmptyFieldMessage(mEmptyFieldMessage);
        mEditText.setPatternValidityMessage(mPatternValidityMessage);
        mEditText.setMinChars(mMinChars);
        mEditText.setCharLimitMessage(mCharLimitMessage);
        mEditText.setOnFocusHint(mMainHint);
        setTitle(mTitle);
        if (mInputType != 0) {
            mEditText.setInputType(mInputType);
        }
        // When digits are given, the key listener accepts only those characters.
        if ((mDigits != null)) {
            mEditText.setKeyListener(DigitsKeyListener.getInstance(mDigits));
        }
    }

    /**
     * A null title is ignored, so a missing attribute keeps the layout's hint. Example: title
     * Email on a mandatory field gives the hint "Email *".
     */
    public void setTitle(String title) {
        if (title == null) {
            return;
        }
        mTitle = title;
        if (mIsMandatory) {
            mInputLayout.setHint(mTitle + " *");
        } else {
            mInputLayout.setHint(mTitle);
        }
    }

    /**
     * Exposes the inner edit text so callers can work with it directly.
     */
    public ValidationEditText getEditText() {
        return mEditText;
    }
}
