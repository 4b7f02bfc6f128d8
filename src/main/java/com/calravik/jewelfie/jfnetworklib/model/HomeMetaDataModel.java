/*
 * Carries the home-screen content read from JSON: promotional pictures, carousel pictures and item
 * carousels. Each picture list comes in a general and a mobile-app variant. The getters prefer the
 * mobile variant whenever it holds at least one entry and fall back to the general list otherwise.
 */
package com.calravik.jewelfie.jfnetworklib.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class HomeMetaDataModel {

    @SerializedName("MobileAppPromotionalPictures")
    private ArrayList<CarouselPictureModel> mobilePromotionalPictures;

    @SerializedName("PromotionalPictures")
    private ArrayList<CarouselPictureModel> promotionalPictures;

    @SerializedName("ItemCarousels")
    private ArrayList<ItemCarousels> itemCarousels;

    @SerializedName("CarouselPictures")
    private ArrayList<CarouselPictureModel> courselPictures;

    @SerializedName("MobileAppCarouselPictures")
    private ArrayList<CarouselPictureModel> mobileCarouselPictures;

    /**
     * Returns the mobile list if it is non-null and non-empty, else the general list; for example,
     * an empty mobile list and a three-entry general list yield those three entries. The result is
     * null when both lists are absent.
     */
    public ArrayList<CarouselPictureModel> getPromotionalPictures() {
        return mobilePromotionalPictures != null && mobilePromotionalPictures.size() > 0 ? mobilePromotionalPictures : promotionalPictures;
    }

    /**
     * Same fallback as the promotional getter: mobileCarouselPictures is returned only when it is
     * non-null with a size above zero.
     */
    public ArrayList<CarouselPictureModel> getCourselPictures() {
        return mobileCarouselPictures != null && mobileCarouselPictures.size() > 0 ? mobileCarouselPictures : courselPictures;
    }

    public ArrayList<ItemCarousels> getItemCarousels() {
        return itemCarousels;
    }

    public void setCourselPictures(final ArrayList<CarouselPictureModel> courselPictures) {
        this.courselPictures = courselPictures;
    }

    public void setItemCarousels(final ArrayList<ItemCarousels> itemCarousels) {
        this.itemCarousels = itemCarousels;
    }

    public void setMobileCarouselPictures(final ArrayList<CarouselPictureModel> mobileCarouselPictures) {
        this.mobileCarouselPictures = mobileCarouselPictures;
    }

    public void setMobilePromotionalPictures(final ArrayList<CarouselPictureModel> mobilePromotionalPictures) {
        this.mobilePromotionalPictures = mobilePromotionalPictures;
    }
}
