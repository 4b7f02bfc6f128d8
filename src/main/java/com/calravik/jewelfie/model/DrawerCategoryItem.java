/*
 * Drawer section entry built from a CategoryModel: it uses the category's title, the tag icon,
 * enabled state and CATEGORY type, and keeps the model for retrieval.
 */
package com.calravik.jewelfie.model;

import com.calravik.jewelfie.R;
import com.calravik.jewelfie.jfnetworklib.model.CategoryModel;

public class DrawerCategoryItem extends NavigationDrawerSectionItem {
    private CategoryModel categoryModel;

    public DrawerCategoryItem(CategoryModel categoryModel) {
        // categoryModel must be non-null, because its title is read first.
        super(categoryModel.getTitle(), R.drawable.tag_icon, true, Item_Type.CATEGORY);
        this.categoryModel = categoryModel;
    }

    /**
     * Like the other overrides here, this only delegates to the base class.
     */
    @Override
    public String getTitle() {
        return super.getTitle();
    }

    @Override
    public int getIcon() {
        return super.getIcon();
    }

    @Override
    public Item_Type getType() {
        return super.getType();
    }

    public CategoryModel getCategoryModel() {
        return categoryModel;
    }
}
