/*
 * Describes one downloadable item built from up to three CategoryModel values (category, catalog
 * and tag) plus a display title. The item is identified by a single id that the public constructor
 * picks, and equals and hashCode compare only that id. The Parcel constructor and writeToParcel
 * move the same five fields in the same order, so the item can be passed between Android
 * components.
 */
package com.calravik.jewelfie.jfuicommon.Model;

import android.os.Parcel;
import android.os.Parcelable;

import com.calravik.jewelfie.jfnetworklib.model.CategoryModel;

import java.io.Serializable;

public class CategoryDownloadItem implements Serializable,Parcelable {
    private CategoryModel categoryModel;
    private CategoryModel catalogModel;
    private CategoryModel tagModel;
    private String stringTitle;
    private String uniqId;
    /**
     * Fields must be read in exactly the order writeToParcel writes them; changing one side
     * without the other mixes the fields up.
     */
    protected CategoryDownloadItem(Parcel in) {
        categoryModel = in.readParcelable(CategoryModel.class.getClassLoader());
        catalogModel = in.readParcelable(CategoryModel.class.getClassLoader());
        tagModel = in.readParcelable(CategoryModel.class.getClassLoader());
        stringTitle = in.readString();
        uniqId = in.readString();
    }

    public static final Creator<CategoryDownloadItem> CREATOR = new Creator<CategoryDownloadItem>() {
        @Override
        public CategoryDownloadItem createFromParcel(Parcel in) {
            return new CategoryDownloadItem(in);
        }

        @Override
        public CategoryDownloadItem[] newArray(int size) {
            return new CategoryDownloadItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(categoryModel, flags);
        dest.writeParcelable(catalogModel, flags);
        dest.writeParcelable(tagModel, flags);
        dest.writeString(stringTitle);
        dest.writeString(uniqId);
    }
    public CategoryDownloadItem(CategoryModel categoryModel, CategoryModel catalogModel, CategoryModel tagModel, String stringTitle) {
        this.categoryModel = categoryModel;
        this.catalogModel = catalogModel;
        this.tagModel = tagModel;
        this.stringTitle = stringTitle;
        // The id comes from the first non-null model in the order catalog, tag, category; if both
        // a catalog and a tag are set, the catalog's id wins. For a category whose id is null, the
        // category's title is used, and if all three models are null, uniqId stays null.
        if (catalogModel != null)
            this.uniqId = catalogModel.getCategoryId();
        else if (tagModel != null)
            this.uniqId = tagModel.getCategoryId();
        else if (categoryModel != null) {
            if (categoryModel.getCategoryId()!= null)
                this.uniqId = categoryModel.getCategoryId();
            else
                this.uniqId = categoryModel.getTitle();
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CategoryDownloadItem that = (CategoryDownloadItem) o;

        // Two items are equal when their ids match, whatever their titles or models; two items
        // whose ids are both null are also equal.
        return uniqId != null ? uniqId.equals(that.uniqId) : that.uniqId == null;

    }

    @Override
    public int hashCode() {
        return uniqId != null ? uniqId.hashCode() : 0;
    }

    public String getUniqId() {
        return uniqId;
    }

    public CategoryModel getTagModel() {
        return tagModel;
    }

    public CategoryModel getCatalogModel() {
        return catalogModel;
    }

    public CategoryModel getCategoryModel() {
        return categoryModel;
    }

    public String getStringTitle() {
        return stringTitle;
    }
}
