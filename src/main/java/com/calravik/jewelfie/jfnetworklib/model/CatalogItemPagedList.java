/*
 * Gives Gson one page of catalog items from JSON: the total count, the paging settings and the
 * items. getItems and getResponseItems return the same list, so it fills the ResponseModel
 * contract that generic paging code reads.
 */
package com.calravik.jewelfie.jfnetworklib.model;

import com.google.gson.InstanceCreator;
import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class CatalogItemPagedList extends ResponseModel<CatalogItem>
{
	@SerializedName("TotalCount")
	private int totalCount;


	/**
	 * Lets Gson create the list through this no-argument constructor once the creator is
	 * registered for this type. Gson then fills the fields from JSON.
	 */
	public static class Creator implements InstanceCreator<CatalogItemPagedList>
	{
		@Override
		public CatalogItemPagedList createInstance(Type type)
		{
			return new CatalogItemPagedList();
		}
	}

	@SerializedName("PagingSettings")
	private PageSettings pageSettings;

	@SerializedName("Items")
	private ArrayList<CatalogItem> items;


	@Override
	public int getTotalCount()
	{
		return totalCount;
	}

	public void setTotalCount(int totalCount)
	{
		this.totalCount = totalCount;
	}

	@Override
	public PageSettings getPageSettings()
	{
		return pageSettings;
	}

	public void setPageSettings(PageSettings pageSettings)
	{
		this.pageSettings = pageSettings;
	}

	public ArrayList<CatalogItem> getItems()
	{
		return items;
	}

	@Override
	public ArrayList<CatalogItem> getResponseItems()
	{
		return items;
	}

	public void setItems(ArrayList<CatalogItem> items)
	{
		this.items = items;
	}

}
