/*
 * Holds the placement data for drawing one item image over a user photo. This covers the scale
 * factors of both images, the primary and secondary marker offsets for the item image and for the
 * user image, the user features tied to those markers, the target feature, an identifier and the
 * image URL. Only imageUrl is set by the constructor, and callers assign the other public fields
 * directly.
 */
package com.calravik.jewelfie.jfuicommon.tryon2.model;

import com.calravik.jewelfie.jfnetworklib.model.CatalogItem;
import com.calravik.jewelfie.jfnetworklib.model.Feature;

public class DrawingInfo {
    public double userImageScaleFactor;

    public double jewelImageScaleFactor;
    public double primaryMarkerLeftOffset;
    public double primaryMarkerTopOffset;
    public double secondaryMarkerLeftOffset;
    public double secondaryMarkerTopOffset;

    public double userPrimaryMarkerLeftOffset;
    public double userPrimaryMarkerTopOffset;
    public double userSecondaryMarkerLeftOffset;
    public double userSecondaryMarkerTopOffset;

    public Feature primaryUserFeature;
    public Feature secondaryUserFeature;

    public String mIdentifier;

    public CatalogItem.TargetFeature targetFeature;

    public String imageUrl;

    public DrawingInfo(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
