/*
 * Names one sort key and its direction, mapped to the JSON keys Name and Descending.
 */
package com.calravik.jewelfie.jfnetworklib.model;

import com.google.gson.annotations.SerializedName;

public class PagingSettingsOrderBy
{
    @SerializedName("Name")
    private String orderByName;

    /**
     * False, meaning not descending, unless it is set otherwise.
     */
    @SerializedName("Descending")
    private boolean isorderByDescending;

    public String getOrderByName()
    {
        return orderByName;
    }

    public void setOrderByName(String orderByName)
    {
        this.orderByName = orderByName;
    }

    public boolean isIsorderByDescending()
    {
        return isorderByDescending;
    }

    public void setIsorderByDescending(boolean isorderByDescending)
    {
        this.isorderByDescending = isorderByDescending;
    }
}
