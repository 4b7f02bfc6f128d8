/*
 * Mutable holder pairing a CategoryModel with a display title, an icon id and a section flag. The
 * constructor stores all four values as given, with no null or range checks; each getter returns a
 * stored value and each setter replaces it.
 */
package com.calravik.jewelfie.model;

import com.calravik.jewelfie.jfnetworklib.model.CategoryModel;

public class NavigationDrawerItem {
    private CategoryModel mCategoryModel;

    private String title;

    private int iconId;

    /**
     * Changed only through the constructor or setSection; nothing here derives it from the
     * category.
     */
    private boolean isSection;

    public NavigationDrawerItem(CategoryModel catigoryModel, String title, int iconId, boolean isSection) {
        mCategoryModel = catigoryModel;
        this.title = title;
        this.iconId = iconId;
        this.isSection = isSection;
    }

    public CategoryModel getCategoryModel() {
        return mCategoryModel;
    }

    public void setCategoryModel(CategoryModel catigoryModel) {
        mCategoryModel = catigoryModel;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getIconId() {
        return iconId;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }

    public boolean isSection() {
        return isSection;
    }

    public void setSection(boolean isSection) {
        this.isSection = isSection;
    }

}
