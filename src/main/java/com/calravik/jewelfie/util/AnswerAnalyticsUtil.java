/*
 * Each public method turns one app event into an analytics event hit by passing a category, a
 * label and an action name to send. send builds the hit with AnalyticsDataCreator.createEventHit
 * and hands it to the AnalyticsServiceManager singleton. Banner taps go under the UI category,
 * every other event under USER_ACTION. Product, try-on and review events use the item's SKU as the
 * label.
 */
package com.calravik.jewelfie.util;

import com.calravik.analyticslib.core.AnalyticsDataCreator;
import com.calravik.analyticslib.core.AnalyticsEventCategory;
import com.calravik.analyticslib.core.AnalyticsServiceManager;
import com.calravik.analyticslib.core.AnalyticsUIEventAction;
import com.calravik.analyticslib.core.AnalyticsUserAction;
import com.calravik.jewelfie.jfnetworklib.model.CarouselPictureModel;
import com.calravik.jewelfie.jfnetworklib.model.CatalogItem;
import com.calravik.jewelfie.jfnetworklib.model.CategoryModel;

/**
 * Business events of the app (banner taps, categories and products viewed, items tried, reviews,
 * Jewelfies created), sent as event hits through the analytics services of AnalyticsServiceManager.
 */
public class AnswerAnalyticsUtil {

    /**
     * Fixed action names for the hits; the review event takes its action from AnalyticsUserAction
     * instead.
     */
    private static final String BANNER_CLICKED = "Banner Clicked";
    private static final String CATEGORY_VIEWED = "Category Viewed";
    private static final String PRODUCT_VIEWED = "Product Viewed";
    private static final String ITEM_TRIED = "Item Tried";
    private static final String JEWELFIE_CREATED = "Jewelfie Created";

    private AnswerAnalyticsUtil() {
    }

    public static void logBannerClickEvent(CarouselPictureModel carouselPicture) {
        // The model argument must not be null, as each method reads a field from it directly.
        send(AnalyticsEventCategory.UI, carouselPicture.getName(), BANNER_CLICKED);
    }

    public static void logCatagoryViewedEvent(CategoryModel categoryModel) {
        send(AnalyticsEventCategory.USER_ACTION, categoryModel.getTitle(), CATEGORY_VIEWED);
    }

    public static void logProductViewEvent(CatalogItem catalogItem) {
        send(AnalyticsEventCategory.USER_ACTION, catalogItem.getSku(), PRODUCT_VIEWED);
    }

    public static void logItemTriedEvent(CatalogItem catalogItem) {
        send(AnalyticsEventCategory.USER_ACTION, catalogItem.getSku(), ITEM_TRIED);
    }

    public static void logReviewSubmittedEvent(CatalogItem catalogItem) {
        send(AnalyticsEventCategory.USER_ACTION, catalogItem.getSku(), AnalyticsUserAction.NEW_REVIEW.getValue());
    }

    public static void logJewelfieCreateEvent() {
        // No model is passed here, so the label is the fixed button-click value.
        send(AnalyticsEventCategory.USER_ACTION, AnalyticsUIEventAction.BUTTON_CLICK.getValue(), JEWELFIE_CREATED);
    }

    private static void send(AnalyticsEventCategory category, Object label, String action) {
        AnalyticsServiceManager.getInstance().send(AnalyticsDataCreator.createEventHit(category, label, action, null));
    }
}
