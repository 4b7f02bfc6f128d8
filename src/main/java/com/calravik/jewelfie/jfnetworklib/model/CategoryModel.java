/*
 * Holds one category that Gson fills, including nested subcategories, a thumbnail, brand page
 * banners and carousels, and a CategoryType enum. It can cross Android component boundaries as a
 * Parcelable. writeToParcel and CREATOR form one pair that must write and read the same thirteen
 * values in the same order, and child categories go through the same pair recursively.
 * CategoryType parcels itself by ordinal, while equality and hashing depend only on the title and
 * the category id.
 */
package com.calravik.jewelfie.jfnetworklib.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The CategoryModel class persists category details.
 */
public class CategoryModel implements Parcelable {
    /**
     * Filled from the JSON Name key; categoryName is a separate value taken from the CategoryName
     * key.
     */
    @SerializedName("Name")
    private String title;
    @SerializedName("CategoryId")
    private String categoryId;
    @SerializedName("CategoryName")
    private String categoryName;
    /**
     * Gson maps this by enum constant name, so "Tag" becomes CategoryType.Tag.
     */
    @SerializedName("CategoryType")
    private CategoryType categoryType;
    @SerializedName("Categories")
    private ArrayList<CategoryModel> categories;
    @SerializedName("Thumbnail")
    private Thumbnail thumbnail;
    @SerializedName("BrandPageBanners")
    private ArrayList<PromotionalPictureModel> brandPageBanners;
    @SerializedName("BrandPageCarousels")
    private ArrayList<LandingPageCarouselModel> brandPageCarousels;
    @SerializedName("CategoryDescription")
    private String categoryDescription;
    @SerializedName("PublishedItemsCount")
    private int publishedItemsCount;
    @SerializedName("ModifiedDate")
    private String modifiedDate;
    @SerializedName("UrlString")
    private String urlString;
    @SerializedName("IsCollectionHomePage")
    private boolean isCollectionHomePage;

    /**
     * Parcelled as its ordinal, so the constants must keep their order: inserting a new constant
     * before Group, for example, shifts what each stored number means.
     */
    public enum CategoryType implements Parcelable {
        Catalog,
        Tag,
        Discount,
        Custom,
        Group;

        public static Creator<CategoryType> CREATOR = new Creator<CategoryType>() {

            @Override
            public CategoryType createFromParcel(Parcel source) {
                // Maps the stored ordinal back by index, so 1 gives values()[1], which is Tag; an
                // index outside 0 to 4 throws ArrayIndexOutOfBoundsException.
                return values()[source.readInt()];
            }

            @Override
            public CategoryType[] newArray(int size) {
                return new CategoryType[size];
            }
        };

        /**
         * Returns the constant name, such as "Discount", because toString is not overridden.
         */
        public String getCategoryTypeString() {
            return this.toString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.ordinal());
        }
    }

    public ArrayList<PromotionalPictureModel> getBrandPageBanners() {
        return brandPageBanners;
    }

    public void setBrandPageBanners(ArrayList<PromotionalPictureModel> brandPageBanners) {
        this.brandPageBanners = brandPageBanners;
    }

    public ArrayList<LandingPageCarouselModel> getBrandPageCarousels() {
        return brandPageCarousels;
    }

    public void setBrandPageCarousels(ArrayList<LandingPageCarouselModel> brandPageCarousels) {
        this.brandPageCarousels = brandPageCarousels;
    }

    public Thumbnail getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(Thumbnail thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public CategoryType getCategoryType() {
        return categoryType;
    }

    public void setCategoryType(CategoryType categoryType) {
        this.categoryType = categoryType;
    }

    /**
     * Requires categoryType to be set, since the call goes straight through to the enum.
     */
    public String getCategoryTypeString() {
        return categoryType.getCategoryTypeString();
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public ArrayList<CategoryModel> getCategories() {
        return categories;
    }

    public void setCategories(ArrayList<CategoryModel> categories) {
        this.categories = categories;
    }

    public static Parcelable.Creator<CategoryModel> getCREATOR() {
        return CREATOR;
    }

    /**
     * The Android framework looks up this static field when unparcelling, so replacing it changes
     * how every later CategoryModel is rebuilt.
     */
    public static void setCREATOR(Parcelable.Creator<CategoryModel> CREATOR) {
        CategoryModel.CREATOR = CREATOR;
    }

    public int getPublishedItemsCount() {
        return publishedItemsCount;
    }

    public void setPublishedItemsCount(int publishedItemsCount) {
        this.publishedItemsCount = publishedItemsCount;
    }

    public String getModifiedDate() {
        return modifiedDate;
    }

    public void setModifiedDate(String modifiedDate) {
        this.modifiedDate = modifiedDate;
    }

    public String getUrlString() {
        return urlString;
    }

    public void setUrlString(String urlString) {
        this.urlString = urlString;
    }

    public boolean isCollectionHomePage() {
        return isCollectionHomePage;
    }

    public void setCollectionHomePage(boolean isCollectionHomePage) {
        this.isCollectionHomePage = isCollectionHomePage;
    }

    public String getcategoryDescription() {
        return categoryDescription;
    }

    public void setcategoryDescription(String categoryDescription) {
        this.categoryDescription = categoryDescription;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes title, type, id, children, count, date and then the brand page fields in this
        // order; createFromParcel must read them in the same order.
        dest.writeString(this.title);
        // writeParcelable records the enum's class and then its ordinal through
        // CategoryType.writeToParcel; a null type is written as a null marker and read back as
        // null.
        dest.writeParcelable(this.categoryType, 0);
        dest.writeString(this.categoryId);
        // writeList tags each child, and because each child is a CategoryModel, this class's
        // CREATOR rebuilds it when readArrayList runs.
        dest.writeList(this.categories);
        dest.writeInt(this.publishedItemsCount);
        dest.writeString(this.modifiedDate);
        // The category name and thumbnail sit between the modified date and the brand page lists.
        dest.writeString(this.categoryName);
        dest.writeParcelable(this.thumbnail, flags);
        // The banners are written without per-item type tags, so createTypedArrayList must be
        // given PromotionalPictureModel.CREATOR to read them back.
        dest.writeTypedList(this.brandPageBanners);
        // The carousels go through Java serialization, so the list and every
        // LandingPageCarouselModel in it must be Serializable.
        dest.writeSerializable(this.brandPageCarousels);
        dest.writeString(this.categoryDescription);
        dest.writeString(this.urlString);
        // The flag travels as byte 1 or 0, and the reader treats any non-zero byte as true.
        dest.writeByte((byte) (this.isCollectionHomePage ? 1 : 0));
    }

    public static Creator<CategoryModel> CREATOR = new Creator<CategoryModel>() {
        @Override
        public CategoryModel createFromParcel(Parcel source) {
            CategoryModel categoryModel = new CategoryModel();
            categoryModel.setTitle(source.readString());
            categoryModel.setCategoryType(source.<CategoryType>readParcelable(CategoryType.class.getClassLoader()));
            categoryModel.setCategoryId(source.readString());
            categoryModel.setCategories(source.readArrayList(CategoryModel.class.getClassLoader()));
            categoryModel.setPublishedItemsCount(source.readInt());
            categoryModel.setModifiedDate(source.readString());
            categoryModel.setCategoryName(source.readString());
            categoryModel.setThumbnail(source.<Thumbnail>readParcelable(Thumbnail.class.getClassLoader()));
            categoryModel.setBrandPageBanners(source.createTypedArrayList(PromotionalPictureModel.CREATOR));
            // This is an unchecked cast of the deserialized object; a null list written by
            // writeSerializable comes back as null.
            categoryModel.setBrandPageCarousels((ArrayList<LandingPageCarouselModel>) source.readSerializable());
            categoryModel.setcategoryDescription(source.readString());
            categoryModel.setUrlString(source.readString());
            categoryModel.setCollectionHomePage(source.readByte() != 0);
            return categoryModel;
        }

        @Override
        public CategoryModel[] newArray(int size) {
            return new CategoryModel[size];
        }
    };

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        // Comparing with getClass means a subclass instance never equals a CategoryModel.
        if (obj == null || getClass() != obj.getClass()) return false;

        CategoryModel that = (CategoryModel) obj;

        // The comparison is null-safe: two models with null titles and the id "7" are equal,
        // whatever their other fields hold.
        boolean titleEqual = title != null ? title.equals(that.title) : that.title == null;
        boolean categoryIdEqual = categoryId != null ? categoryId.equals(that.categoryId) : that.categoryId == null;
        return titleEqual && categoryIdEqual;
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields as equals, treating null as 0, so a model with both fields
        // null hashes to 0.
        int result = title != null ? title.hashCode() : 0;
        result = 31 * result + (categoryId != null ? categoryId.hashCode() : 0);
        return result;
    }
}
