package com.calravik.jewelfie.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import androidx.appcompat.widget.Toolbar;

import com.calravik.jewelfie.R;
import com.calravik.jewelfie.core.JewelFieApp;
import com.calravik.jewelfie.jfnetworklib.apiresponsehandler.IDataResponseListener;
import com.calravik.jewelfie.jfnetworklib.exception.ApiException;
import com.calravik.jewelfie.jfnetworklib.repositories.BrandingMetadataRepository;
import com.calravik.jewelfie.jfuicommon.utils.SharedPreferencesUtil;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.lang.ref.WeakReference;

/**
 * Fetches the tenant's branding (logo) image URL from the server and keeps it in the preferences
 * (SharedPreferencesUtil.getBrandingUrl), then shows the image as the toolbar logo when a toolbar
 * was given, and reports the outcome to the callback when one is set.
 */
public class BrandingImageManager implements IDataResponseListener<String> {

    public interface OnBrandingImageCallback {
        void onSuccessBrandImage();

        void onError();
    }

    private final WeakReference<Toolbar> mToolbarReference;
    private OnBrandingImageCallback mCallback;
    /**
     * Held strongly: Picasso keeps only a weak reference to its targets.
     */
    private Target mLogoTarget;

    public BrandingImageManager(WeakReference<Toolbar> toolbarReference) {
        this.mToolbarReference = toolbarReference;
    }

    public void setCallback(OnBrandingImageCallback callback) {
        this.mCallback = callback;
    }

    /**
     * The stored image is shown at once; the URL is then asked again so a changed logo follows.
     */
    public void setBrandingImage() {
        showLogoOnToolbar(SharedPreferencesUtil.getBrandingUrl(JewelFieApp.getAppContext()));
        new BrandingMetadataRepository(this).getBrandingImageUrl();
    }

    @Override
    public void onSuccess(String brandingUrl, DataResponseMode responseMode) {
        if (TextUtils.isEmpty(brandingUrl)) {
            onError(null);
            return;
        }
        SharedPreferencesUtil.setBrandingUrl(JewelFieApp.getAppContext(), brandingUrl);
        showLogoOnToolbar(brandingUrl);
        if (mCallback != null) {
            mCallback.onSuccessBrandImage();
        }
    }

    @Override
    public void onError(ApiException ex) {
        if (mCallback != null) {
            mCallback.onError();
        }
    }

    /**
     * Without a stored URL the app icon stands as the logo.
     */
    private void showLogoOnToolbar(String brandingUrl) {
        final Toolbar toolbar = mToolbarReference != null ? mToolbarReference.get() : null;
        if (toolbar == null) {
            return;
        }
        if (TextUtils.isEmpty(brandingUrl)) {
            toolbar.setLogo(R.drawable.app_icon);
            return;
        }
        mLogoTarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                toolbar.setLogo(new BitmapDrawable(toolbar.getResources(), bitmap));
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                toolbar.setLogo(R.drawable.app_icon);
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };
        Picasso.with(JewelFieApp.getAppContext()).load(brandingUrl).into(mLogoTarget);
    }
}
