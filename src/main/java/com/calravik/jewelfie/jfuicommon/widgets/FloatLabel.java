/*
 * Vertical LinearLayout that adds a TextView label as its first child. The label is styled from
 * FloatLabel XML attributes: four padding dimensions, a hint text and a text appearance. Its text
 * colour then comes from JewelfieThemeManager's primary colour. All constructors funnel into the
 * three-argument one, and setHint later replaces the label text.
 */
package com.calravik.jewelfie.jfuicommon.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calravik.jewelfie.jfuicommon.R;
import com.calravik.jewelfie.jfuicommon.utils.JewelfieThemeManager;

public class FloatLabel extends LinearLayout {
    private static final float DEFAULT_LABEL_PADDING_LEFT = 0;
    private static final float DEFAULT_LABEL_PADDING_BOTTOM = 0;
    private static final float DEFAULT_LABEL_PADDING_RIGHT = 0;
    private static final float DEFAULT_LABEL_PADDING_TOP = 0;
    private CharSequence mHint;
    private String mHintString;
    private TextView mLabel;

    public FloatLabel(Context context) {
        this(context, null);
    }

    public FloatLabel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatLabel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(VERTICAL);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FloatLabel);
        // Each padding defaults to 0 dips when the attribute is absent; dipsToPix converts that
        // default so fallbacks are in pixels like the values read from XML.
        int paddingLeft = typedArray.getDimensionPixelSize(R.styleable.FloatLabel_floatLabelPaddingLeft, dipsToPix(DEFAULT_LABEL_PADDING_LEFT));
        int paddingTop = typedArray.getDimensionPixelSize(R.styleable.FloatLabel_floatLabelPaddingTop, dipsToPix(DEFAULT_LABEL_PADDING_TOP));
        int paddingRight = typedArray.getDimensionPixelSize(R.styleable.FloatLabel_floatLabelPaddingRight, dipsToPix(DEFAULT_LABEL_PADDING_RIGHT));
        int paddingBottom = typedArray.getDimensionPixelSize(R.styleable.FloatLabel_floatLabelPaddingBottom, dipsToPix(DEFAULT_LABEL_PADDING_BOTTOM));
        // During construction mHintString has not been assigned yet, so the hint comes from the
        // floatLabelHint attribute, which is null when unset.
        mHint = mHintString == null ? typedArray.getText(R.styleable.FloatLabel_floatLabelHint) : mHintString;
        mLabel = new TextView(context);
        mLabel.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        mLabel.setText(mHint);
        mLabel.setTextAppearance(context, typedArray.getResourceId(R.styleable.FloatLabel_floatLabelTextAppearance, android.R.style.TextAppearance_Small));
        // The colour is set after the text appearance, so the theme's primary colour replaces any
        // colour the appearance defines.
        mLabel.setTextColor(JewelfieThemeManager.getManager().getPrimaryColor());
        typedArray.recycle();
        addView(mLabel, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    private int dipsToPix(float dips) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Scales by screen density and truncates: 3 dips at density 1.5 gives 4.5, cast to 4
        // pixels.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dips, displayMetrics));
    }

    public void setHint(String hint) {
        mLabel.setText(hint);
        mHintString = hint;
    }

}
