/*
 * Shows a notification's content in a WebView, taken from intent extras. A non-empty "url" is
 * loaded, with a loading view shown while each page loads. Otherwise "htmlMessage" is rendered as
 * is, or "message" is converted to HTML first. If none is present the WebView stays empty. Back
 * always leads to MainActivityNew.
 */
package com.calravik.jewelfie.ui.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calravik.jewelfie.R;
import com.calravik.jewelfie.jfuicommon.utils.UIUtils;
import com.calravik.jewelfie.util.BrandingImageManager;

import java.lang.ref.WeakReference;

public class NotificationActivity extends BaseActivity {
    private View loadingView;
    private final String HTML_MIME_TYPE = "text/html";
    private final String UTF_ENCODING = "UTF-8";
    private BrandingImageManager mBrandingManger;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_notification;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String message = getIntent().getStringExtra("message");
        String url = getIntent().getStringExtra("url");
        String html = getIntent().getStringExtra("htmlMessage");
        loadingView = findViewById(R.id.loading_view);
        // Starts hidden. Only the URL path below shows it, through the page-start and page-finish
        // callbacks.
        loadingView.setVisibility(View.GONE);
        WebView webView = findViewById(R.id.activity_notification_webview);
        // url wins over htmlMessage, and htmlMessage wins over message, when more than one extra
        // is set.
        if (!TextUtils.isEmpty(url)) {
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    loadingView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    loadingView.setVisibility(View.GONE);
                }
            });
            webView.loadUrl(url);
        } else if (!TextUtils.isEmpty(html)) {
            // With a null base URL the HTML is rendered without a page address, as UTF-8
            // text/html.
            webView.loadDataWithBaseURL(null, html, HTML_MIME_TYPE, UTF_ENCODING, null);
        } else if (!TextUtils.isEmpty(message)) {
            webView.loadDataWithBaseURL(null, UIUtils.textToHtmlText(message), HTML_MIME_TYPE, UTF_ENCODING, null);
        }
    }

    @Override
    public void setUpToolbar() {
        super.setUpToolbar();
        // The branding manager is created once, holding the toolbar weakly, and reused on later
        // toolbar setups.
        if(mBrandingManger==null) {
            mBrandingManger = new BrandingImageManager(new WeakReference<>(mToolbar));
            mBrandingManger.setBrandingImage();
        }else
        {
            mBrandingManger.setBrandingImage();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, MainActivityNew is opened and this activity finishes.
        super.onBackPressed();
        Intent intent = new Intent(this, MainActivityNew.class);
        startActivity(intent);
        finish();
    }
}
