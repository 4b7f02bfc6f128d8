package com.calravik.jewelfie.jfuicommon.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Full-screen zoomable image of one picture URL, the page view of the image carousels. The
 * zooming web view does the work.
 */
public class FullScreenImageView extends ImageFullScreenWebView {

    public FullScreenImageView(Context context) {
        super(context);
    }

    public FullScreenImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
