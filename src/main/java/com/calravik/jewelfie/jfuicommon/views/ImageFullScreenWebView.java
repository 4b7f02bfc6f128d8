/*
 * Zoomable full-screen image viewer that shows the image inside a generated HTML page so WebView's
 * pinch zoom applies. When both dimensions change, refreshForSize rebuilds the page. Online, an
 * img tag points at the encoded URL and is sized to the height in landscape or to the width
 * otherwise. Other modes load the bitmap through a cache-specific Picasso and inline it as a
 * base64 PNG. setImageUrl only stores the URL, so it must precede the size change that triggers
 * loading.
 */
package com.calravik.jewelfie.jfuicommon.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Base64;
import android.webkit.WebView;

import com.calravik.jewelfie.jfnetworklib.AppWorkingMode;
import com.calravik.jewelfie.jfuicommon.JFUICommonLibManager;
import com.calravik.jewelfie.jfuicommon.utils.PicassoCacheType;
import com.calravik.jewelfie.jfuicommon.utils.imagedownloader.ImageDownLoader;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.ByteArrayOutputStream;

/**
 * Zoomable webview for fullscreen image
 */
public class ImageFullScreenWebView extends WebView{

    private String mImageUrl = null;

    public ImageFullScreenWebView(Context context) {
        super(context);
        initializeView();
    }

    public ImageFullScreenWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeView();
    }
    private String mData = null;


    /**
     * Held in a field because Picasso keeps targets weakly; an unreferenced target could be
     * collected before the bitmap arrives. A failed load leaves the current page as it is.
     */
    private Target imageLoaderTarget = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
           loadBitmapToWebView(bitmap);
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }
    };

    public void setImageUrl(String url){
        mImageUrl = url;
    }

    /**
     * Overview mode with a wide viewport starts the page zoomed out to fit; built-in zoom enables
     * pinch gestures while the on-screen zoom buttons stay hidden.
     */
    private void initializeView(){
        getSettings().setSupportZoom(true);
        getSettings().setLoadWithOverviewMode(true);
        getSettings().setUseWideViewPort(true);
        getSettings().setBuiltInZoomControls(true);
        getSettings().setDisplayZoomControls(false);
    }

    private void refreshForSize(int webViewHeight, int webViewWidth) {
        //force refresh view here to fit image
        String url = Uri.encode(mImageUrl, ":/");
        String rawData;
        // Wider than tall: the image gets 99% of the height, otherwise 99% of the width. The
        // full-height inline-block span with vertical-align middle centers the image vertically in
        // both templates.
        if(webViewHeight < webViewWidth)
             rawData = "<html>\n"
                + "<body style=\"margin:0px;\">\n"
                + "<div style=\"position:absolute; height:auto; width:100%; text-align:center;\">"
                + "<span style=\"display:inline-block; height: 100%; vertical-align: middle;\"></span>\n"
                 + "<img src='image_url'\" alt=\"HTML5 Icon\" height=\"99%\" style=\"display:inline-block; vertical-align:middle;\"></div>\n"
                + "</body>\n"
                + "</html>";
        else
            rawData = "<html>\n"
                    + "<body>\n"
                    + "<div style=\"position:absolute; height:100%; width:100%;text-align:center;\">"
                    + "<span style=\"display:inline-block; height: 100%; vertical-align: middle;\"></span>\n"
                    + "<img src='image_url'"
                    + "alt=\"HTML5 Icon\" width=\"99%\" style=\"display:inline-block; vertical-align:middle;\"></div>\n"
                    + "</body>\n"
                    + "</html>";


        AppWorkingMode appWorkingMode = JFUICommonLibManager.getInstance().getAppWorkingMode();
        if(appWorkingMode == AppWorkingMode.AppWorkingModeOnline){
            // The literal image_url in the template is replaced by the encoded address, or by the
            // raw one if encoding produced null.
            String mData = rawData.replace("image_url", url == null ? mImageUrl : url);
            loadData(mData, "text/html", null);
        }else{
            // This path ignores orientation, since loadBitmapToWebView always uses the
            // height-sized template.
            Picasso picasso = ImageDownLoader.getInstance().getPicassoForCacheType(PicassoCacheType.PRODUCT_IMAGES);
            picasso.load(mImageUrl).into(imageLoaderTarget);
        }
    }

    private void loadBitmapToWebView(Bitmap bitmap){

        ByteArrayOutputStream byteArrayBitmapStream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 does not change the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayBitmapStream);
        byte[] b = byteArrayBitmapStream.toByteArray();
        String temp = Base64.encodeToString(b, Base64.DEFAULT);

        String raw = "<html>\n"
                + "<body>\n"
                + "<div style=\"position:absolute; height:100%; width:100%;text-align:center;\">"
                + "<span style=\"display:inline-block; height: 100%; vertical-align: middle;\"></span>\n"
                + "<img src='{IMAGE_PLACEHOLDER}'\" "
                + "alt=\"HTML5 Icon\" height=\"99%\" style=\"display:inline-block; vertical-align:middle;\"></div>\n"
                + "</body>\n"
                + "</html>";

        raw = raw.replace("{IMAGE_PLACEHOLDER}", "data:image/png;base64,"+temp);
        // The image travels inside the page as a data URI, so no network request is made for it.
        loadDataWithBaseURL("file:///android_asset/", raw, "text/html", "utf-8", "" );
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Refreshes only when both width and height differ from before, as on the first layout
        // from 0x0; a change in one dimension keeps the current page.
        if(h==oldh || w==oldw)
            return;

        refreshForSize(h,w);
    }
}
