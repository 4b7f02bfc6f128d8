/*
 * Gson-mapped snapshot of a user's three lists: wish-list item ids, try-cart item ids, and
 * buy-cart items as CartItemModel objects. The getters return the stored lists themselves, so
 * changes made through them alter this object. A list absent from the JSON stays null.
 */
package com.calravik.jewelfie.jfnetworklib.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class UserCart implements Serializable {

    @SerializedName("WishListItemIds")
    private ArrayList<String> mWishListItemIds;

    @SerializedName("TryCartItemIds")
    private ArrayList<String> mTryCartItemIds;

    @SerializedName("BuyCartItems")
    private ArrayList<CartItemModel> mBuyCartItems;

    /**
     * Leaves all three lists null until they are set or filled by Gson.
     */
    public UserCart() {

    }

    public ArrayList<String> getWishListItemIds() {
        return mWishListItemIds;
    }

    public void setWishListItemIds(ArrayList<String> mWishListItemIds) {
        this.mWishListItemIds = mWishListItemIds;
    }

    public ArrayList<String> getTryCartItemIds() {
        return mTryCartItemIds;
    }

    public void setTryCartItemIds(ArrayList<String> mTryCartItemIds) {
        this.mTryCartItemIds = mTryCartItemIds;
    }

    public ArrayList<CartItemModel> getBuyCartItems() {
        return mBuyCartItems;
    }

    public void setBuyCartItems(ArrayList<CartItemModel> mBuyCartItems) {
        this.mBuyCartItems = mBuyCartItems;
    }
}
