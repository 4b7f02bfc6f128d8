/*
 * Holds one page of appointments read from JSON, with a total count and page settings. It has only
 * getters, so its values come from deserialization, and the list is null when the Items key is
 * absent.
 */
package com.calravik.jewelfie.jfnetworklib.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Holds the List of Appointment Details
 */
public class PagedListOfAppointment {

    @SerializedName("TotalCount")
    private int mTotalCount;

    @SerializedName("PagingSettings")
    private PageSettings mPageSetting;

    @SerializedName("Items")
    private ArrayList<Appointment> mAppoinments;

    public PagedListOfAppointment() {
    }

    public int getmTotalCount() {
        return mTotalCount;
    }

    public PageSettings getmPageSetting() {
        return mPageSetting;
    }

    public ArrayList<Appointment> getmAppoinments() {
        return mAppoinments;
    }
}
