/*
 * Pairs a user tag with a selected flag that callers toggle through setSelected. The flag starts
 * as false and the tag starts as null until they are set.
 */
package com.calravik.jewelfie.jfnetworklib.model;

public class MyJewelfieModel {

    private UserTagModel userTagModel;
    private boolean isSelected;

    public UserTagModel getUserTagModel() {
        return userTagModel;
    }

    public void setUserTagModel(final UserTagModel userTagModel) {
        this.userTagModel = userTagModel;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(final boolean selected) {
        isSelected = selected;
    }
}
