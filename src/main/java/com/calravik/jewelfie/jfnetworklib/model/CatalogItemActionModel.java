/*
 * Records one user action on a catalog item, as read by Gson from JSON: which action, the item,
 * when, how many times, and the session and user ids. The nested ActionType enum gives both the
 * wire value and a readable label for each action.
 */
package com.calravik.jewelfie.jfnetworklib.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CatalogItemActionModel implements Serializable
{
	@SerializedName("ActionType")
	private ActionType mActionType;

	public CatalogItem getItem()
	{
		return mItem;
	}

	public void setItem(CatalogItem item)
	{
		this.mItem = item;
	}

	@SerializedName("Item")
	private CatalogItem mItem;

	public String getDate()
	{
		return mDate;
	}

	public void setDate(String date)
	{
		this.mDate = date;
	}

	@SerializedName("ActionDate")
	private String mDate;

	public int getActionCount()
	{
		return mActionCount;
	}

	public void setActionCount(int actionCount)
	{
		this.mActionCount = actionCount;
	}

	@SerializedName("ActionCount")
	private int mActionCount;

	@SerializedName("SessionId")
	private String mSessionId;

	@SerializedName("UserId")
	private String mUserId;


	public enum ActionType
	{
		/**
		 * Each value string equals its constant name, and Gson also maps enums by constant name,
		 * so the JSON text and getValue agree.
		 */
		AddToTryCart("AddToTryCart"), AddToBuyCart("AddToBuyCart"), CatalogItemTried("CatalogItemTried"), CatalogItemTagged("CatalogItemTagged"),
		AddToWishList("AddToWishList"), RemovedFromBuyCart("RemovedFromBuyCart"), RemovedFromTryCart("RemovedFromTryCart"), RemovedFromWishList("RemovedFromWishList"),All("All");

		private String value;

		ActionType(String value)
		{
			this.value = value;
		}

		public String getValue()
		{
			return value;
		}

		/**
		 * Maps each constant to a sentence-case label by comparing ordinals. Anything not listed
		 * falls through to "All", which is also the label for the All constant itself.
		 */
		public String getStringRepresentation(){
			if(ordinal()==AddToTryCart.ordinal()){
				return  "Added to try cart";
			} else if(ordinal()==AddToBuyCart.ordinal()){
				return  "Added to buy cart";
			} else if(ordinal()==CatalogItemTried.ordinal()){
				return  "Catalog item tried";
			}
			else if(ordinal()==CatalogItemTagged.ordinal()){
				return  "Catalog item tagged";
			}
			else if(ordinal()==AddToWishList.ordinal()){
				return  "Added to wish list";
			}
			else if(ordinal()==RemovedFromBuyCart.ordinal()) {
				return "Removed from buy cart";
			}
			else if(ordinal()==RemovedFromTryCart.ordinal()) {
				return "Removed from try cart";
			}
			else if(ordinal()==RemovedFromWishList.ordinal()) {
				return "Removed from wish list";
			}
			return "All";
		}

	}

	public ActionType getActionType() {
		return mActionType;
	}

	public void setActionType(ActionType actionType) {
		this.mActionType = actionType;
	}

	public String getSessionId() {
		return mSessionId;
	}

	public void setSessionId(String mSessionId) {
		this.mSessionId = mSessionId;
	}

	public String getUserId() {
		return mUserId;
	}

	public void setUserId(String mUserId) {
		this.mUserId = mUserId;
	}

	/**
	 * Writes the same field as setActionCount.
	 */
	public void setmActionCount(int mActionCount) {
		this.mActionCount = mActionCount;
	}

}
