/*
 * Menu item that shows an icon with a count badge over its top-right corner. The code constructor
 * stores the count, the icon resource and the click listener before init builds the views from
 * them. The XML constructor runs init with no count, so its badge stays hidden. onLayout moves the
 * badge after each layout pass, and startAnim plays a bounce on it.
 */
package com.calravik.jewelfie.jfuicommon.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.calravik.jewelfie.jfuicommon.R;

public class NotificationMenu extends FrameLayout {

    private String mCount;

    private int resourceId;
    private TextView mTextView;
    private ImageView mImageView;
    private View.OnClickListener mOnClickEventListener;

    public NotificationMenu(final Context context, final int count, final int ResourceId, final View.OnClickListener onClickEventListener) {
        super(context);
        try{
            mCount = String.valueOf(count);
        }catch (Exception e){
            e.printStackTrace();
        }
        mOnClickEventListener = onClickEventListener;
        resourceId = ResourceId;

        init();

    }

    private void init() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.notification_menu_layout, this, false);
        mTextView = view.findViewById(R.id.counterTextView);
        mImageView = view.findViewById(R.id.menuImageView);
        addView(view);

        mImageView.setImageResource(resourceId);
        mImageView.setColorFilter(getResources().getColor(R.color.toolbar_icon_tint));
        // The badge is hidden for no count, an empty string, "0" or "-1"; any other count, other
        // negative values included, is shown as text.
        if(mCount == null || mCount.length() == 0 || mCount.equalsIgnoreCase("0") || mCount.equalsIgnoreCase("-1")){
            mTextView.setVisibility(GONE);
        }else{
            mTextView.setVisibility(VISIBLE);
            mTextView.setText(String.valueOf(mCount));
        }

        if (mOnClickEventListener != null) {
            setOnClickListener(mOnClickEventListener);
        }
    }

    public NotificationMenu(Context context, AttributeSet attrs) {
        super(context, attrs);

       init();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Centres the badge on the image's top-right corner. For example, a 20x16 badge and an
        // image whose right edge is 48 and top is 4 put the badge at x 38, y -4.
        int countViewWidth = mTextView.getWidth() / 2;
        int countViewHeight = mTextView.getHeight() / 2;
        int rightPos = mImageView.getRight() - countViewWidth;

        mTextView.setX(rightPos);
        int topPos = mImageView.getTop() - countViewHeight;
        mTextView.setY(topPos);
    }

    /**
     * Overriding on click listener for the menu item.
     *
     * @param onClickListener callback for the onCLick event.
     */
    public void setOnClickEventListener(View.OnClickListener onClickListener) {
        // A null listener is stored, but any click listener already set on the view stays in
        // place.
        mOnClickEventListener = onClickListener;

        if (mOnClickEventListener != null) {
            setOnClickListener(mOnClickEventListener);
        }
    }


    public void startAnim(){
        mTextView.startAnimation(AnimationUtils.loadAnimation(getContext(),R.anim.bounce_anim));
    }
}
