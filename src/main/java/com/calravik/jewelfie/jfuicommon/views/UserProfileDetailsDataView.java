/*
 * Read-only title/value row for profile details. It inflates a layout with two text views and can
 * take its starting title and value from XML attributes. configure fills both from a
 * UserAttributeOption, formatting Date values with UIHelper. A non-null value that is empty is
 * shown as "-"; a null value leaves the text as it was.
 */
package com.calravik.jewelfie.jfuicommon.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calravik.jewelfie.jfnetworklib.model.UserAttributeOption;
import com.calravik.jewelfie.jfuicommon.R;
import com.calravik.jewelfie.jfuicommon.utils.UIHelper;

public class UserProfileDetailsDataView extends LinearLayout {
    private TextView mTitleText;
    private TextView mValueText;
    private String mTitle;
    private String mValue;

    public UserProfileDetailsDataView(Context context) {
        super(context);
        initView(context);
    }

    /**
     * The XML attributes are read into mTitle and mValue before initView, so initView's setTitle
     * and setValue apply them. The TypedArray is recycled once read.
     */
    public UserProfileDetailsDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.UserProfileDetailsDataView);
        mTitle = a.getString(R.styleable.UserProfileDetailsDataView_profile_detail_title);
        mValue = a.getString(R.styleable.UserProfileDetailsDataView_profile_detail_value);
        a.recycle();
        initView(context);
    }

    /**
     * Reapplies a 15dp top margin on each measure. The cast to LinearLayout's LayoutParams
     * requires a LinearLayout parent.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        LayoutParams params = (LayoutParams) getLayoutParams();
        params.setMargins(0,UIHelper.dpToPx(getContext(),15),0,0);
        setLayoutParams(params);
    }

    private void initView(Context context) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.profile_custom_attribute_view, this);
        mTitleText = rootView.findViewById(R.id.userProfileDetailsTitleTv);
        mValueText = rootView.findViewById(R.id.userProfileDetailsValueTv);
        // Both setters ignore null, so with the code-only constructor, or missing XML attributes,
        // the layout's own texts stay.
        setTitle(mTitle);
        setValue(mValue);
    }

    private void setTitle(String title) {
        if (title == null)
            return;
        mTitle = title;
        mTitleText.setText(title);

    }

    /**
     * A null value is ignored and the previous text kept; an empty value shows "-"; anything else
     * is shown as given.
     */
    public void setValue(String value) {
        if (value == null) return;
        mValue = value;
        if (!TextUtils.isEmpty(value))
            mValueText.setText(value);
        else
            mValueText.setText("-");
    }

    /**
     * The title gets a " : " suffix, so "City" shows as "City : ". A Date attribute with a null
     * date leaves the value text untouched. Other types go through setValue, so null keeps the old
     * text and empty shows "-".
     */
    public void configure(UserAttributeOption attributeOption) {
        mTitleText.setText(String.format("%s : ",attributeOption.getName()));
        if (attributeOption.getType() == UserAttributeOption.Type.Date) {
            if (attributeOption.getDateValue() != null)
                mValueText.setText(UIHelper.getFormattedStringDate(attributeOption.getDateValue()));
        } else {
            setValue(attributeOption.getValue());
        }
    }
}
