/*
 * Represents the app user in two ways: as Gson-mapped account data (names, contact details,
 * address parts, tokens, custom attributes and addresses) and as one cached instance for the whole
 * process. getUser loads that instance from the library manager's data source on its first call
 * and keeps returning it until reset clears it. After the stored user changes, reset must be
 * called, or getUser keeps returning the old object. A user is identified by a server id when one
 * exists, otherwise by a local row id. The nested enums convert user types and genders to and from
 * numbers and strings.
 */
package com.calravik.jewelfie.jfnetworklib.model;

import com.google.gson.annotations.SerializedName;
import com.calravik.jewelfie.jfnetworklib.JFNetworkLibManager;

import java.io.Serializable;
import java.util.ArrayList;

public class User implements Serializable{

    /**
     * Cached result of getUser; null means it has not been loaded yet or was cleared by reset.
     */
    private static User mUser;


    public static User getUser() {
        // If the data source returns null, the cache stays null and the next call queries the data
        // source again.
        if (mUser == null) {
            mUser = JFNetworkLibManager.getInstance().getDataSource().getAppUser();
        }
        return mUser;
    }

    public static void reset(){
        mUser = null;
    }

    public void setUserAttributes(ArrayList<UserAttributeOption> userAttributes) {
        this.userAttributes = userAttributes;
    }

    /**
     * Builds a new list, so changes to the result do not touch the stored attributes. Picklist and
     * PicklistTable entries are dropped, and a null stored list gives an empty result; for
     * example, [Text, Picklist, Date] returns [Text, Date].
     */
    public ArrayList<UserAttributeOption> getUserAttributes() {
        ArrayList<UserAttributeOption> userAttributeOptions = new ArrayList<UserAttributeOption>();
        if(userAttributes != null) {
            for(UserAttributeOption userAttributeOption: userAttributes) {
                if(userAttributeOption.getType() != UserAttributeOption.Type.Picklist &&
                        (userAttributeOption.getType() != UserAttributeOption.Type.PicklistTable)) {
                    userAttributeOptions.add(userAttributeOption);
                }
            }
        }
        return userAttributeOptions;
    }

    public enum UserRole {
        ADMIN,
        SALESPERSON,
        CUSTOMER
    };

    /**
     * Each constant's value string is the same as its name.
     */
    public enum UserType {
        GUEST("GUEST"),
        REGISTERED("REGISTERED"),
        FBREGISTERED("FBREGISTERED"),
        NEWUSER("NEWUSER");

        private String value;

        UserType(String value){
            this.value = value;
        }

        public String getValue(){
            return value;
        }

        /**
         * Maps 0, 1 and 2 to GUEST, REGISTERED and FBREGISTERED; every other number returns null,
         * so NEWUSER cannot be produced from a number.
         */
        public static UserType getUserType(int type){

            switch (type){
                case 0:
                    return GUEST;
                case 1:
                    return REGISTERED;
                case 2:
                    return FBREGISTERED;
            }
            return null;
        }

        /**
         * Compares case-insensitively against the constant names, so "guest" gives GUEST and
         * unknown text gives null; a null argument throws NullPointerException.
         */
        public static UserType getUserType(String userType){

            return userType.equalsIgnoreCase(GUEST.toString()) ?
                    GUEST : userType.equalsIgnoreCase(REGISTERED.toString()) ?
                    REGISTERED : userType.equalsIgnoreCase(NEWUSER.toString()) ?
                    NEWUSER : userType.equalsIgnoreCase(FBREGISTERED.toString()) ?
                    FBREGISTERED: null;
        }
    }

    /**
     * Gson maps the JSON Gender text to a constant by its name; the stored label string equals
     * that name and has no getter here.
     */
    public enum Gender {

        Female("Female"),

        Male("Male");

        private String gender;

        Gender(String gender) {
            this.gender = gender;
        }
    }


    @SerializedName("Name")
    private String userName;

    @SerializedName("Password")
    private String mPassword;

    @SerializedName("AccessToken")
    private String accessToken;

    @SerializedName("Id")
    private String userId;

    @SerializedName("Address")
    private String mUserAddress;

    @SerializedName("Landline")
    private String mLandline;

    @SerializedName("CustomerAttributes")
    private ArrayList<UserAttributeOption> userAttributes;

    @SerializedName("Addresses")
    private ArrayList<UserAddress> addresses;

    @SerializedName("AlternateEmail")
    private String mAlternateEmail;

    @SerializedName("AnniversaryDate")
    private String mUserAnniversaryDate;

    @SerializedName("BirthDate")
    private String mBirthDate;

    @SerializedName("City")
    private String mCity;

    @SerializedName("CreatedDate")
    private String createdDate;

    @SerializedName("Area")
    private String mArea;

    @SerializedName("Country")
    private String mCountry;

    @SerializedName("State")
    private String mState;

    @SerializedName("PostalCode")
    private String mPostalCode;

    @SerializedName("Email")
    private String mUserEmail;

    @SerializedName("FacebookId")
    private String mFBId;

    @SerializedName("FirstName")
    private String mUserFirstName;

    @SerializedName("LastName")
    private String mUserLastName;

    @SerializedName("Mobile")
    private String mUserMobile;

    @SerializedName("RecievePromotions")
    private String mRecieveProm;

    /**
     * Has no SerializedName, so Gson uses the field name itself as the JSON key.
     */
    private UserType userType;

    @SerializedName("Gender")
    private Gender mUserGender;

    @SerializedName("ThumbnailUrl")
    private String mThumbnailUrl;

    /**
     * A Long rather than a long, so it can be null when no row id is set; getUserId falls back to
     * it.
     */
    private Long mRowId;

    @SerializedName("RefreshToken")
    private String mRefreshToken;

    public ArrayList<UserAddress> getAddresses() {
        return addresses;
    }

    public void setAddresses(ArrayList<UserAddress> addresses) {
        this.addresses = addresses;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    /**
     * Unlike getUserId, returns only the server id, with no row-id fallback.
     */
    public String getRegisterUserId(){
        return userId;
    }

    // A user without a server id exists only locally
    public boolean isOfflineUser() {
        return userId == null;
    }

    public Long getmRowId() {
        return mRowId;
    }

    public void setmRowId(Long mRowId) {
        this.mRowId = mRowId;
    }

    public String getmRefreshToken() {
        return mRefreshToken;
    }

    public void setmRefreshToken(String mRefreshToken) {
        this.mRefreshToken = mRefreshToken;
    }

    /**
     * 0 gives Female, 1 gives Male, and any other number gives null. It is the inverse of
     * getIntValueForGender for those two values.
     */
    public static Gender getGenderfromInt(int value){
        Gender gender = null;
        switch (value) {

            case 0: gender = Gender.Female;
                break;
            case 1: gender = Gender.Male;
                break;
        }
        return gender;
    }

    // Falls back to the local row id when there is no server id
    public String getUserId() {
        // For example, userId null and mRowId 7 returns "7", and both null returns null; a server
        // id is returned as it is even when a row id also exists.
        if(userId == null && mRowId == null)
            return null;
        return (userId == null) ? ""+mRowId : userId ;
    }


    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getmPassword() {
        return mPassword;
    }

    public void setmPassword(String mPassword) {
        this.mPassword = mPassword;
    }

    public UserType getUserType() {
        return userType;
    }

    public void setUserType(UserType userType) {
        this.userType = userType;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getUserLastName() {
        return mUserLastName;
    }

    public void setUserLastName(String mUserLastName) {
        this.mUserLastName = mUserLastName;
    }

    public String getmUserEmail() {
        return mUserEmail;
    }

    public void setmUserEmail(String mUserEmail) {
        this.mUserEmail = mUserEmail;
    }

    public String getmUserFirstName() {
        return mUserFirstName;
    }

    public void setmUserFirstName(String mUserFirstName) {
        this.mUserFirstName = mUserFirstName;
    }

    public String getmUserAddress() {
        return mUserAddress;
    }

    public void setmUserAddress(String mUserAddress) {
        this.mUserAddress = mUserAddress;
    }

    public String getmArea() {
        return mArea;
    }

    public void setmArea(String mArea) {
        this.mArea = mArea;
    }

    public String getmCountry() {
        return mCountry;
    }

    public void setmCountry(String mCountry) {
        this.mCountry = mCountry;
    }

    public String getmState() {
        return mState;
    }

    public void setmState(String mState) {
        this.mState = mState;
    }

    public String getmCity() {
        return mCity;
    }

    public void setmCity(String mCity) {
        this.mCity = mCity;
    }

    public String getmPostalCode() {
        return mPostalCode;
    }

    public void setmPostalCode(String mPostalCode) {
        this.mPostalCode = mPostalCode;
    }

    public String getmUserMobile() {
        return mUserMobile;
    }

    public void setmUserMobile(String mUserMobile) {
        this.mUserMobile = mUserMobile;
    }

    public String getmLandline() {
        return mLandline;
    }

    public void setmLandline(String mLandline) {
        this.mLandline = mLandline;
    }

    public String getmAlternateEmail() {
        return mAlternateEmail;
    }

    public void setmAlternateEmail(String mAlternateEmail) {
        this.mAlternateEmail = mAlternateEmail;
    }

    public String getmRecieveProm() {
        return mRecieveProm;
    }

    public void setmRecieveProm(String mRecieveProm) {
        this.mRecieveProm = mRecieveProm;
    }

    public String getmBirthDate() {
        return mBirthDate;
    }

    public void setmBirthDate(String mBirthDate) {
        this.mBirthDate = mBirthDate;
    }

    public String getmUserAnniversaryDate() {
        return mUserAnniversaryDate;
    }

    public void setmUserAnniversaryDate(String mUserAnniversaryDate) {
        this.mUserAnniversaryDate = mUserAnniversaryDate;
    }

    public String getmFBId() {
        return mFBId;
    }

    public void setmFBId(String mFBId) {
        this.mFBId = mFBId;
    }

    public Gender getmUserGender() {
        return mUserGender;
    }

    public void setmUserGender(Gender mUserGender) {
        this.mUserGender = mUserGender;
    }

    public String getmThumbnailUrl() {
        return mThumbnailUrl;
    }

    public void setmThumbnailUrl(String mThumbnailUrl) {
        this.mThumbnailUrl = mThumbnailUrl;
    }

    /**
     * Every value other than Female, including null, yields 1, so a missing gender reads back as
     * Male through getGenderfromInt.
     */
    public int getIntValueForGender(Gender gender){
        if (gender == Gender.Female) {
            return 0;
        }
        return 1;
    }
}
