/*
 * Gson-mapped, serializable appointment record whose JSON keys come from the SerializedName
 * annotations, plus a status enum and a mapping to display text. Dates stay strings in whatever
 * form the JSON holds. Equality and hash code use only the id, so two objects with the same id
 * match in sets and list lookups even when their other fields differ.
 */
package com.calravik.jewelfie.jfnetworklib.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Appointment implements Serializable {

    @SerializedName("Id")
    private String mId;

    @SerializedName("StoreId")
    private String mStoreId;

    @SerializedName("StoreName")
    private String mStoreName;

    @SerializedName("Customer")
    private User mUser;

    @SerializedName("From")
    private String mFromDate;

    @SerializedName("To")
    private String mToDate;

    /**
     * Gson matches the JSON value to a constant by its name, such as "NoShow".
     */
    @SerializedName("Status")
    private AppointmentStatus mStatus;

    @SerializedName("CustomerComment")
    private String mCustomerComment;

    @SerializedName("AdminComment")
    private String mAdminComment;

    public String getmId() {
        return mId;
    }

    public String getmStoreId() {
        return mStoreId;
    }

    public String getmStoreName() {
        return mStoreName;
    }

    public User getmUser() {
        return mUser;
    }

    public String getmFromDate() {
        return mFromDate;
    }

    public String getmToDate() {
        return mToDate;
    }

    public String getmCustomerComment() {
        return mCustomerComment;
    }

    public String getmAdminComment() {
        return mAdminComment;
    }

    public AppointmentStatus getmStatus() {
        return mStatus;
    }

    public void setmId(String mId) {
        this.mId = mId;
    }

    public void setmStoreId(String mStoreId) {
        this.mStoreId = mStoreId;
    }

    public void setmStoreName(String mStoreName) {
        this.mStoreName = mStoreName;
    }

    public void setmUser(User mUser) {
        this.mUser = mUser;
    }

    public void setmFromDate(String mFromDate) {
        this.mFromDate = mFromDate;
    }

    public void setmToDate(String mToDate) {
        this.mToDate = mToDate;
    }

    public void setmCustomerComment(String mCustomerComment) {
        this.mCustomerComment = mCustomerComment;
    }

    public void setmAdminComment(String mAdminComment) {
        this.mAdminComment = mAdminComment;
    }

    public void setmStatus(AppointmentStatus mStatus) {
        this.mStatus = mStatus;
    }

    public enum AppointmentStatus {

        Requested("Requested"),

        Confirmed("Confirmed"),

        Rescheduled("Rescheduled"),

        Completed("Completed"),

        Cancelled("Cancelled"),

        NoShow("NoShow");

        private String status;

        private AppointmentStatus(String status) {
            this.status = status;
        }
    }

    /**
     * Precondition: the status must be set, since a switch on a null enum throws
     * NullPointerException.
     */
    public String getStatusString() {
        return getStatusString(mStatus);
    }

    public static String getStatusString(AppointmentStatus status){
        switch (status) {
            case Requested:
                return "Requested";
            case Cancelled:
                return "Cancelled";
            case Confirmed:
                return "Confirmed";
            case Rescheduled:
                return "Rescheduled";
            case Completed:
                return "Completed";
            // NoShow lands here and gets the label "No show", with a space, unlike its constant
            // name.
            default:
                return "No show";
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Appointment that = (Appointment) o;

        // Two appointments whose ids are both null count as equal.
        return mId != null ? mId.equals(that.mId) : that.mId == null;

    }

    @Override
    public int hashCode() {
        // Matches equals: equal ids give equal hashes, and a null id gives 0.
        return mId != null ? mId.hashCode() : 0;
    }
}
