/*
 * Query parameter names for the URL builders; getValue gives the exact text sent, for example
 * PICTUREANGLE sends angle and USER_ID sends customerId.
 */
package com.calravik.jewelfie.jfnetworklib.util;

public enum JewelfieQueryParams {

    VARIANT_CODE("variantCode"),
    SKIP("skip"),
    TAKE("take"),
    PIN_CODE("pincode"),
    PRICE("price"),
    ITEM_ID("itemId"),
    QUANTITY("quantity"),
    ITEM_IDS("itemIds"),
    CATEGORY_TYPE("categoryType"),
    RESOLUTION("resolution"),
    PICTUREANGLE("angle"),
    GROUP_NAME("groupName"),
    USER_EMAIL("email"),
    USER_MOBILE("mobile"),
    USER_NAME("name"),
    USER_ID("customerId"),
    STORE_ID("storeId"),
    START_DATE("startDate"),
    END_DATE("endDate"),
    MODIFIED_DATE("modifiedDate"),
    /**
     * Sent exactly as written, with a capital C, unlike the other names.
     */
    CATALOG_ITEM_ID("CatalogItemId"),
    STORE_SPECIFIC("storeSpecific"),
    SESSION_ID("sessionId"),
    VARIANT_DATA_REQUIRED("variantDataRequired"), //true,false
    CATEGORY_ID("categoryId");

    private String value=null;

    JewelfieQueryParams(String value){
        this.value=value;
    }

    public String getValue() {
        return value;
    }
}
