/*
 * One display picture of a catalog item: its URL, a thumbnail and a media content type, all read
 * by Gson from JSON.
 */
package com.calravik.jewelfie.jfnetworklib.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CatalogItemDisplayPicture implements Serializable
{

	public String getPictureUrl()
	{
		return pictureUrl;
	}

	public void setPictureUrl(String pictureUrl)
	{
		this.pictureUrl = pictureUrl;
	}

	@SerializedName("PictureUrl")
	private String pictureUrl;


	public Thumbnail getThumbnails()
	{
		return thumbnails;
	}

	public void setThumbnails(Thumbnail thumbnails)
	{
		this.thumbnails = thumbnails;
	}

	@SerializedName("Thumbnail")
	private Thumbnail thumbnails;

	/**
	 * Read from the "MediaContentType" key, although the field and its accessors are named
	 * ContentType.
	 */
	@SerializedName("MediaContentType")
	private String ContentType;

	public String getContentType()
	{
		return ContentType;
	}

	public void setContentType(String contentType)
	{
		ContentType = contentType;
	}

}
