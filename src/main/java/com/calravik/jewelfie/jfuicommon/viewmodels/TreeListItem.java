/*
 * Holds one node of a category tree: its title, image and custom URLs, category type, depth level,
 * parent ids, publish count and child nodes. Children are TreeListItem objects, so the tree is
 * built by nesting lists. The expanded flag starts false and is changed only through setIsExpanded
 * by whoever shows the tree.
 */
package com.calravik.jewelfie.jfuicommon.viewmodels;

import com.calravik.jewelfie.jfnetworklib.model.CategoryModel;

import java.util.ArrayList;

/**
 * Model class to represent each item in
 * the tree hierarchy
 */
public class TreeListItem {

    private String mTitle;
    private String mImageUrl;
    private int mCurrentLevel;
    private String mCustomUrl;
    private CategoryModel.CategoryType mType;
    /**
     * The parent id array is stored as given, so later changes to its elements by the caller are
     * visible here.
     */
    private final String[] mParentIdArray;
    private String mItemId;
    private int mPublishCount;
    /**
     * Whether the current node is expanded or not
     */
    private boolean mIsExpanded = false;

    /**
     * The caller's child list itself is kept, so nodes added to or removed from it later show up
     * through getItemArrayList.
     */
    private ArrayList<TreeListItem> mTreeListItemArrayList;

    public TreeListItem(String itemId, CategoryModel.CategoryType type,
                        String title,
                        String imageUrl, String customUrl,
                        ArrayList<TreeListItem> treeListItemArrayList,
                        int currentLevel,
                        String[] parentIdArray,
                        int publishedCount
    ) {
        mTitle = title;
        mImageUrl = imageUrl;
        mCustomUrl = customUrl;
        mType = type;
        mTreeListItemArrayList = treeListItemArrayList;
        // Every node starts collapsed, whatever state its children are in.
        mIsExpanded = false; /* setting default to false */
        // The level is whatever the caller passes, and setCurrentLevel can change it later without
        // touching the child levels.
        mCurrentLevel = currentLevel;
        mParentIdArray = parentIdArray;
        mItemId = itemId;
        mPublishCount = publishedCount;
    }

    public String getTitle() {
        return mTitle;
    }


    public String getItemImageUrl() {
        return mImageUrl;
    }

    public ArrayList<TreeListItem> getItemArrayList() {
        return mTreeListItemArrayList;
    }

    public boolean isExpanded() {
        return mIsExpanded;
    }

    public void setIsExpanded(boolean isExpanded) {
        this.mIsExpanded = isExpanded;
    }

    public int getCurrentLevel() {
        return mCurrentLevel;
    }

    public void setCurrentLevel(int currentLevel) {
        this.mCurrentLevel = currentLevel;
    }

    public String getitemId() {
        return mItemId;
    }

    public int getmPublishCount() {
        return mPublishCount;
    }

    /**
     * The publish count can be replaced after construction without any check on its value.
     */
    public void setmPublishCount(int mPublishCount) {
        this.mPublishCount = mPublishCount;
    }

    public String getCustomUrl() {
        return mCustomUrl;
    }

    public void setCustomUrl(String mCustomUrl) {
        this.mCustomUrl = mCustomUrl;
    }

    public CategoryModel.CategoryType getType() {
        return mType;
    }

    public void setType(CategoryModel.CategoryType type) {
        this.mType = type;
    }
}
