/*
 * Wraps a list of ids so that Gson writes it as a JSON object under the key itemIds.
 */
package com.calravik.jewelfie.jfnetworklib.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ItemIds {

    @SerializedName("itemIds")
    ArrayList<String> mItemIds;

    public ItemIds(ArrayList<String> itemIds) {
        mItemIds = itemIds;
    }

}
