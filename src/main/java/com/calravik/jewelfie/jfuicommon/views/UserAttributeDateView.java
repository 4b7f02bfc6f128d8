/*
 * Date entry field for a user-defined attribute. It adapts AuthDateFieldView to the
 * AuthUserAttributeView contract, so a form can read the value, show errors and validate it like
 * other attribute fields. configureView only disables long-press and sets the hint from the
 * attribute name.
 */
package com.calravik.jewelfie.jfuicommon.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.calravik.jewelfie.jfnetworklib.model.UserAttributeOption;
import com.calravik.jewelfie.jfuicommon.utils.UIHelper;

public class UserAttributeDateView extends AuthDateFieldView implements AuthUserAttributeView {

    public UserAttributeDateView(Context context) {
        super(context);
    }

    public UserAttributeDateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * On every measure pass a 15dp top margin is reapplied. The cast assumes the parent is a
     * LinearLayout; any other parent throws ClassCastException.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) getLayoutParams();
        params.setMargins(0,UIHelper.dpToPx(getContext(),15),0,0);
        setLayoutParams(params);
    }

    public void configureView(UserAttributeOption attributeModel) {
        setLongClickable(false);
        if (!TextUtils.isEmpty(attributeModel.getName())) {
            setHint(attributeModel.getName());
        }


    }

    @Override
    public String getValue() {
        return getDateValue();
    }

    @Override
    public void setErrorMessage(String errorMessage) {
        showError(errorMessage);
    }

    /**
     * Always returns true, so this field never blocks submission by its own validation.
     */
    @Override
    public boolean isValidInputSubmitted() {
        return true;
    }
}
