/*
 * Shows a web page whose URL and toolbar title come from the launching Intent's extras. The page
 * is not loaded by the WebView directly: MyAsynTask fetches it with Jsoup on a background thread
 * and removes the elements with the navbar and footer classes. It then hands the result to the
 * WebView as an HTML string, with the original URL as base. Links tapped in the page go through
 * the same fetch-and-strip path, except mailto: and whatsapp: links, which are sent to other apps.
 * The back key walks the WebView's history before it closes the screen.
 */
package com.calravik.jewelfie.ui.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;

import com.calravik.jewelfie.R;

import java.io.IOException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class SimpleWebViewActivity extends BaseActivity {
    private WebView mWebView;
    private String mUrl;
    /**
     * Intent extra keys read in onCreate: URL is the page to fetch and TITLE is the toolbar text.
     */
    public final static String URL = "url";
    public final static String TITLE = "title";
    private View mLoadingView;
    /**
     * Written by whichever MyAsynTask runs doInBackground, but onPostExecute reads its own
     * parameter, not this field.
     */
    Document document = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These lookups need a content view holding both ids to be in place by the time
        // super.onCreate returns.
        mWebView = (WebView) findViewById(R.id.contactUsWebView);
        mLoadingView = findViewById(R.id.loading_view);
        mWebView.getSettings().setJavaScriptEnabled(true);
        Intent intent = getIntent();
        mUrl = intent.getStringExtra(URL);
        String title = intent.getStringExtra(TITLE);
        showToolBarWithTitle(title);
        // The WebViewClient that handles link taps and the loading view is attached only after
        // this first fetch succeeds.
        new MyAsynTask(mUrl).execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    /**
     * Fetches one URL, strips it, and on success loads it into the WebView. A new instance is made
     * for every page because an AsyncTask can be executed only once.
     */
    private class MyAsynTask extends AsyncTask<Void,Void,Document> {

        String url;

        public MyAsynTask(String url){
            this.url = url;
        }

        @Override
        protected Document doInBackground(Void... voids) {

            try {
                // This is a blocking network call. An IOException here, including Jsoup's
                // exception for an HTTP error status, turns into a null result.
                document = Jsoup.connect(url).get();
                document.body().getElementsByTag("body").addClass("chromless-body");
                document.getElementsByClass("navbar").remove();
                document.getElementsByClass("footer").remove();

            } catch (IOException e) {
                e.printStackTrace();
                document = null;
            }
            return document;
        }

        @Override
        protected void onPostExecute(Document document) {
            super.onPostExecute(document);
            // When the fetch fails, the loading view is hidden and the WebView keeps whatever it
            // was showing before.
            if(document == null){
                mLoadingView.setVisibility(View.GONE);
            }else {
                // Passing the fetched URL as the base lets relative links, images and scripts in
                // the string resolve against the original site.
                mWebView.loadDataWithBaseURL(url, document.toString(), "text/html", "utf-8", "");
                mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                mWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        mLoadingView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        mLoadingView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {

                        AlertDialog.Builder builder = new AlertDialog.Builder(SimpleWebViewActivity.this);
                        String message = "SSL Certificate error.";
                        switch (error.getPrimaryError()) {
                            case SslError.SSL_UNTRUSTED:
                                message = "The certificate authority is not trusted.";
                                break;
                            case SslError.SSL_EXPIRED:
                                message = "The certificate has expired.";
                                break;
                            case SslError.SSL_IDMISMATCH:
                                message = "The certificate Hostname mismatch.";
                                break;
                            case SslError.SSL_NOTYETVALID:
                                message = "The certificate is not yet valid.";
                                break;
                        }
                        message += " Do you want to continue anyway?";

                        builder.setTitle("SSL Certificate Error");
                        builder.setMessage(message);
                        builder.setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                handler.proceed();
                            }
                        });
                        builder.setNegativeButton("Cancel",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        handler.cancel();
                                    }
                                });
                        final AlertDialog dialog = builder.create();
                        if (dialog != null) {
                            dialog.show();
                        }
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        if(url.startsWith("mailto:")){
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(intent);
                            return true;
                        }else if(url.startsWith("whatsapp:")){
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(intent);
                            return true;
                        }
                        MyAsynTask task = new MyAsynTask(url);
                        task.execute();
                        return true;
                    }
                });
            }
        }
    }



    @Override
    protected int getLayoutResource() {
        return R.layout.activity_contact_us;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the toolbar's home button does anything, closing the screen, yet every item is
        // reported as handled.
        switch (item.getItemId()){
            case android.R.id.home:{
                finish();
            }
        }
        return  true;
    }

    @Override
    public void onBackPressed() {
        if(mWebView.canGoBack()){
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
