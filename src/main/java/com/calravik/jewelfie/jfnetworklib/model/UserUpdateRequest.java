/*
 * Gathers user profile values into one object. These are name, contact details, a postal address
 * with its title and default flag, birth and anniversary dates, gender and custom attribute
 * options. Fields carry capitalized names and, unlike the other models in this package, no
 * serialization annotations. Each is exposed through a plain getter and setter, except Type, which
 * is read-only.
 */
package com.calravik.jewelfie.jfnetworklib.model;

import java.util.ArrayList;

public class UserUpdateRequest {


    /**
     * Initialized to Consumer and given no setter, so every instance reports this value through
     * getType.
     */
    private String Type = "Consumer";


    /**
     * Kept as a raw string; no format is parsed or checked here, the same as for the birth and
     * anniversary dates.
     */
    private String Modified;

    private String FirstName;
    private String LastName;

    private String Address;

    private String PostalCode;

    private String AlternateEmail;
    private String BirthDate;
    private String AnniversaryDate;

    private String Area;
    private String City;
    private String State;
    private String Country;

    private String AddressTitle;
    /**
     * Starts false on each new instance until setDefaultAddress is called. The accessors
     * isDefaultAddress and setDefaultAddress drop the Is prefix of the field name.
     */
    private boolean IsDefaultAddress;

    /**
     * Typed by the nested Gender type of User, so only that type's values, or null, can be stored.
     */
    private User.Gender Gender;
    private String Email;
    private String Mobile;
    private String Landline;

    /**
     * Custom attribute options, read and written through getmAttributes and setmAttributes. The
     * field stays null until set, and the list reference is stored as passed, so later changes
     * made by the caller show through here.
     */
    private ArrayList<UserAttributeOption> CustomerAttributes;

    public ArrayList<UserAttributeOption> getmAttributes() {
        return CustomerAttributes;
    }

    public void setmAttributes(ArrayList<UserAttributeOption> CustomerAttributes) {
        this.CustomerAttributes = CustomerAttributes;
    }

    public String getAddressTitle() {
        return AddressTitle;
    }

    public void setAddressTitle(String addressTitle) {
        this.AddressTitle = addressTitle;
    }

    public boolean isDefaultAddress() {
        return IsDefaultAddress;
    }

    public void setDefaultAddress(boolean defaultAddress) {
        IsDefaultAddress = defaultAddress;
    }

    public String getModified() {
        return Modified;
    }

    public void setModified(String modified) {
        this.Modified = modified;
    }

    public String getFirstName() {
        return FirstName;
    }

    public void setFirstName(String firstName) {
        this.FirstName = firstName;
    }

    public String getLastName() {
        return LastName;
    }

    public void setLastName(String lastName) {
        this.LastName = lastName;
    }

    public String getAddress() {
        return Address;
    }

    public void setAddress(String address) {
        this.Address = address;
    }

    public String getPostalCode() {
        return PostalCode;
    }

    public void setPostalCode(String mPostalCode) {
        this.PostalCode = mPostalCode;
    }

    public String getAlternateEmail() {
        return AlternateEmail;
    }

    public void setAlternateEmail(String mAlternateEmail) {
        this.AlternateEmail = mAlternateEmail;
    }

    public String getBirthDate() {
        return BirthDate;
    }

    public void setBirthDate(String mBirthDate) {
        this.BirthDate = mBirthDate;
    }

    public String getAnniversaryDate() {
        return AnniversaryDate;
    }

    public void setAnniversaryDate(String mAnniversaryDate) {
        this.AnniversaryDate = mAnniversaryDate;
    }

    public String getArea() {
        return Area;
    }

    public void setArea(String area) {
        this.Area = area;
    }

    public String getCity() {
        return City;
    }

    public void setCity(String city) {
        this.City = city;
    }

    public String getState() {
        return State;
    }

    public void setState(String mState) {
        this.State = mState;
    }

    public String getCountry() {
        return Country;
    }

    public void setCountry(String country) {
        this.Country = country;
    }

    public String getLandline() {
        return Landline;
    }

    public void setLandline(String mLandLine) {
        this.Landline = mLandLine;
    }

    public String getMobile() {
        return Mobile;
    }

    public void setMobile(String mMobile) {
        this.Mobile = mMobile;
    }

    public String getEmail() {
        return Email;
    }

    public void setEmail(String email) {
        this.Email = email;
    }

    public void setGender(User.Gender gender) {
        this.Gender = gender;
    }

    public String getType() {
        return Type;
    }

    public User.Gender getGender() {
        return Gender;
    }

}
