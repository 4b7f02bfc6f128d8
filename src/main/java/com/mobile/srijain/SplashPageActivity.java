/*
 * Splash screen that starts a user login as soon as it is created and shows a progress spinner
 * until the login answers. A failed login shows an underlined "try again" text, and tapping it
 * repeats the login. On success, the base class receives the product URL. That URL comes from the
 * launching intent's data, or from an App Links target delivered later through onNewIntent, which
 * also restarts the login. initializeViews hides both the spinner and the retry text, so each
 * caller shows the spinner again after calling it.
 */
package com.mobile.srijain;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import bolts.AppLinks;

import com.calravik.jewelfie.jfnetworklib.apiresponsehandler.IDataResponseListener;
import com.calravik.jewelfie.jfnetworklib.exception.ApiException;
import com.calravik.jewelfie.jfnetworklib.model.LoginAuthenticatedResponse;
import com.calravik.jewelfie.jfuicommon.utils.JewelfieThemeManager;
import com.calravik.jewelfie.ui.activities.AbstractSplashPageActivity;

public class SplashPageActivity extends AbstractSplashPageActivity {
    private ImageView mImageView;
    private TextView mTryAgainTextView;
    private ProgressBar mProgressbar;
    /**
     * URL handed to the base class on a successful login. It is null when the activity was opened
     * without intent data.
     */
    private String mProductUrl = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStatusBarColor exists from API 21. The color only shows when system bar backgrounds
        // are drawn and translucent status is cleared.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(JewelfieThemeManager.getManager().getPrimaryDarkColor());
        }
        setContentView(R.layout.activity_splash_page);
        initializeViews();
        // initializeViews has just hidden the spinner, so it is shown again here before the login
        // starts.
        mProgressbar.setVisibility(View.VISIBLE);
        performUserLogin();
        Uri productUri = getIntent().getData();
        // Intent data, when present, is taken as the product URL. Otherwise the URL stays null.
        if (productUri != null){
            mProductUrl = productUri.toString();
        }else {
            mProductUrl = null;
        }
    }

    @Override
    protected void onSuccessLogin(String userName){
        // The userName argument is dropped. The base class receives mProductUrl, possibly null, in
        // its place.
        super.onSuccessLogin(mProductUrl);
    }
    private void initializeViews() {
        mImageView = (ImageView) findViewById(R.id.splash_page_icon_view);
        mProgressbar = (ProgressBar) findViewById(R.id.loading_view);
        // Tints the indeterminate spinner with the theme's primary dark color, the same color used
        // for the status bar.
        mProgressbar.getIndeterminateDrawable().setColorFilter(JewelfieThemeManager.getManager().getPrimaryDarkColor(), android.graphics.PorterDuff.Mode.SRC_IN);
        mTryAgainTextView = (TextView) findViewById(R.id.splash_try_again);
        // Retry hides the link, shows the spinner and logs in again. Another failure reaches
        // onError, which shows the link again.
        mTryAgainTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mTryAgainTextView.setVisibility(View.GONE);
                mProgressbar.setVisibility(View.VISIBLE);
                performUserLogin();
            }
        });
        // Both views start hidden. Calling this again resets any visible error state.
        mProgressbar.setVisibility(View.INVISIBLE);
        mTryAgainTextView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onSuccess(LoginAuthenticatedResponse loginAuthenticatedResponse, IDataResponseListener.DataResponseMode mode) {
       super.onSuccess(loginAuthenticatedResponse, mode);
       // Hides only the spinner. The retry text keeps its current visibility.
       mProgressbar.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onError(ApiException e) {
        super.onError(e);
        mProgressbar.setVisibility(View.INVISIBLE);
        // OR-ing in the underline flag keeps the existing paint flags. Setting it again on a
        // repeated error changes nothing.
        mTryAgainTextView.setPaintFlags(mTryAgainTextView.getPaintFlags()| Paint.UNDERLINE_TEXT_FLAG);
        mTryAgainTextView.setVisibility(View.VISIBLE);
    }

    /**
     * Slides the icon up, and once the animation ends, shows the spinner and starts the login.
     */
    private void setupSplashPageAnimation() {
        Animation slideUpAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_slide_up);
        mImageView.startAnimation(slideUpAnimation);
        slideUpAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation paramAnimation) {
                mProgressbar.setVisibility(View.VISIBLE);
                performUserLogin();
            }

            @Override
            public void onAnimationRepeat(Animation paramAnimation) {
            }

            @Override
            public void onAnimationStart(Animation paramAnimation) {
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Uri product_url = AppLinks.getTargetUrlFromInboundIntent(this, intent);
        // Only an inbound App Links target URL triggers a view reset and a fresh login, which then
        // opens that URL.
        if ( product_url != null){
            mProductUrl = product_url.toString();
            // Re-fetches the views and hides the spinner and retry text, clearing a shown error
            // before the new login starts.
            initializeViews();
            mProgressbar.setVisibility(View.VISIBLE);
            performUserLogin();
        }
    }
}
