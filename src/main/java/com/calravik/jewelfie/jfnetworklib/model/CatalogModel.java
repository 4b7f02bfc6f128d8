/*
 * Holds one catalog node that Gson fills from JSON keys such as Id, Name, ParentCatalogId and
 * ChildCatalogs. The node can also be passed between Android components as a Parcelable. Child
 * catalogs nest as a list of the same type, so a whole tree is parcelled and rebuilt recursively,
 * and writeToParcel and CREATOR must keep one field order for that to work. Through
 * SuperCatalogItem it exposes its id, its display name, no thumbnail and the Catalog type, which
 * is the same shape DiscountModel gives with the Discount type.
 */
package com.calravik.jewelfie.jfnetworklib.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The CatalogModel class persists catalog details.
 */
public class CatalogModel implements Parcelable, Serializable, SuperCatalogItem {
    @SerializedName("Id")
    private String catalogId;
    @SerializedName("Name")
    private String catalogName;
    @SerializedName("ParentCatalogId")
    private String catalogParentId;
    @SerializedName("PublishedItemsCount")
    private int publishedItemsCount;
    /**
     * Children of this catalog; each child is itself a CatalogModel and may hold its own children.
     */
    @SerializedName("ChildCatalogs")
    private ArrayList<CatalogModel> catalogModels;
    @SerializedName("DisplayName")
    private String mDisplayName;
    @SerializedName("Thumbnail")
    private Thumbnail thumbnail;

    /**
     * Creator used to rebuild the model from a Parcel
     */
    public static Parcelable.Creator<CatalogModel> CREATOR = new Parcelable.Creator<CatalogModel>() {
        @Override
        public CatalogModel createFromParcel(Parcel source) {
            CatalogModel catalogModel = new CatalogModel();
            catalogModel.setCatalogId(source.readString());
            catalogModel.setCatalogName(source.readString());
            catalogModel.setCatalogParentId(source.readString());
            catalogModel.setPublishedItemsCount(source.readInt());
            // Reading with CatalogModel's class loader lets each nested child be rebuilt through
            // this same CREATOR, matching writeList in writeToParcel.
            catalogModel.setCatalogModels(source.readArrayList(CatalogModel.class.getClassLoader()));
            // The thumbnail is read as a Parcelable; a null thumbnail written by writeParcelable
            // comes back as null.
            catalogModel.setThumbnail(source.<Thumbnail>readParcelable(Thumbnail.class.getClassLoader()));
            catalogModel.setmDisplayName(source.readString());
            return catalogModel;
        }

        @Override
        public CatalogModel[] newArray(int size) {
            return new CatalogModel[size];
        }
    };

    public CatalogModel() {
    }

    public String getCatalogId() {
        return catalogId;
    }

    public void setCatalogId(String catalogId) {
        this.catalogId = catalogId;
    }

    public String getCatalogName() {
        return catalogName;
    }

    public void setCatalogName(String catalogName) {
        this.catalogName = catalogName;
    }

    public String getCatalogParentId() {
        return catalogParentId;
    }

    public void setCatalogParentId(String catalogParentId) {
        this.catalogParentId = catalogParentId;
    }

    public int getPublishedItemsCount() {
        return publishedItemsCount;
    }

    public void setPublishedItemsCount(int publishedItemsCount) {
        this.publishedItemsCount = publishedItemsCount;
    }

    public ArrayList<CatalogModel> getCatalogModels() {
        return catalogModels;
    }

    public void setCatalogModels(ArrayList<CatalogModel> catalogModels) {
        this.catalogModels = catalogModels;
    }

    /**
     * Returns the same field as getmDisplayName, and getTitle also goes through this getter.
     */
    public String getDisplayName() {
        return mDisplayName;
    }

    public Thumbnail getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(Thumbnail thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getmDisplayName() {
        return mDisplayName;
    }

    public void setmDisplayName(String mDisplayName) {
        this.mDisplayName = mDisplayName;
    }

    /**
     * Equality uses only the id, name and parent id, so the count, children, thumbnail and display
     * name are ignored; the instanceof check lets subclass instances compare equal too.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CatalogModel)) return false;

        CatalogModel that = (CatalogModel) o;

        if (!catalogId.equals(that.catalogId)) return false;
        if (!getCatalogName().equals(that.getCatalogName())) return false;
        return getCatalogParentId().equals(that.getCatalogParentId());

    }

    /**
     * Combines the same three fields as equals with the multiplier 31, so equal models hash alike;
     * for field hashes a, b and c the result is (a*31 + b)*31 + c.
     */
    @Override
    public int hashCode() {
        int result = catalogId.hashCode();
        result = 31 * result + getCatalogName().hashCode();
        result = 31 * result + getCatalogParentId().hashCode();
        return result;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written in this order: id, name, parent id, count, children, thumbnail, display name; createFromParcel
        // reads them back in this order.
        dest.writeString(this.catalogId);
        dest.writeString(this.catalogName);
        dest.writeString(this.catalogParentId);
        dest.writeInt(this.publishedItemsCount);
        dest.writeList(this.catalogModels);
        dest.writeParcelable(thumbnail, 0);
        dest.writeString(this.mDisplayName);
    }

    @Override
    public int describeContents() {
        // Zero declares that the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public String getId() {
        return this.catalogId;
    }

    /**
     * The title is the display name from the DisplayName key, not the catalog name from the Name
     * key.
     */
    @Override
    public String getTitle() {
        return this.getDisplayName();
    }

    /**
     * Always returns null; the parsed thumbnail can only be reached through getThumbnail.
     */
    @Override
    public Thumbnail getThumNailUrl() {
        return null;
    }

    /**
     * Fixed to Catalog so that code holding a SuperCatalogItem can tell catalogs apart from
     * discounts.
     */
    @Override
    public CategoryModel.CategoryType getType() {
        return CategoryModel.CategoryType.Catalog;
    }
}
