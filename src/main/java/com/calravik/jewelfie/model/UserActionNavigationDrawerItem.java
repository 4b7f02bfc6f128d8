package com.calravik.jewelfie.model;

import androidx.annotation.DrawableRes;

/**
 * One entry of the user space menu (profile, orders, wish list, logout...): its title and icon.
 */
public class UserActionNavigationDrawerItem {

    private String mName;
    private int mDrawableId;

    public UserActionNavigationDrawerItem(String name, @DrawableRes int drawableId) {
        this.mName = name;
        this.mDrawableId = drawableId;
    }

    public String getName() {
        return mName;
    }

    public int getDrawableId() {
        return mDrawableId;
    }
}
