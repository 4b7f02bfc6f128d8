package com.calravik.jewelfie.jfuicommon.tryon2.util;

import com.calravik.jewelfie.jfnetworklib.model.CatalogItem;
import com.calravik.jewelfie.jfnetworklib.model.CatalogItemPictureModel;
import com.calravik.jewelfie.jfnetworklib.model.Feature;
import com.calravik.jewelfie.jfnetworklib.model.PictureAngle;
import com.calravik.jewelfie.jfnetworklib.model.UserPictureFeatureModel;
import com.calravik.jewelfie.jfnetworklib.model.UserPictureModel;
import com.calravik.jewelfie.jfuicommon.tryon.helper.TryOnUtil;
import com.calravik.jewelfie.jfuicommon.tryon2.model.DrawingInfo;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Helpers of the try-on screen: picks a look's picture for an angle and turns a catalog item's
 * try-on pictures into the drawing infos of each angle.
 */
public class TryonHelper {

    private static final PictureAngle[] USER_ANGLES = {PictureAngle.Front, PictureAngle.Left, PictureAngle.Right, PictureAngle.Hand};

    /**
     * The first picture taken at the angle, or null when the look has none (or no pictures).
     */
    public static UserPictureModel getUserPicture(ArrayList<UserPictureModel> pictures, PictureAngle angle) {
        if (pictures != null) {
            for (UserPictureModel picture : pictures) {
                if (picture != null && picture.getAngle() == angle) {
                    return picture;
                }
            }
        }
        return null;
    }

    /**
     * One list for each of Front, Left, Right and Hand (empty when nothing of the item goes there).
     * A jewel picture goes on the user picture of its angle (hand jewellery on the Hand picture)
     * at the user's feature points: its primary marker on the primary feature and, for necklaces
     * and hand jewellery, its secondary marker on the secondary one. A front earring goes on both
     * ears. Pictures whose feature the look does not have are left out.
     */
    public static HashMap<PictureAngle, ArrayList<DrawingInfo>> getDrawingObjectsForCatalogItem(CatalogItem catalogItem, ArrayList<UserPictureModel> pictures) {
        HashMap<PictureAngle, ArrayList<DrawingInfo>> drawingInfoMap = new HashMap<>();
        for (PictureAngle angle : USER_ANGLES) {
            drawingInfoMap.put(angle, new ArrayList<DrawingInfo>());
        }
        if (catalogItem == null || catalogItem.getCatalogItemPictures() == null) {
            return drawingInfoMap;
        }
        for (CatalogItemPictureModel jewelPicture : catalogItem.getCatalogItemPictures()) {
            if (jewelPicture == null || jewelPicture.getTargetFeature() == null || jewelPicture.getAngle() == null) {
                continue;
            }
            PictureAngle userAngle = getUserAngleForJewelPicture(jewelPicture);
            UserPictureModel userPicture = getUserPicture(pictures, userAngle);
            if (userAngle == null || userPicture == null) {
                continue;
            }
            for (Feature[] features : getUserFeatures(jewelPicture)) {
                UserPictureFeatureModel primary = getFeature(userPicture, features[0]);
                if (primary == null) {
                    continue;
                }
                DrawingInfo drawingInfo = new DrawingInfo(jewelPicture.getPictureUrl());
                drawingInfo.mIdentifier = catalogItem.getCatalogItemId();
                drawingInfo.targetFeature = jewelPicture.getTargetFeature();
                drawingInfo.userImageScaleFactor = userPicture.getScaleFactor();
                drawingInfo.jewelImageScaleFactor = jewelPicture.getScaleFactor();
                drawingInfo.primaryMarkerLeftOffset = jewelPicture.getPrimaryMarkerLeftOffset();
                drawingInfo.primaryMarkerTopOffset = jewelPicture.getPrimaryMarkerTopOffset();
                drawingInfo.secondaryMarkerLeftOffset = jewelPicture.getSecondaryMarkerLeftOffset();
                drawingInfo.secondaryMarkerTopOffset = jewelPicture.getSecondaryMarkerTopOffset();
                drawingInfo.primaryUserFeature = features[0];
                drawingInfo.userPrimaryMarkerLeftOffset = primary.getMarkerLeftOffset();
                drawingInfo.userPrimaryMarkerTopOffset = primary.getMarkerTopOffset();
                if (features.length > 1) {
                    UserPictureFeatureModel secondary = getFeature(userPicture, features[1]);
                    if (secondary == null) {
                        continue;
                    }
                    drawingInfo.secondaryUserFeature = features[1];
                    drawingInfo.userSecondaryMarkerLeftOffset = secondary.getMarkerLeftOffset();
                    drawingInfo.userSecondaryMarkerTopOffset = secondary.getMarkerTopOffset();
                }
                drawingInfoMap.get(userAngle).add(drawingInfo);
            }
        }
        return drawingInfoMap;
    }

    /**
     * Finger and wrist jewellery goes on the Hand picture, the rest on the face picture its angle
     * fits (see TryOnUtil.isJewelleryImageApplicableForUserAngle).
     */
    public static PictureAngle getUserAngleForJewelPicture(CatalogItemPictureModel jewelPicture) {
        if (jewelPicture.getTargetFeature() == CatalogItem.TargetFeature.Finger
                || jewelPicture.getTargetFeature() == CatalogItem.TargetFeature.Wrist) {
            return PictureAngle.Hand;
        }
        for (PictureAngle angle : new PictureAngle[]{PictureAngle.Front, PictureAngle.Left, PictureAngle.Right}) {
            if (TryOnUtil.isJewelleryImageApplicableForUserAngle(jewelPicture, angle)) {
                return angle;
            }
        }
        return null;
    }

    /**
     * The user features a jewel picture is placed on, one array per placement: {primary} or
     * {primary, secondary}.
     */
    public static ArrayList<Feature[]> getUserFeatures(CatalogItemPictureModel jewelPicture) {
        ArrayList<Feature[]> placements = new ArrayList<>();
        switch (jewelPicture.getTargetFeature()) {
            case Neck:
                placements.add(new Feature[]{Feature.LeftNeck, Feature.RightNeck});
                break;
            case Ear:
                if (jewelPicture.getAngle() != PictureAngle.FrontRight && jewelPicture.getAngle() != PictureAngle.Right) {
                    placements.add(new Feature[]{Feature.LeftEar});
                }
                if (jewelPicture.getAngle() != PictureAngle.FrontLeft && jewelPicture.getAngle() != PictureAngle.Left) {
                    placements.add(new Feature[]{Feature.RightEar});
                }
                break;
            case Nose:
                placements.add(new Feature[]{Feature.NoseTip});
                break;
            case Finger:
                placements.add(new Feature[]{Feature.TopFinger, Feature.BottomFinger});
                break;
            case Wrist:
                placements.add(new Feature[]{Feature.TopWrist, Feature.BottomWrist});
                break;
            default:
                break;
        }
        return placements;
    }

    public static UserPictureFeatureModel getFeature(UserPictureModel userPicture, Feature feature) {
        if (userPicture.getFeatures() != null) {
            for (UserPictureFeatureModel featureModel : userPicture.getFeatures()) {
                if (featureModel != null && featureModel.getType() == feature) {
                    return featureModel;
                }
            }
        }
        return null;
    }
}
