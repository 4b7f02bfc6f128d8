/*
 * Image button that carries one extra flag, marking whether it is the main action; the flag comes
 * from the main_action XML attribute or from setMainAction.
 */
package com.calravik.jewelfie.jfuicommon.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

import com.calravik.jewelfie.jfuicommon.R;

public class FloatingActionButton extends AppCompatImageButton {

    private boolean isMainAction;

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Reads main_action with false as the default, and the styled attributes are recycled in
        // finally even if reading fails. The code-only constructor leaves the flag false.
        TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.FloatingActionButton, 0, 0);
        try {
            isMainAction = a.getBoolean(R.styleable.FloatingActionButton_main_action, false);
        } catch (Exception e) {
        } finally {
            a.recycle();
        }
    }

    public FloatingActionButton(Context context) {
        super(context);
    }

    public void setMainAction(boolean isMainAction) {
        this.isMainAction = isMainAction;
    }

    public boolean isMainAction() {
        return isMainAction;
    }
}
