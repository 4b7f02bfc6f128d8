/*
 * Validates its own text: XML attributes supply a regex, a minimum length, a message for each kind
 * of failure and an optional error icon. The checks run after every text change and on every focus
 * change. One internal TextWatcher is registered in init and forwards each callback to a single
 * optional external watcher set through addTextWatcher. That watcher's afterTextChanged runs after
 * validation has already updated the error. Failures are shown through setError, and
 * isValidInputSubmitted runs the same checks on demand and returns the result.
 */
package com.calravik.jewelfie.jfuicommon.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.material.textfield.TextInputEditText;
import com.calravik.jewelfie.jfuicommon.R;

import java.util.regex.Pattern;

public class ValidationEditText extends TextInputEditText {

    /**
     * Raw regex from et_pattern; init or setPatternString compiles it into mPattern.
     */
    private String mPatternString;

    private String mEmptyFieldMessage;
    private String mPatternValidityMessage;
    /**
     * Drawable resource id for the error icon; 0 means setError is called without a custom icon.
     */
    private int mErrorDrawableResIcon;

    /**
     * Minimum trimmed length. The default -1 passes every non-empty text, since no length is below
     * -1.
     */
    private int mMinChars = -1;
    private String mCharLimitMessage;

    /**
     * Null when no pattern was given, in which case the pattern check always passes.
     */
    private Pattern mPattern;

    /**
     * Only one external watcher is kept; a second addTextWatcher call replaces the first.
     */
    private TextWatcher mExternalTextWatcher;

    private TextWatcher mInternalTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            if (mExternalTextWatcher != null) {
                mExternalTextWatcher.beforeTextChanged(s, start, count, after);
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (mExternalTextWatcher != null) {
                mExternalTextWatcher.onTextChanged(s, start, before, count);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            checkForValidity();
            if (mExternalTextWatcher != null) {
                mExternalTextWatcher.afterTextChanged(s);
            }
        }
    };
    /**
     * Hint shown only while the field has focus.
     */
    private String mMainHint;

    public ValidationEditText(Context context) {
        super(context);
        init();
    }

    public ValidationEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Any absent string attribute stays null. A failure with a null message then shows no
        // error text, but checkForValidity still returns false.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ValidationEditText);

        mPatternString = a.getString(R.styleable.ValidationEditText_et_pattern);
        mEmptyFieldMessage = a.getString(R.styleable.ValidationEditText_et_empty_field_message);
        mPatternValidityMessage = a.getString(R.styleable.ValidationEditText_et_pattern_validity_message);

        mErrorDrawableResIcon = a.getResourceId(R.styleable.ValidationEditText_et_error_drawable, 0);

        mMinChars = a.getInt(R.styleable.ValidationEditText_et_min_char_length, -1);
        mCharLimitMessage = a.getString(R.styleable.ValidationEditText_et_char_limit_message);

        mMainHint = a.getString(R.styleable.ValidationEditText_et_on_focus_hint);

        a.recycle();

        // init comes last because it compiles mPatternString, which the reads above set. In the
        // one-argument constructor that field stays null, so no pattern is compiled.
        init();
    }

    private void init() {


        addTextChangedListener(mInternalTextWatcher);

        if (mPatternString != null) {
            mPattern = Pattern.compile(mPatternString);
        }

        // Every focus change re-validates, so leaving an untouched field shows the empty-field
        // message. The hint is set on gaining focus and removed on losing it.
        setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    setHint(mMainHint);
                } else {
                    setHint(null);
                }
                checkForValidity();
            }
        });
    }

    public void addTextWatcher(TextWatcher textWatcher) {
        mExternalTextWatcher = textWatcher;
    }

    /**
     * Checks run in a fixed order and only the first failure is shown: empty, then too short, then
     * pattern. Example with mMinChars 3: " ab " trims to "ab", and length 2 < 3, so
     * mCharLimitMessage is shown and false is returned. The length checks use the trimmed text,
     * while the pattern is matched against the full text.
     */
    private boolean checkForValidity() {
        String text = getText().toString().trim();

        if (text.length() == 0) {
            showError(mEmptyFieldMessage);
            return false;
        }

        if (text.length() < mMinChars) {
            showError(mCharLimitMessage);
            return false;
        }

        if (!isValidAgainstPattern()) {
            showError(mPatternValidityMessage);
            return false;
        }

        // All checks passed, so any earlier error is cleared.
        showError(null);
        return true;
    }

    private void showError(String message) {

        // The icon's bounds are set to its intrinsic size before setError(CharSequence, Drawable).
        // A null message on this path still clears the error.
        if (mErrorDrawableResIcon != 0) {
            Drawable icon = getContext().getResources().getDrawable(mErrorDrawableResIcon);
            icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
            setError(message, icon);
        } else {
            // The two-argument form with nulls removes both the error text and its icon.
            if(message == null){
                setError(null, null);
            }else{
                setError(message);
            }
        }


    }

    /**
     * Shows any caller-supplied error, or clears it with null, using the same icon rules. The next
     * text or focus change re-runs validation and replaces it.
     */
    public void setErrorMessage(String message) {
        showError(message);
    }

    public String getPatternValidityMessage() {
        return mPatternValidityMessage;
    }

    public void setPatternValidityMessage(String patternValidityMessage) {
        this.mPatternValidityMessage = patternValidityMessage;
    }

    public String getEmptyFieldMessage() {
        return mEmptyFieldMessage;
    }

    public void setEmptyFieldMessage(String emptyFieldMessage) {
        this.mEmptyFieldMessage = emptyFieldMessage;
    }

    public int getErrorDrawableResIcon() {
        return mErrorDrawableResIcon;
    }

    public void setErrorDrawableResIcon(int errorDrawableResIcon) {
        this.mErrorDrawableResIcon = errorDrawableResIcon;
    }

    public String getPatternString() {
        return mPatternString;
    }

    /**
     * A null argument is ignored, so an existing pattern cannot be removed this way. A malformed
     * regex makes Pattern.compile throw PatternSyntaxException.
     */
    public void setPatternString(String patternString) {
        if (patternString == null) {
            return;
        }
        this.mPatternString = patternString;
        mPattern = Pattern.compile(this.mPatternString);
    }

    public void setMinChars(int minChars) {
        this.mMinChars = minChars;
    }

    public void setCharLimitMessage(String limitMessage) {
        mCharLimitMessage = limitMessage;
    }

    private boolean isValidAgainstPattern() {

        if (mPattern == null) {
            return true;
        }

        return mPattern.matcher(getText().toString()).matches();
    }

    private boolean isValidAgainstPattern(String data) {

        if (mPattern == null) {
            return true;
        }

        return mPattern.matcher(data).matches();
    }

    /**
     * Runs the full check now, updates the shown error, and returns whether the input passed.
     */
    public boolean isValidInputSubmitted() {
        return checkForValidity();
    }

    /**
     * Takes effect the next time the field gains focus.
     */
    public void setOnFocusHint(String mainHint) {
        mMainHint = mainHint;
    }
}
