/*
 * Static helpers for try-on: matching a catalog picture's angle to the user photo's angle,
 * rescaling a scale factor by picture resolution, and testing whether a drawing object overlaps a
 * view. The getReference...ForAdjustPoint methods build fixed jewellery models from bundled
 * drawables. These models store the drawable resource id as the picture URL string, the form that
 * DrawingCoreInitializationAsyncTask decodes with BitmapFactory rather than Picasso.
 */
package com.calravik.jewelfie.jfuicommon.tryon.helper;

import android.view.View;

import com.calravik.jewelfie.jfnetworklib.model.CatalogItem;
import com.calravik.jewelfie.jfnetworklib.model.CatalogItemPictureModel;
import com.calravik.jewelfie.jfnetworklib.model.PictureAngle;
import com.calravik.jewelfie.jfnetworklib.model.PictureResolution;
import com.calravik.jewelfie.jfuicommon.R;
import com.calravik.jewelfie.jfuicommon.tryon.object.BaseDrawingObject;

public class TryOnUtil {
    /**
     * Front, FrontLeft and FrontRight jewellery fit only a Front user photo, while Left and Right
     * fit only the same side. Every other jewellery angle falls through to false, and switching on
     * a null angle throws NullPointerException.
     */
    public static boolean isJewelleryImageApplicableForUserAngle(CatalogItemPictureModel catalogItemPictureModel, PictureAngle userAngle) {
        switch (catalogItemPictureModel.getAngle()) {
            case Front:
            case FrontRight:
            case FrontLeft:
                if (userAngle == PictureAngle.Front) {
                    return true;
                }
                break;
            case Left:
                if (userAngle == PictureAngle.Left) {
                    return true;
                }
                break;
            case Right:
                if (userAngle == PictureAngle.Right) {
                    return true;
                }
                break;
        }

        return false;
    }

    public static double getResolutionAdjustedCatalogItemScaleFactor(double currentScaleFactor, PictureResolution catalogItemResolution) {
        // Medium's width is the baseline, so the factor scales by the ratio of widths. For
        // example, 0.15 for a picture twice Medium's width becomes 0.30, and a factor at Medium
        // width is unchanged. Both widths are held as double, so the ratio keeps its fraction.
        double baseResForScaleFactor = PictureResolution.Medium.getWidthInPx();
        double catalogResWidth = catalogItemResolution.getWidthInPx();

        return currentScaleFactor * (catalogResWidth / baseResForScaleFactor);
    }

    public static boolean containsCord(View view, BaseDrawingObject baseDrawingImage){
        // True when the object's device-scaled rectangle and the view's bounds overlap on both
        // axes, edges included. For example, an object spanning x 10 to 30 and a view starting at
        // x 30 count as overlapping.
        return ((baseDrawingImage.getDeviceScaledPosX() + baseDrawingImage.getDeviceScaledWidth()) >= view.getX() && baseDrawingImage.getDeviceScaledPosX() <= view.getX() + view.getWidth()) &&
                ((baseDrawingImage.getDeviceScaledPosY() + baseDrawingImage.getDeviceScaledHeight()) >= view.getY() && baseDrawingImage.getDeviceScaledPosY() <= view.getY() + view.getHeight());
    }

    public static CatalogItemPictureModel[] getReferenceNeckLaceForAdjustPoint() {
        // A single front-facing neck reference with both a primary and a secondary marker, which
        // share the same top offset.
        CatalogItemPictureModel catalogItemPictureModel = new CatalogItemPictureModel();
        catalogItemPictureModel.setTargetFeature(CatalogItem.TargetFeature.Neck);
        catalogItemPictureModel.setAngle(PictureAngle.Front);
        catalogItemPictureModel.setScaleFactor(0.158804446458817d);
        catalogItemPictureModel.setPrimaryMarkerLeftOffset(46);
        catalogItemPictureModel.setPrimaryMarkerTopOffset(7);
        catalogItemPictureModel.setSecondaryMarkerLeftOffset(748);
        catalogItemPictureModel.setSecondaryMarkerTopOffset(7);
        // The resource id is stored as its decimal string so that
        // DrawingCoreInitializationAsyncTask can parse it back with Integer.parseInt.
        catalogItemPictureModel.setPictureUrl(String.valueOf(R.drawable.necklace));

        return new CatalogItemPictureModel[]{catalogItemPictureModel};
    }

    public static CatalogItemPictureModel[] getReferenceEarringForAdjustPoint() {
        // Four ear references, one each for FrontLeft, FrontRight, Left and Right, each setting
        // only a primary marker. Under isJewelleryImageApplicableForUserAngle, both front variants
        // apply to a Front user photo.
        CatalogItemPictureModel catalogItemPictureModel1 = new CatalogItemPictureModel();
        catalogItemPictureModel1.setTargetFeature(CatalogItem.TargetFeature.Ear);
        catalogItemPictureModel1.setAngle(PictureAngle.FrontLeft);
        catalogItemPictureModel1.setScaleFactor(0.14867028594017d);
        catalogItemPictureModel1.setPrimaryMarkerLeftOffset(33);
        catalogItemPictureModel1.setPrimaryMarkerTopOffset(11);
        catalogItemPictureModel1.setPictureUrl(String.valueOf(R.drawable.front_left_earing));

        CatalogItemPictureModel catalogItemPictureModel2 = new CatalogItemPictureModel();
        catalogItemPictureModel2.setTargetFeature(CatalogItem.TargetFeature.Ear);
        catalogItemPictureModel2.setAngle(PictureAngle.FrontRight);
        catalogItemPictureModel2.setScaleFactor(0.143799d);
        catalogItemPictureModel2.setPrimaryMarkerLeftOffset(33);
        catalogItemPictureModel2.setPrimaryMarkerTopOffset(11);
        catalogItemPictureModel2.setPictureUrl(String.valueOf(R.drawable.front_right_earing));

        CatalogItemPictureModel catalogItemPictureModel3 = new CatalogItemPictureModel();
        catalogItemPictureModel3.setTargetFeature(CatalogItem.TargetFeature.Ear);
        catalogItemPictureModel3.setAngle(PictureAngle.Left);
        catalogItemPictureModel3.setScaleFactor(0.20486406981945d);
        catalogItemPictureModel3.setPrimaryMarkerLeftOffset(71);
        catalogItemPictureModel3.setPrimaryMarkerTopOffset(12);
        catalogItemPictureModel3.setPictureUrl(String.valueOf(R.drawable.left_earing));

        CatalogItemPictureModel catalogItemPictureModel4 = new CatalogItemPictureModel();
        catalogItemPictureModel4.setTargetFeature(CatalogItem.TargetFeature.Ear);
        catalogItemPictureModel4.setAngle(PictureAngle.Right);
        catalogItemPictureModel4.setScaleFactor(0.20486406981945d);
        catalogItemPictureModel4.setPrimaryMarkerLeftOffset(13);
        catalogItemPictureModel4.setPrimaryMarkerTopOffset(11);
        catalogItemPictureModel4.setPictureUrl(String.valueOf(R.drawable.right_earing));

        return new CatalogItemPictureModel[]{catalogItemPictureModel1, catalogItemPictureModel2, catalogItemPictureModel3, catalogItemPictureModel4};
    }

    public static CatalogItemPictureModel[] getReferenceNoseRingForAdjustPoint() {
        // Two nose references, Front and Right, sharing one scale factor. No Left model is built,
        // so a Left user photo finds no applicable nose reference among these.
        CatalogItemPictureModel catalogItemPictureModel1 = new CatalogItemPictureModel();
        catalogItemPictureModel1.setTargetFeature(CatalogItem.TargetFeature.Nose);
        catalogItemPictureModel1.setAngle(PictureAngle.Front);
        catalogItemPictureModel1.setScaleFactor(0.188780680298805d);
        catalogItemPictureModel1.setPrimaryMarkerLeftOffset(9);
        catalogItemPictureModel1.setPrimaryMarkerTopOffset(33);
        catalogItemPictureModel1.setPictureUrl(String.valueOf(R.drawable.front_nose_ring));

        CatalogItemPictureModel catalogItemPictureModel2 = new CatalogItemPictureModel();
        catalogItemPictureModel2.setTargetFeature(CatalogItem.TargetFeature.Nose);
        catalogItemPictureModel2.setAngle(PictureAngle.Right);
        catalogItemPictureModel2.setScaleFactor(0.188780680298805d);
        catalogItemPictureModel2.setPrimaryMarkerLeftOffset(32);
        catalogItemPictureModel2.setPrimaryMarkerTopOffset(15);
        catalogItemPictureModel2.setPictureUrl(String.valueOf(R.drawable.right_nose_ring));

        return new CatalogItemPictureModel[]{catalogItemPictureModel1, catalogItemPictureModel2};
    }
}
