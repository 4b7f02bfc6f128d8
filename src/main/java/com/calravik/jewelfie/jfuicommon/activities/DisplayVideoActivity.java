/*
 * Shows a web page, taken from the "videoUrl" intent extra, in a WebView. A WebViewClient shows a
 * loading overlay when a page starts and hides it when the page finishes. On a certificate error,
 * it asks the user in a dialog whether to continue or cancel. mailto: links are passed to another
 * app instead of being loaded.
 */
package com.calravik.jewelfie.jfuicommon.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.calravik.jewelfie.jfuicommon.R;

public class DisplayVideoActivity extends AppCompatActivity {

    /**
     * Intent extra key for the URL of the page to load.
     */
    private static final String VIDEO_URL = "videoUrl";

    private ProgressBar pb;
    VideoView productVideoView;
    private WebView mWebView;
    private View mLoadingView;
    private ProgressBar loadingView;
    private String mUrl;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_video);

        mWebView = findViewById(R.id.videoViewWebView);
         // Overlay that is visible while a page loads and gone once it finishes.
         mLoadingView = findViewById(R.id.customloading);
        mWebView.loadUrl(getIntent().getStringExtra(VIDEO_URL));

         mWebView.setWebViewClient(new WebViewClient() {
             @Override
             public void onPageStarted(WebView view, String url, Bitmap favicon) {
                 // The overlay is shown again at every new page start, not only on the first load.
                 mLoadingView.setVisibility(View.VISIBLE);
             }

             @Override
             public void onPageFinished(WebView view, String url) {
                 mLoadingView.setVisibility(View.GONE);
             }

             // The load waits for the user's choice: Continue calls proceed on the handler, and
             // Cancel calls cancel on it.
             @Override
             public void onReceivedSslError(WebView view, final SslErrorHandler handler,
                                            SslError error) {
                 AlertDialog.Builder builder = new AlertDialog.Builder(DisplayVideoActivity.this);
                 // This generic text is kept for any primary error code not matched by the cases
                 // below.
                 String message = "SSL Certificate error.";
                 switch (error.getPrimaryError()) {
                     case SslError.SSL_UNTRUSTED: {
                         message = "The certificate authority is not trusted.";
                         break;
                     }
                     case SslError.SSL_EXPIRED: {
                         message = "The certificate has expired.";
                         break;
                     }
                     case SslError.SSL_IDMISMATCH: {
                         message = "The certificate Hostname mismatch.";
                         break;
                     }
                     case SslError.SSL_NOTYETVALID: {
                         message = "The certificate is not yet valid.";
                         break;
                     }
                 }
                 // Every message ends with the same question; for example, an expired certificate
                 // gives "The certificate has expired. Do you want to continue anyway?".
                 message += " Do you want to continue anyway?";
                 builder.setTitle("SSL Certificate Error");
                 builder.setMessage(message);
                 builder.setPositiveButton("Continue", new DialogInterface.OnClickListener() {

                     @Override
                     public void onClick(DialogInterface dialog, int which) {
                         handler.proceed();
                     }
                 });
                 builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                     @Override
                     public void onClick(DialogInterface dialog, int which) {
                         handler.cancel();
                     }
                 });
                 AlertDialog dialog = builder.create();
                 if (dialog != null) {
                     dialog.show();
                 }
             }

             @Override
             public boolean shouldOverrideUrlLoading(WebView view, String url) {
                 if (url.startsWith("mailto:")) {
                     // mailto: URLs go to whichever app handles ACTION_VIEW for them, instead of
                     // being loaded in the WebView.
                     Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                     startActivity(intent);
                     return true;
                 }
                 return false;
             }
         });
    }

}
