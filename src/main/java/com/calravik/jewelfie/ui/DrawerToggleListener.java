/*
 * Moves the image button that opens and closes the drawer on the end side of a DrawerLayout, and
 * swaps its icon. The constructor loads both icons, reads the screen width once and attaches the
 * click handler. The layout's slide, open and close callbacks then move the button left with the
 * drawer and switch its icon. syncState places the button for the drawer's current state.
 */
package com.calravik.jewelfie.ui;

import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

public class DrawerToggleListener implements DrawerLayout.DrawerListener {
    private static final int IMAGE_TOGGLE_BUTTON_WIDTH = 50;
    private float mScreenWidth;
    private DrawerLayout mDrawerLayout;
    private ImageView mDrawerToggleImageView;
    private OnClickListener mDrawerToggleClickListener;
    private int mMaxXTranslate = 0;
    private Drawable mOpenDrawable,mCloseDrawable;

    public DrawerToggleListener(DrawerLayout drawerLayout, ImageView drawerToggle, int maxXTranslate, int resIdOpenDrawable, int resIdCloseDrawable) {
        mDrawerLayout = drawerLayout;
        mDrawerToggleImageView = drawerToggle;
        mMaxXTranslate = maxXTranslate;
        mOpenDrawable = mDrawerLayout.getContext().getResources().getDrawable(resIdOpenDrawable);
        mCloseDrawable = mDrawerLayout.getContext().getResources().getDrawable(resIdCloseDrawable);
        Point size = new Point();
        ((AppCompatActivity)mDrawerLayout.getContext()).getWindowManager().getDefaultDisplay().getSize(size);
        mScreenWidth = size.x;
        init();
    }

    private void init() {
        mDrawerToggleImageView.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (mDrawerLayout.isDrawerOpen(GravityCompat.END)) {
                    mDrawerLayout.closeDrawer(GravityCompat.END);
                } else {
                    mDrawerLayout.openDrawer(GravityCompat.END);
                }

                // The optional extra listener runs after the drawer has been told to open or
                // close.
                if (mDrawerToggleClickListener != null) {
                    mDrawerToggleClickListener.onClick(v);
                }
            }
        });
    }

    public void setOnDrawerToggleClickListener(OnClickListener listener) {
        mDrawerToggleClickListener = listener;
    }

    public void onDrawerSlide(View drawerView, float slideOffset) {
            // x moves linearly from the right edge toward the left: with a 1080 pixel screen,
            // mMaxXTranslate 600, a 50 pixel wide button and offset 0.5, x = 1080 - 300 - 50 =
            // 730.
            mDrawerToggleImageView.setX(mScreenWidth - (slideOffset * (mMaxXTranslate)) - mDrawerToggleImageView.getWidth());
    }

    public void onDrawerOpened(View drawerView) {
        mDrawerToggleImageView.setImageDrawable(mCloseDrawable);
    }

    public void onDrawerClosed(View drawerView) {
        mDrawerToggleImageView.setImageDrawable(mOpenDrawable);
    }

    public void onDrawerStateChanged(int newState) {
    }

    public void syncState() {
        if (mDrawerLayout.isDrawerOpen(GravityCompat.END)) {
            mDrawerToggleImageView.setX(mScreenWidth -(mMaxXTranslate) - IMAGE_TOGGLE_BUTTON_WIDTH);
            mDrawerToggleImageView.setImageDrawable(mCloseDrawable);
        } else {
            mDrawerToggleImageView.setX(mScreenWidth - IMAGE_TOGGLE_BUTTON_WIDTH);
        }
    }
}
