/*
 * A heart image that shows whether an item is wishlisted. The layout must contain
 * wishlist_heart_image, which is looked up after inflation along with a scale animation. update
 * sets the filled or outlined heart and its tint, and can play the animation. A tap forwards to
 * the listener and animates, but only once a listener has been set.
 */
package com.calravik.jewelfie.jfuicommon.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calravik.jewelfie.jfuicommon.R;

public class WishlistHeartView extends LinearLayout {

    private ImageView mImageView;
    private Animation mAnim;

    private boolean isFilled;

    private IWishlistHeartViewListener listener;

    public WishlistHeartView(Context context) {
        super(context);
    }

    public WishlistHeartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The image and the animation are only looked up here. update needs this to have run first,
     * because setHeartImage uses mImageView directly.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mImageView = findViewById(R.id.wishlist_heart_image);
        mAnim = AnimationUtils.loadAnimation(getContext(), R.anim.scale_image);

        mImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap changes neither isFilled nor the image; only a later update call does.
                if (listener != null) {
                    listener.onClickHeart();
                    startAnimation();
                }
            }
        });
    }

    public void update(IWishlistHeartViewListener listener,boolean isFilled, boolean isAnimate){

        this.isFilled = isFilled;
        this.listener = listener;

        setHeartImage();

        // Without animation, any animation still running on the image is cleared.
        if (isAnimate) {
            startAnimation();
        } else {
            if (mImageView != null) {
                mImageView.clearAnimation();
            }

        }
    }

    private void setHeartImage() {
        if (isFilled) {
            mImageView.setImageResource(R.drawable.filled_heart);
            mImageView.setColorFilter(getContext().getResources().getColor(android.R.color.holo_red_light));
        } else {
            mImageView.setImageResource(R.drawable.wishlist);
            mImageView.setColorFilter(getContext().getResources().getColor(R.color.try_cart_item_remove_tint));
        }
    }

    public void startAnimation() {
        if (mImageView != null && mAnim != null) {
            mImageView.startAnimation(mAnim);
        }
    }

    public interface IWishlistHeartViewListener{
        void onClickHeart();
    }
}
