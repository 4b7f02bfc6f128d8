/*
 * Shows a web page inside the fragment after downloading it with Jsoup, tagging its body with a
 * class and removing every element with class "navbar" or "footer", then loading the rewritten
 * HTML against the original url. The url comes from a CategoryModel handed in before the view
 * exists, and onViewCreated configures the WebView and starts the first task. Each finished task
 * installs a WebViewClient that toggles the loading view, reports SSL errors in a dialog, and
 * sends link clicks either to an external app or to a fresh task. The back key goes through a
 * Handler message to step back in WebView history.
 */
package com.calravik.jewelfie.ui.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;

import com.calravik.jewelfie.R;
import com.calravik.jewelfie.jfnetworklib.model.CategoryModel;
import com.calravik.jewelfie.jfuicommon.fragments.BaseFragment;

import java.io.IOException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class SimpleWebViewFragment extends BaseFragment {
    public static final String URL = "url";
    public static final String TITLE = "title";
    /**
     * Filled from mCategoryModel in onViewCreated; if no model was set it keeps its previous
     * value, which is null on a new instance.
     */
    private String mUrl;
    private WebView mWebView;
    private View mLoadingView;
    private CategoryModel mCategoryModel;
    /**
     * Must be called before onViewCreated, the only place the model's url is read.
     */
    public void setCategoryModel(CategoryModel categoryModel) {
        mCategoryModel = categoryModel;
    }
    private String mChromelessUrl;
    private String newChromelessUrl;

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container) {
        // The two-argument inflate attaches the layout to container when container is non-null,
        // and then returns container instead of the inflated root.
        return inflater.inflate(R.layout.fragment_simple_web_view, container);
    }

    @Override
    protected void cancelRunningTasks() {

    }

    @Override
    public String getDrawerTitle() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The retained instance keeps mCategoryModel and mUrl across configuration changes, so the
        // rebuilt view fetches the same url again.
        setRetainInstance(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mWebView = (WebView) view.findViewById(R.id.customWebView);
        mLoadingView = view.findViewById(R.id.customloading);


        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        // This plain client keeps navigation inside the WebView only until the first task finishes
        // and installs its own client.
        mWebView.setWebViewClient(new WebViewClient());


        mWebView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-up of back is consumed, and only while history exists. Returning
                // false in every other case lets the activity handle back, for example leaving the
                // fragment on the first page.
                if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {
                    if (mWebView.canGoBack()) {
                        // Message 1 is the only code the handler acts on; goBack then runs on the
                        // handler's looper after this callback returns.
                        handler.sendEmptyMessage(1);
                        return true;
                    } else return false;
                } else return false;
            }
        });

        // A set model overrides any url already held in mUrl.
        if(mCategoryModel!=null){
            mUrl=mCategoryModel.getUrlString();
        }
        new MyAsynTask(mUrl).execute();
    }

    private void webViewGoBack() {
        mWebView.goBack();
    }
    /**
     * Shared by every task and written on the background thread; onPostExecute works from its
     * parameter, not from this field.
     */
    Document document=null;

    // Fetches the page and strips navigation bar and footer before showing it in the web view
    private class MyAsynTask extends AsyncTask<Void, Void, Document> {
        String url;

        public MyAsynTask(String url) {
            this.url = url;
        }

        /**
         * Runs off the main thread. On IOException, or a url the fetcher can't take (none on a
         * rebuilt instance), it returns null, and onPostExecute then loads the url unchanged.
         */
        @Override
        protected Document doInBackground(Void... params) {
            // Cleared first so a failed fetch returns null instead of a page left by an earlier
            // task.
            document = null;
            try {
                document = Jsoup.connect(url).get();
                if (document != null) {
                    // Jsoup's getElementsByTag also matches the element it is called on, so the
                    // class lands on the body element itself.
                    document.body().getElementsByTag("body").addClass("chromless-body");
                    // Removes matching elements anywhere in the document, together with their
                    // children.
                    document.getElementsByClass("navbar").remove();
                    document.getElementsByClass("footer").remove();
                }
            } catch (IOException | IllegalArgumentException e) {
                e.printStackTrace();
            }
            return document;
        }

        @Override
        protected void onPostExecute(Document document) {
            super.onPostExecute(document);
            if (document != null) {
                // The original url is the base, so relative links and resources resolve as they
                // would on the live page. The cache mode set afterwards affects loads made from
                // here on.
                mWebView.loadDataWithBaseURL(url, document.toString(), "text/html", "utf-8", "");
                mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            } else {
                // The fallback shows the page unmodified, with navbar and footer still present.
                mWebView.loadUrl(url);
            }
            // Each completed task replaces the client. The callbacks use the url passed to them,
            // not the task's url.
            mWebView.setWebViewClient(new WebViewClient() {
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    mLoadingView.setVisibility(View.VISIBLE);
                }

                public void onPageFinished(WebView view, String url) {
                    mLoadingView.setVisibility(View.GONE);
                }

                @Override
                public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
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
                    builder.setTitle("SSL Certificate Error");
                    builder.setMessage(message);
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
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
                    // mailto, tel and other non-web links go to an external app. Every web link is
                    // fetched and stripped again by a new task, and returning true stops the
                    // WebView loading it itself.
                    if (!URLUtil.isNetworkUrl(url)) {
                        Intent mIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(mIntent);
                    } else {
                        new MyAsynTask(url).execute();
                    }
                    return true;
                }
            });
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                webViewGoBack();
            }
        }
    };
}
