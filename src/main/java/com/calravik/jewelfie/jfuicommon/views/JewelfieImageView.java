/*
 * FrameLayout that pairs an ImageView with an indeterminate ProgressBar tinted with the theme's
 * primary color. The view starts with the image hidden and the spinner shown, and the
 * callback-based setters swap them when Picasso reports success or error. A failed load therefore
 * still reveals the image view. All setters except the one-argument one choose the loader by the
 * library's working mode: the shared Picasso.with instance online, otherwise the ImageDownLoader
 * instance for the given cache type. The callback-free setters reveal the image at once so their
 * placeholder stands in for the spinner.
 */
package com.calravik.jewelfie.jfuicommon.views;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.calravik.jewelfie.jfnetworklib.AppWorkingMode;
import com.calravik.jewelfie.jfuicommon.JFUICommonLibManager;
import com.calravik.jewelfie.jfuicommon.R;
import com.calravik.jewelfie.jfuicommon.utils.JewelfieThemeManager;
import com.calravik.jewelfie.jfuicommon.utils.PicassoCacheType;
import com.calravik.jewelfie.jfuicommon.utils.imagedownloader.ImageDownLoader;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

/**
 * Wraps the Picasso image loading mechanism to support a loader progress bar.
 **/

public class JewelfieImageView extends FrameLayout {

    private ProgressBar mLoadingView;
    private ImageView mImageView;


    public JewelfieImageView(Context context) {
        super(context);
        init();
    }

    public JewelfieImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init(){
        // Inflating with this as root attaches the layout's children to this frame and returns it,
        // so the lookups below search this view's own subtree.
        View rootView = inflate(getContext(), R.layout.jewelfie_imageview, this);
        mLoadingView = rootView.findViewById(R.id.loading_view);
        // MULTIPLY blends the spinner drawable's colors with the theme's primary color.
        mLoadingView.getIndeterminateDrawable().setColorFilter(JewelfieThemeManager.getManager().getPrimaryColor(), PorterDuff.Mode.MULTIPLY);
        mImageView = rootView.findViewById(R.id.imageView);
        // The only place the spinner is shown; later loads on the same view never bring it back.
        hideImageView();
    }

    public void setImageUrl(String imageUrl){
        // No fit() and no cache type: the image is decoded at full size by the shared Picasso in
        // every working mode.
        Picasso.with(getContext()).load(imageUrl).into(mImageView, new Callback() {
            @Override
            public void onSuccess() {
                showImageView();
            }

            @Override
            public void onError() {
                showImageView();
            }
        });
    }

    public void setImageUrl(String imageUrl, PicassoCacheType cacheType){
        AppWorkingMode appWorkingMode = JFUICommonLibManager.getInstance().getAppWorkingMode();
        if(appWorkingMode == AppWorkingMode.AppWorkingModeOnline){
            // fit() waits until the ImageView has a measured size and scales the decoded image to
            // those bounds.
            Picasso.with(getContext()).load(imageUrl).fit().into(mImageView, new Callback() {
                @Override
                public void onSuccess() {
                    showImageView();
                }

                @Override
                public void onError() {
                    showImageView();
                }
            });
        }else{
            // The cache type selects which Picasso instance, and with it which cache, serves the
            // image.
            Picasso picasso = ImageDownLoader.getInstance().getPicassoForCacheType(cacheType);
            picasso.load(imageUrl).fit().into(mImageView, new Callback() {
                @Override
                public void onSuccess() {
                    showImageView();

                }

                @Override
                public void onError() {
                   showImageView();

                }
            });
        }
    }

    /**
     * Lets callers adjust the inner ImageView directly, for example its scale type.
     */
    public ImageView getImageView() {
        return mImageView;
    }

    private void showImageView(){
        mImageView.setVisibility(VISIBLE);
        mLoadingView.setVisibility(GONE);
    }

    private void hideImageView(){
        mImageView.setVisibility(INVISIBLE);
        mLoadingView.setVisibility(VISIBLE);
    }

    public void setImageUrlWithErrorDrawable(String imageUrl, Drawable errorDrawable, PicassoCacheType cacheType){
        AppWorkingMode appWorkingMode = JFUICommonLibManager.getInstance().getAppWorkingMode();
        if(appWorkingMode == AppWorkingMode.AppWorkingModeOnline){
            // While the first load runs the image view is still invisible, so catalog_default_icon
            // is only seen on loads after the view has been revealed.
            Picasso.with(getContext()).load(imageUrl).fit().error(errorDrawable).placeholder(R.drawable.catalog_default_icon).into(mImageView, new Callback() {
                @Override
                public void onSuccess() {
                    showImageView();
                }

                @Override
                public void onError() {
                    showImageView();
                }
            });
        }else{
            // On failure the error drawable is set and onError still reveals the image view, so
            // the error image is what appears.
            ImageDownLoader.getInstance().getPicassoForCacheType(cacheType).load(imageUrl).fit().error(errorDrawable).placeholder(R.drawable.catalog_default_icon).into(mImageView, new Callback() {
                @Override
                public void onSuccess() {
                    showImageView();
                }

                @Override
                public void onError() {
                    showImageView();
                }
            });
        }
    }

    /**
     * Same as the Drawable variant, with the error image given as a resource id.
     */
    public void setImageUrlWithErrorDrawable(String imageUrl, int errorDrawableId, PicassoCacheType cacheType) {
        AppWorkingMode appWorkingMode = JFUICommonLibManager.getInstance().getAppWorkingMode();
        if(appWorkingMode == AppWorkingMode.AppWorkingModeOnline){
            Picasso.with(getContext()).load(imageUrl).fit().error(errorDrawableId).placeholder(R.drawable.catalog_default_icon).into(mImageView, new Callback() {
                @Override
                public void onSuccess() {
                    showImageView();
                }

                @Override
                public void onError() {
                    showImageView();
                }
            });
        }else{
            ImageDownLoader.getInstance().getPicassoForCacheType(cacheType).load(imageUrl).fit().error(errorDrawableId).placeholder(R.drawable.catalog_default_icon).into(mImageView, new Callback() {
                @Override
                public void onSuccess() {
                    showImageView();
                }

                @Override
                public void onError() {
                    showImageView();
                }
            });
        }
    }

    public void setImageUrlWithPlaceholder(String imageUrl, Drawable placeholderDrawable, PicassoCacheType cacheType){
        // Revealed before loading so the placeholder shows at once; no callback is passed, so the
        // spinner state is not changed again.
        showImageView();
        AppWorkingMode appWorkingMode = JFUICommonLibManager.getInstance().getAppWorkingMode();
        if(appWorkingMode == AppWorkingMode.AppWorkingModeOnline){
            Picasso.with(getContext()).load(imageUrl).fit().placeholder(placeholderDrawable).into(mImageView);
        }else{
            ImageDownLoader.getInstance().getPicassoForCacheType(cacheType).load(imageUrl).fit().placeholder(placeholderDrawable).into(mImageView);
        }
    }

    public void setImageUrlWithPlaceholder(String imageUrl, int placeholderResId, PicassoCacheType cacheType){
        // Same flow as the Drawable placeholder variant, using a resource id.
        showImageView();
        AppWorkingMode appWorkingMode = JFUICommonLibManager.getInstance().getAppWorkingMode();
        if(appWorkingMode == AppWorkingMode.AppWorkingModeOnline){
            Picasso.with(getContext()).load(imageUrl).fit().placeholder(placeholderResId).into(mImageView);
        }else{
            ImageDownLoader.getInstance().getPicassoForCacheType(cacheType).load(imageUrl).fit().placeholder(placeholderResId).into(mImageView);
        }
    }

    public void setImageUrl(String imageUrl, Drawable errorDrawable, Drawable placeHolderDrawable,  PicassoCacheType cacheType) {
        // Combines placeholder and error image without a callback; the image view is visible from
        // the start.
        showImageView();
        AppWorkingMode appWorkingMode = JFUICommonLibManager.getInstance().getAppWorkingMode();
        if(appWorkingMode == AppWorkingMode.AppWorkingModeOnline){
            Picasso.with(getContext()).load(imageUrl).fit().placeholder(placeHolderDrawable).error(errorDrawable).into(mImageView);
        }else{
            ImageDownLoader.getInstance().getPicassoForCacheType(cacheType).load(imageUrl).fit().placeholder(placeHolderDrawable).error(errorDrawable).into(mImageView);
        }
    }

    public void setImageUrl(String imageUrl, int errorDrawableId, int placeHolderDrawableId, PicassoCacheType cacheType) {
        // Resource-id form of the previous setter.
        showImageView();
        AppWorkingMode appWorkingMode = JFUICommonLibManager.getInstance().getAppWorkingMode();
        if(appWorkingMode == AppWorkingMode.AppWorkingModeOnline){
            Picasso.with(getContext()).load(imageUrl).fit().placeholder(placeHolderDrawableId).error(errorDrawableId).into(mImageView);
        }else{
            ImageDownLoader.getInstance().getPicassoForCacheType(cacheType).load(imageUrl).fit().placeholder(placeHolderDrawableId).error(errorDrawableId).into(mImageView);
        }
    }

    /**
     * Clears the displayed image without changing the spinner or image visibility.
     */
    public void removeImageOnImageView() {
        mImageView.setImageBitmap(null);
        mImageView.setImageDrawable(null);
    }

}
