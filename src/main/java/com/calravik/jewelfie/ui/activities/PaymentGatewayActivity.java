/*
 * Runs a payment flow in a WebView, starting at a confirm-password page for the current user's
 * email on the HTTPS base URL. The WebViewClient checks each navigation. A URL ending in
 * "/chromeless" finishes with RESULT_OK, and a URL containing "cancel" finishes with
 * RESULT_CANCELED. Other URLs load normally. Once a finished page's URL contains "newResponse", a
 * flag stays set and back finishes with RESULT_OK instead of stepping through web history.
 */
package com.calravik.jewelfie.ui.activities;

import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;

import com.calravik.jewelfie.R;
import com.calravik.jewelfie.jfnetworklib.model.User;
import com.calravik.jewelfie.jfnetworklib.util.NetworkUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PaymentGatewayActivity extends BaseActivity {

    private WebView mWebView;
    private View mLoadingView;
    /**
     * Sticky: once set by onPageFinished it is never cleared. It decides how back behaves.
     */
    private boolean isShowingTransactionStatusPage = false;
    /**
     * Matched against the lowercased URL. An http(s) URL ending in "/chromeless" or "/chromeless/"
     * matches in any case, but anything after that segment does not match.
     */
    private static final Pattern CONTINUE_SHOPPING_URL_PATTERN = Pattern.compile("(http|https):.*\\/chromeless\\/?$");
    private static final String TRANSACTION_STATUS_PAGE_URL_PATTERN = "newResponse";
    private static final String CANCELLED_TRANSACTION_URL_PATTERN = "cancel";
    /**
     * The %s is replaced by the user's URL-encoded email.
     */
    private static final String PAYMENT_URL = "Chromeless/Account/ConfirmPassword?email=%s";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWebView = findViewById(R.id.paymentgatewayWebView);
        mLoadingView = findViewById(R.id.loading_view);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.loadUrl(getPaymentGatewayUrl());

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean handled = true;

                Matcher continueShoppingUrlMatcher = CONTINUE_SHOPPING_URL_PATTERN.matcher(url.toLowerCase());
                if (continueShoppingUrlMatcher.matches()) {
                    continueShopping();
                } else if (url.contains(CANCELLED_TRANSACTION_URL_PATTERN)) {
                    setResult(RESULT_CANCELED);
                    finish();
                } else {
                    // Returning false lets the WebView load the URL itself.
                    handled = false;
                }

                return handled;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The loading view is hidden after the first page finishes and is not shown again.
                if (mLoadingView.getVisibility() == View.VISIBLE) {
                    mLoadingView.setVisibility(View.GONE);
                }
                if (!isShowingTransactionStatusPage) {
                    // For example, once a page whose URL contains "newResponse" finishes, back no
                    // longer returns to earlier payment pages.
                    isShowingTransactionStatusPage = url.contains(TRANSACTION_STATUS_PAGE_URL_PATTERN);
                }
            }

            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                // Never load a page whose certificate failed validation
                handler.cancel();
            }
        });

    }

    private void continueShopping() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        showToolBarWithTitle(getResources().getString(R.string.payment_title));
    }

    private String getPaymentGatewayUrl() {
        String paymentUrl = String.format(NetworkUtils.getBaseUrl(NetworkUtils.ProtocolType.HTTPS)
                + PAYMENT_URL, Uri.encode(User.getUser().getmUserEmail()));
        return paymentUrl;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_payment_gateway;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // Finishing without calling setResult returns Android's default result,
                // RESULT_CANCELED.
                finish();
                break;
        }
        // Every menu item is reported as handled. Only home has an effect.
        return true;
    }

    @Override
    public void onBackPressed() {
        // Before the status page, back steps through web history and leaves the activity only when
        // there is no earlier page.
        if (!isShowingTransactionStatusPage) {
            if (mWebView.canGoBack()) {
                mWebView.goBack();
            } else {
                super.onBackPressed();
            }
        } else {
            continueShopping();
        }
    }
}
