/*
 * Holds private string constants for analytics field labels: store name, sales person, mode,
 * product SKU, tenant and user.
 */
package com.calravik.jewelfie.jfnetworklib.AnswerAnalytics;

public class AnalyticsUtil {

    private static final String STORE_NAME="Store Name";
    private static final String SALES_PERSON_KEY="Sales Person";
    private static final String MODE="Mode";
    private static final String ITEM_SKU="Product SKU";
    private static final String TENANT="Tenant";
    private static final String USER="User";
}
