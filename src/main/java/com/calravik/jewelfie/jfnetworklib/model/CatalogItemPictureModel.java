/*
 * One catalog item picture as read by Gson from JSON: its URL, angle, primary and secondary marker
 * offsets, a scale factor and the TargetFeature it applies to. Two pictures count as equal when
 * they have the same URL, and hashCode hashes that same URL, so sets and maps treat them as one.
 */
package com.calravik.jewelfie.jfnetworklib.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CatalogItemPictureModel implements Serializable
{
	@SerializedName("PictureUrl")
	private String PictureUrl;

	@SerializedName("Angle")
	private PictureAngle Angle;

	@SerializedName("PrimaryMarkerTopOffset")
	private double PrimaryMarkerTopOffset;

	@SerializedName("PrimaryMarkerLeftOffset")
	private double PrimaryMarkerLeftOffset;

	@SerializedName("SecondaryMarkerLeftOffset")

	private double SecondaryMarkerLeftOffset;
	@SerializedName("SecondaryMarkerTopOffset")

	private double SecondaryMarkerTopOffset;

	@SerializedName("ScaleFactor")
	private double ScaleFactor;


	/**
	 * Gson reads this by constant name, so the JSON carries values such as "Neck" rather than the
	 * display label.
	 */
	@SerializedName("TargetFeatureType")
	private CatalogItem.TargetFeature targetFeature;

	public CatalogItem.TargetFeature getTargetFeature()
	{
		return targetFeature;
	}

	public void setTargetFeature(CatalogItem.TargetFeature targetFeature)
	{
		this.targetFeature = targetFeature;
	}

	public String getPictureUrl()
	{
		return PictureUrl;
	}

	public void setPictureUrl(String pictureUrl)
	{
		PictureUrl = pictureUrl;
	}

	public PictureAngle getAngle()
	{
		return Angle;
	}

	public void setAngle(PictureAngle angle)
	{
		Angle = angle;
	}

	public double getPrimaryMarkerTopOffset()
	{
		return PrimaryMarkerTopOffset;
	}

	public void setPrimaryMarkerTopOffset(double primaryMarkerTopOffset)
	{
		PrimaryMarkerTopOffset = primaryMarkerTopOffset;
	}

	public double getPrimaryMarkerLeftOffset()
	{
		return PrimaryMarkerLeftOffset;
	}

	public void setPrimaryMarkerLeftOffset(double primaryMarkerLeftOffset)
	{
		PrimaryMarkerLeftOffset = primaryMarkerLeftOffset;
	}

	public double getSecondaryMarkerTopOffset()
	{
		return SecondaryMarkerTopOffset;
	}

	public void setSecondaryMarkerTopOffset(double secondaryMarkerTopOffset)
	{
		SecondaryMarkerTopOffset = secondaryMarkerTopOffset;
	}

	public double getSecondaryMarkerLeftOffset()
	{
		return SecondaryMarkerLeftOffset;
	}

	public void setSecondaryMarkerLeftOffset(double secondaryMarkerLeftOffset)
	{
		SecondaryMarkerLeftOffset = secondaryMarkerLeftOffset;
	}

	public double getScaleFactor()
	{
		return ScaleFactor;
	}

	public void setScaleFactor(double scaleFactor)
	{
		ScaleFactor = scaleFactor;
	}



	/**
	 * Returns true only for an object of exactly the same class; a subclass instance never
	 * matches. The same instance short-circuits to true, and otherwise the picture URLs are
	 * compared with this object's URL as the receiver.
	 */
	@Override
	public boolean equals(Object obj)
	{
		if(obj!=null && obj.getClass()==getClass()){
			if(obj==this){
				return true;
			}else{
				CatalogItemPictureModel picture=(CatalogItemPictureModel)obj;
				return (getPictureUrl().equals(picture.getPictureUrl()));
			}
		}else{
			return false;
		}
	}

	/**
	 * Hashes only the URL, to stay consistent with equals; a null URL hashes to 0.
	 */
	@Override
	public int hashCode()
	{
		return PictureUrl == null ? 0 : PictureUrl.hashCode();
	}
}
