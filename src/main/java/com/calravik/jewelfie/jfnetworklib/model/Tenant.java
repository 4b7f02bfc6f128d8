/*
 * Holds tenant-level configuration mapped from JSON: branding URLs, feature switches, locale,
 * currency, timezone, stores and customer attribute definitions. Most members just store and
 * return values, but two getters shape their results. getUserAttributeOptions hands out a new
 * filtered list that leaves out picklist-style attributes. getName replaces a missing name with an
 * empty string.
 */
package com.calravik.jewelfie.jfnetworklib.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Tenant {

    private String homePageUrl;
    @SerializedName("LogoUrl")
    private String appLogoSmall;

    private String appLogoMed;
    /**
     * Feature flags are primitives, so a key missing from the JSON leaves the flag false.
     */
    @SerializedName("WishlistEnabled")
    private boolean isWishlistEnabled;
    @SerializedName("FinaliseEnabled")
    private boolean isFinaliseEnabled;
    @SerializedName("EcommerceEnabled")
    private boolean isEcommerceEnabled;

    @SerializedName("TryOnEnabled")
    private boolean isTryOnEnabled;
    @SerializedName("ContactUsUrl")
    private String contactLink;
    @SerializedName("ForgotPasswordUrl")
    private String forgotPasswordUrl;
    @SerializedName("Locale")
    private String locale;
    @SerializedName("Currency")
    private String currency;
    @SerializedName("Timezone")
    private String timezone;
    private ArrayList<StoreModel> stores;

    /**
     * Builds a new list on each call, keeping only options whose type is neither Picklist nor
     * PicklistTable; an option with a null type passes the test and is kept. A null stored list
     * gives an empty list, never null, and a null element throws NullPointerException at getType.
     * For a stored list of one Picklist option and one option of another type, the result holds
     * only the second. Adding to or removing from the result leaves the stored list unchanged.
     */
    public ArrayList<UserAttributeOption> getUserAttributeOptions() {
        ArrayList<UserAttributeOption> userAttributeOptionArrayList = new ArrayList<>();
        if (userAttributeOptions != null) {
            for (UserAttributeOption userAttributeOption : userAttributeOptions) {
                if ((userAttributeOption.getType() != UserAttributeOption.Type.Picklist && userAttributeOption.getType() != UserAttributeOption.Type.PicklistTable))
                    userAttributeOptionArrayList.add(userAttributeOption);
            }
        }
        return userAttributeOptionArrayList;
    }

    /**
     * Stores the list as given, unfiltered; filtering happens on each read.
     */
    public void setUserAttributeOptions(ArrayList<UserAttributeOption> userAttributeOptions) {
        this.userAttributeOptions = userAttributeOptions;
    }

    /**
     * Full attribute list from CustomerAttributes, including the picklist types that
     * getUserAttributeOptions leaves out.
     */
    @SerializedName("CustomerAttributes")
    private ArrayList<UserAttributeOption> userAttributeOptions;

    public ArrayList<StoreModel> getStores() {
        return stores;
    }

    public void setStores(ArrayList<StoreModel> stores) {
        this.stores = stores;
    }

    public boolean isWishlistEnabled() {
        return isWishlistEnabled;
    }

    public void setWishlistEnabled(boolean isWishlistEnabled) {
        this.isWishlistEnabled = isWishlistEnabled;
    }

    public boolean isFinaliseEnabled() {
        return isFinaliseEnabled;
    }

    public void setFinaliseEnabled(boolean isFinaliseEnabled) {
        this.isFinaliseEnabled = isFinaliseEnabled;
    }

    public boolean getEcommerceEnabled() {
        return isEcommerceEnabled;
    }

    public void setEcommerceEnabled(boolean isEcommerceEnabled) {
        this.isEcommerceEnabled = isEcommerceEnabled;
    }

    public boolean getTryOnEnabled() {
        return isTryOnEnabled;
    }

    public void setTryOnEnabled(boolean isTryOnEnabled) {
        this.isTryOnEnabled = isTryOnEnabled;
    }

    private String name;

    /**
     * Never returns null: a missing name reads as an empty string, so callers can put it into text
     * without a null check.
     */
    public String getName() {
        if (name == null)
            return "";
        else
            return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAppLogoSmall() {
        return appLogoSmall;
    }

    public void setAppLogoSmall(String appLogoSmall) {
        this.appLogoSmall = appLogoSmall;
    }

    public String getAppLogoMed() {
        return appLogoMed;
    }

    public void setAppLogoMed(String appLogoMed) {
        this.appLogoMed = appLogoMed;
    }

    public String getHomePageUrl() {
        return homePageUrl;
    }

    public void setHomePageUrl(String homePageUrl) {
        this.homePageUrl = homePageUrl;
    }

    public String getContactLink() {
        return contactLink;
    }

    public void setContactLink(String contactLink) {
        this.contactLink = contactLink;
    }

    public String getForgotPasswordUrl() {
        return forgotPasswordUrl;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }
}
