/*
 * Wraps a square image view and a progress spinner in one frame, and loads a URL into the image
 * through Picasso. Every loader checks the library's app working mode: online mode uses the
 * default Picasso instance from Picasso.with, and any other mode uses the instance ImageDownLoader
 * keeps for the given PicassoCacheType, so the cache type argument matters only off the online
 * path. The spinner starts visible. Loads with a callback swap it for the image once Picasso
 * reports success or error, while the placeholder-based loads show the image at once and let the
 * placeholder stand in for the spinner.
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

public class JewelfieSqrImageView extends FrameLayout {

    /**
     * Shown while a callback-driven load is pending; showImageView and hideImageView always flip
     * it and mImageView together, so only one of the two is visible.
     */
    private ProgressBar mLoadingView;
    private SquareImageView mImageView;

    public JewelfieSqrImageView(Context context) {
        super(context);
        init();
    }

    public JewelfieSqrImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Inflating with this as root attaches the layout directly, so findViewById on the returned
     * view searches this frame's own children. The spinner's indeterminate drawable is tinted with
     * the theme's primary colour through MULTIPLY, which scales each channel of the drawable's
     * pixels by that colour.
     */
    private void init() {
        View view = inflate(getContext(),R.layout.jewelfie_sqr_imageview,this);
        mLoadingView = view.findViewById(R.id.loading_view);
        mLoadingView.getIndeterminateDrawable().setColorFilter(JewelfieThemeManager.getManager().getPrimaryColor(), PorterDuff.Mode.MULTIPLY);
        mImageView= view.findViewById(R.id.sqrimageView);

        // Start in the loading state; INVISIBLE, unlike GONE, keeps the image view's laid-out
        // size, which Picasso's fit() needs before it can resize the request.
        hideImageView();
    }

    /**
     * Loads url scaled with fit() to the image view's bounds, with no placeholder or error image.
     * Both callbacks call showImageView, so the spinner is removed whether the request succeeds or
     * fails.
     */
    public void setImageUrl(String url, PicassoCacheType picassoCacheType) {

        if(JFUICommonLibManager.getInstance().getAppWorkingMode() == AppWorkingMode.AppWorkingModeOnline){
            Picasso.with(getContext())
                    .load(url)
                    .fit()
                    .into(mImageView, new Callback() {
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

            // Off the online path the request goes through the Picasso instance that
            // ImageDownLoader returns for picassoCacheType, for example PRODUCT_IMAGES as the
            // carousel passes.
            ImageDownLoader.getInstance().getPicassoForCacheType(picassoCacheType)
                    .load(url)
                    .fit()
                    .into(mImageView, new Callback() {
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
     * Exposes the inner image so callers can style it or read its drawable; the loaders still set
     * its visibility.
     */
    public ImageView getImageView(){
        return  mImageView;
    }

    /**
     * Ends the loading state; the Picasso callbacks and the placeholder-based loaders call this.
     */
    private void showImageView() {
        mImageView.setVisibility(VISIBLE);
        mLoadingView.setVisibility(GONE);
    }
    private void hideImageView() {
        mImageView.setVisibility(INVISIBLE);
        mLoadingView.setVisibility(VISIBLE);
    }

    /**
     * Like setImageUrl, but Picasso shows catalog_default_icon as the placeholder while loading
     * and errorDrawable if the load fails. The callbacks still swap the spinner for the image, so
     * on a view that has not yet been shown the placeholder stays hidden behind the spinner.
     */
    public void setImageUrlWithErrorDrawable(String url, Drawable errorDrawable, PicassoCacheType picassoCacheType) {

        if(JFUICommonLibManager.getInstance().getAppWorkingMode() == AppWorkingMode.AppWorkingModeOnline){
            Picasso.with(getContext())
                    .load(url)
                    .fit()
                    .error(errorDrawable)
                    .placeholder(R.drawable.catalog_default_icon)
                    .into(mImageView, new Callback() {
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

            ImageDownLoader.getInstance().getPicassoForCacheType(picassoCacheType)
                    .load(url)
                    .fit()
                    .error(errorDrawable)
                    .placeholder(R.drawable.catalog_default_icon)
                    .into(mImageView, new Callback() {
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
     * Same as the Drawable overload, but takes the error image as a drawable resource id, which
     * Picasso resolves itself.
     */
    public void setImageUrlWithErrorDrawable(String url, int errorDrawable, PicassoCacheType picassoCacheType) {

        if(JFUICommonLibManager.getInstance().getAppWorkingMode() == AppWorkingMode.AppWorkingModeOnline){
            Picasso.with(getContext())
                    .load(url)
                    .fit()
                    .error(errorDrawable)
                    .placeholder(R.drawable.catalog_default_icon)
                    .into(mImageView, new Callback() {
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

            ImageDownLoader.getInstance().getPicassoForCacheType(picassoCacheType)
                    .load(url)
                    .fit()
                    .error(errorDrawable)
                    .placeholder(R.drawable.catalog_default_icon)
                    .into(mImageView, new Callback() {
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
     * Shows the image view at once and hides the spinner, because the placeholder marks the
     * loading state instead. No callback is attached, so nothing here reacts to the request
     * finishing. The drawable is used only as the placeholder, not as an error image.
     */
    public void setImageUrlWithPlaceholder(String url, Drawable placeholderErrorDrawable, PicassoCacheType picassoCacheType) {
        showImageView();
        if(JFUICommonLibManager.getInstance().getAppWorkingMode() == AppWorkingMode.AppWorkingModeOnline) {
            Picasso.with(getContext())
                    .load(url)
                    .fit()
                    .placeholder(placeholderErrorDrawable)
                    .into(mImageView);
        }else{
            ImageDownLoader.getInstance().getPicassoForCacheType(picassoCacheType)
                    .load(url)
                    .fit()
                    .placeholder(placeholderErrorDrawable)
                    .into(mImageView);
        }

    }
    /**
     * Resource-id form of the placeholder loader above, with the same immediate show and no
     * callback.
     */
    public void setImageUrlWithPlaceholder(String url, int placeholderErrorDrawable, PicassoCacheType picassoCacheType) {
        showImageView();
        if(JFUICommonLibManager.getInstance().getAppWorkingMode() == AppWorkingMode.AppWorkingModeOnline) {
            Picasso.with(getContext())
                    .load(url)
                    .fit()
                    .placeholder(placeholderErrorDrawable)
                    .into(mImageView);
        }else{
            ImageDownLoader.getInstance().getPicassoForCacheType(picassoCacheType)
                    .load(url)
                    .fit()
                    .placeholder(placeholderErrorDrawable)
                    .into(mImageView);
        }
    }

    /**
     * Shows the image at once and relies on placeholderDrawable while loading and errorDrawable on
     * failure, so no callback is needed.
     */
    public void setImageUrl(String url, Drawable errorDrawable,Drawable placeholderDrawable, PicassoCacheType picassoCacheType) {
        showImageView();
        if(JFUICommonLibManager.getInstance().getAppWorkingMode() == AppWorkingMode.AppWorkingModeOnline) {
            Picasso.with(getContext())
                    .load(url)
                    .fit()
                    .placeholder(placeholderDrawable)
                    .error(errorDrawable)
                    .into(mImageView);
        }else{
            ImageDownLoader.getInstance().getPicassoForCacheType(picassoCacheType)
                    .load(url)
                    .fit()
                    .placeholder(placeholderDrawable)
                    .error(errorDrawable)
                    .into(mImageView);
        }

    }
    /**
     * Resource-id form of the previous method; the ids are passed straight to Picasso's
     * placeholder and error.
     */
    public void setImageUrl(String url, int errorDrawable,int placeholderDrawable, PicassoCacheType picassoCacheType) {
        showImageView();
        if(JFUICommonLibManager.getInstance().getAppWorkingMode() == AppWorkingMode.AppWorkingModeOnline) {
            Picasso.with(getContext())
                    .load(url)
                    .fit()
                    .placeholder(placeholderDrawable)
                    .error(errorDrawable)
                    .into(mImageView);
        }else{
            ImageDownLoader.getInstance().getPicassoForCacheType(picassoCacheType)
                    .load(url)
                    .fit()
                    .placeholder(placeholderDrawable)
                    .error(errorDrawable)
                    .into(mImageView);
        }

    }

    /**
     * Clears whatever bitmap or drawable the image view holds. The carousel calls this before it
     * removes a page, so the detached view no longer holds the image.
     */
    public void removeImageOnImageView(){
        //Setting null to imageview and drawable
        mImageView.setImageBitmap(null);
        mImageView.setImageDrawable(null);
    }


}
