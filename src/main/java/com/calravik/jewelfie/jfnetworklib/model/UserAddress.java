/*
 * Holds one saved address, filled by Gson or through its setters, and it is Serializable so it can
 * be passed whole. Every field except modified has a getter and a setter; modified can only be
 * written.
 */
package com.calravik.jewelfie.jfnetworklib.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A saved delivery address of the user, known by its title. The keys match UserUpdateRequest.
 */
public class UserAddress implements Serializable {

    @SerializedName("AddressTitle")
    private String addressTitle;

    @SerializedName("FirstName")
    private String firstName;

    @SerializedName("LastName")
    private String lastName;

    /**
     * The mobile number, like the postal code, is kept as a string, so leading zeros and
     * formatting characters stay as entered.
     */
    @SerializedName("Mobile")
    private String mobile;

    @SerializedName("Address")
    private String address;

    @SerializedName("Area")
    private String area;

    @SerializedName("PostalCode")
    private String postalCode;

    @SerializedName("City")
    private String city;

    @SerializedName("State")
    private String state;

    @SerializedName("Country")
    private String country;

    /**
     * IsDefaultAddress is read into defaultAddress and exposed through isDefaultAddress; a missing
     * key gives false. Nothing in this class stops several addresses from being marked as the
     * default.
     */
    @SerializedName("IsDefaultAddress")
    private boolean defaultAddress;

    /**
     * With no getter, modified can leave this object only through serialization.
     */
    @SerializedName("Modified")
    private String modified;

    public String getAddressTitle() {
        return addressTitle;
    }

    public void setAddressTitle(String addressTitle) {
        this.addressTitle = addressTitle;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public boolean isDefaultAddress() {
        return defaultAddress;
    }

    public void setDefaultAddress(boolean defaultAddress) {
        this.defaultAddress = defaultAddress;
    }

    /**
     * If modified is left null, Gson with default settings drops the Modified key when it writes
     * this address as JSON.
     */
    public void setModified(String modified) {
        this.modified = modified;
    }
}
