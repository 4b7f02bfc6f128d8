package com.calravik.jewelfie.ui.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.calravik.jewelfie.R;
import com.calravik.jewelfie.jfuicommon.utils.JewelfieThemeManager;

/**
 * Common shell of the app's screens: sets the layout given by getLayoutResource, the toolbar
 * (R.id.toolBar, when the layout has one) and the fragment container R.id.container, and offers
 * the progress dialog and soft keyboard helpers.
 */
public abstract class BaseActivity extends com.calravik.jewelfie.jfuicommon.activities.BaseActivity {

    protected Toolbar mToolbar;
    /**
     * True between onResume and onPause. Fragment transactions are only committed while resumed.
     */
    protected boolean mIsResumed;
    private ProgressDialog mProgressDialog;

    protected abstract int getLayoutResource();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResource());
        setUpToolbar();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mIsResumed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        mIsResumed = false;
    }

    @Override
    protected void onDestroy() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Makes the layout's toolbar the action bar, in the theme's primary colour, with the up arrow.
     * Subclasses add their branding on top of it.
     */
    public void setUpToolbar() {
        mToolbar = findViewById(R.id.toolBar);
        if (mToolbar != null) {
            mToolbar.setBackgroundColor(JewelfieThemeManager.getManager().getPrimaryColor());
            if (getSupportActionBar() == null) {
                setSupportActionBar(mToolbar);
            }
            // the screens take the up arrow as android.R.id.home
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    public Toolbar getToolbar() {
        return mToolbar;
    }

    @Override
    public void showToolBarWithTitle(String title) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setTitle(title);
        }
    }

    /**
     * Pops every entry of the back stack, leaving the root fragment of R.id.container.
     */
    @Override
    public boolean flushBackStackCompletely() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            return true;
        }
        return false;
    }

    /**
     * Replaces the content of R.id.container with the fragment.
     */
    public void replaceFragment(Fragment fragment, boolean addToBackStack, String backStackName, String tag) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container, fragment, tag);
        if (addToBackStack) {
            transaction.addToBackStack(backStackName);
        }
        transaction.commit();
    }

    public Fragment findFragmentByTag(String tag) {
        return getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Shows a non cancellable progress dialog with the message; one dialog is kept per screen.
     */
    public ProgressDialog showProgressDialog(String message) {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setCancelable(false);
        }
        mProgressDialog.setMessage(message);
        mProgressDialog.show();
        return mProgressDialog;
    }

    public void showSoftKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        view.requestFocus();
        inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public void hideSoftKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
