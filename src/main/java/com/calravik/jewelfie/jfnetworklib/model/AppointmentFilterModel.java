/*
 * Gson-mapped filter criteria for appointments: customer name, email and mobile, a list of
 * statuses, a list of store ids and a start and end date kept as strings. Every field starts null,
 * and with default Gson settings null fields are left out when the object is serialized, so unset
 * criteria add nothing to the JSON.
 */
package com.calravik.jewelfie.jfnetworklib.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class AppointmentFilterModel {

    @SerializedName("CustomerName")
    private String mCustomerName;

    @SerializedName("CustomerEmail")
    private String mCustomerEmail;

    @SerializedName("CustomerMobile")
    private String mCustomerMobile;

    /**
     * Each status is written by its constant name, for example NoShow as "NoShow".
     */
    @SerializedName("AppointmentStatus")
    private ArrayList<Appointment.AppointmentStatus> mStatus;

    @SerializedName("StoreIds")
    private ArrayList<String> mStoreIds;

    @SerializedName("StartDate")
    private String mStartDate;

    @SerializedName("EndDate")
    private String mEndDate;

    public String getmCustomerName() {
        return mCustomerName;
    }

    public void setmCustomerName(String mCustomerName) {
        this.mCustomerName = mCustomerName;
    }

    public String getmCustomerEmail() {
        return mCustomerEmail;
    }

    public void setmCustomerEmail(String mCustomerEmail) {
        this.mCustomerEmail = mCustomerEmail;
    }

    public String getmCustomerMobile() {
        return mCustomerMobile;
    }

    public void setmCustomerMobile(String mCustomerMobile) {
        this.mCustomerMobile = mCustomerMobile;
    }

    public ArrayList<Appointment.AppointmentStatus> getmStatus() {
        return mStatus;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show up here.
     */
    public void setmStatus(ArrayList<Appointment.AppointmentStatus> mStatus) {
        this.mStatus = mStatus;
    }

    public ArrayList<String> getmStoreIds() {
        return mStoreIds;
    }

    public void setmStoreIds(ArrayList<String> mStoreIds) {
        this.mStoreIds = mStoreIds;
    }

    public String getmStartDate() {
        return mStartDate;
    }

    public void setmStartDate(String mStartDate) {
        this.mStartDate = mStartDate;
    }

    public String getmEndDate() {
        return mEndDate;
    }

    public void setmEndDate(String mEndDate) {
        this.mEndDate = mEndDate;
    }
}
