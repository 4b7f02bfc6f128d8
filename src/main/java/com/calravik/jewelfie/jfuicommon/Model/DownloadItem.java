/*
 * Describes one downloadable item taken from a category, catalog or tag model, with a title and
 * flags for whether user and material data are available. The public constructor derives a single
 * id, and equals and hashCode compare only that id. As a result, collections treat items with the
 * same id as one item even when their models or flags differ. Instances can travel through a
 * Parcel, where the Parcel constructor must read fields in the order writeToParcel writes them.
 */
package com.calravik.jewelfie.jfuicommon.Model;

import android.os.Parcel;
import android.os.Parcelable;

import com.calravik.jewelfie.jfnetworklib.model.CatalogModel;
import com.calravik.jewelfie.jfnetworklib.model.CategoryModel;
import com.calravik.jewelfie.jfnetworklib.model.TagModel;

import java.io.Serializable;

public class DownloadItem implements Parcelable, Serializable {
    private CategoryModel categoryModel;
    private CatalogModel catalogModel;
    private TagModel tagModel;
    private String stringTitle;
    private String uniqId;
    /**
     * False by default; it is set through the constructor or setUserAvailable and carried through
     * the Parcel as one byte.
     */
    private boolean isUserAvailable = false;
    /**
     * The public constructor never sets this, so it stays false until setMaterialAvailable is
     * called.
     */
    private boolean isMaterialAvailable = false;
    /**
     * Fields are read in writeToParcel's order: category, catalog, title, user flag, id, tag,
     * material flag.
     */
    protected DownloadItem(Parcel in) {
        categoryModel = in.readParcelable(CategoryModel.class.getClassLoader());
        catalogModel = in.readParcelable(CategoryModel.class.getClassLoader());
        stringTitle = in.readString();
        isUserAvailable = in.readByte() != 0;
        uniqId = in.readString();
        // The tag goes through readValue and writeValue, which also store a type marker, rather
        // than readParcelable as the other two models do.
        tagModel = (TagModel) in.readValue(TagModel.class.getClassLoader());
        isMaterialAvailable = in.readByte() != 0;
    }

    public static final Creator<DownloadItem> CREATOR = new Creator<DownloadItem>() {
        @Override
        public DownloadItem createFromParcel(Parcel in) {
            return new DownloadItem(in);
        }

        @Override
        public DownloadItem[] newArray(int size) {
            return new DownloadItem[size];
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
        dest.writeString(stringTitle);
        // A boolean is written as one byte, 1 for true and 0 for false; on reading, any non-zero
        // byte counts as true.
        dest.writeByte((byte) (isUserAvailable ? 1 : 0));
        dest.writeString(uniqId);
        dest.writeValue(tagModel);
        dest.writeByte((byte) (isMaterialAvailable ? 1 : 0));
    }
    public DownloadItem(CategoryModel categoryModel, CatalogModel catalogModel, TagModel tagModel, String stringTitle,boolean isUserAvailable) {
        this.categoryModel = categoryModel;
        this.catalogModel = catalogModel;
        this.tagModel = tagModel;
        this.stringTitle = stringTitle;
        this.isUserAvailable = isUserAvailable;
        // The id comes from the first non-null model in the order catalog id, tag id, category id;
        // with none of the three models, uniqId stays null until setUniqId is called.
        if (catalogModel != null)
            this.uniqId = catalogModel.getCatalogId();
        else if (tagModel != null)
            this.uniqId = tagModel.getId();
        else if (categoryModel != null) {
            this.uniqId = categoryModel.getCategoryId();
        }
    }

    public CatalogModel getCatalogModel() {
        return catalogModel;
    }

    public void setCatalogModel(CatalogModel catalogModel) {
        this.catalogModel = catalogModel;
    }

    public boolean isUserAvailable() {
        return isUserAvailable;
    }

    public void setUserAvailable(boolean userAvailable) {
        isUserAvailable = userAvailable;
    }

    public String getStringTitle() {
        return stringTitle;
    }

    public void setStringTitle(String stringTitle) {
        this.stringTitle = stringTitle;
    }

    public TagModel getTagModel() {
        return tagModel;
    }

    public void setTagModel(TagModel tagModel) {
        this.tagModel = tagModel;
    }

    public CategoryModel getCategoryModel() {
        return categoryModel;
    }

    public void setCategoryModel(CategoryModel categoryModel) {
        this.categoryModel = categoryModel;
    }

    public String getUniqId() {
        return uniqId;
    }

    /**
     * Changing the id also changes equals and hashCode, so an item already held in a HashSet, or
     * used as a HashMap key, may no longer be found there.
     */
    public void setUniqId(String uniqId) {
        this.uniqId = uniqId;
    }

    public boolean isMaterialAvailable() {
        return isMaterialAvailable;
    }

    public void setMaterialAvailable(boolean materialAvailable) {
        isMaterialAvailable = materialAvailable;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DownloadItem that = (DownloadItem) o;

        return uniqId != null ? uniqId.equals(that.uniqId) : that.uniqId == null;

    }

    @Override
    public int hashCode() {
        return uniqId != null ? uniqId.hashCode() : 0;
    }
}
