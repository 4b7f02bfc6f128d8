package com.calravik.jewelfie.jfuicommon.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.calravik.jewelfie.jfnetworklib.exception.ApiException;
import com.calravik.jewelfie.jfnetworklib.model.DeviceModel;
import com.calravik.jewelfie.jfnetworklib.model.ErrorModel;
import com.calravik.jewelfie.jfnetworklib.util.NetworkUtils;
import com.calravik.jewelfie.jfuicommon.IJFUICommonLibConsumer;
import com.calravik.jewelfie.jfuicommon.JFUICommonLibManager;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Locale;

/**
 * App-wide helpers: prices in the tenant's currency, error texts of failed requests,
 * connectivity and permission checks, and the device description sent to the server.
 */
public class CommonUtil {

    /**
     * Content type names of catalogue pictures, compared with the type string from the server.
     */
    public enum ContentTypes {
        Image, Video
    }

    private static final int ERROR_CODE_400 = 400;
    private static final String PROMO_CODE_KEY = "promocode";

    /**
     * Formats the price in the tenant's currency and locale, e.g. 1250.5 in USD/en-US gives
     * "$1,250.50".
     */
    public static String getCurrencyFormattedPrice(double price) {
        NumberFormat numberFormat = NumberFormat.getCurrencyInstance(getTenantLocale());
        String currencyCode = JFUICommonLibManager.getInstance().getmListener().getTenantCurrency();
        if (!TextUtils.isEmpty(currencyCode)) {
            numberFormat.setCurrency(Currency.getInstance(currencyCode));
        }
        return numberFormat.format(price);
    }

    /**
     * Formats the price with two decimals and the tenant locale's grouping, without a currency
     * symbol.
     */
    public static String getCurrencyPriceInDecimalFormat(double price) {
        NumberFormat numberFormat = NumberFormat.getNumberInstance(getTenantLocale());
        numberFormat.setMinimumFractionDigits(2);
        numberFormat.setMaximumFractionDigits(2);
        return numberFormat.format(price);
    }

    /**
     * The tenant locale is a language tag such as "en-IN" (or "en_IN"); without one the device
     * locale is used.
     */
    private static Locale getTenantLocale() {
        IJFUICommonLibConsumer consumer = JFUICommonLibManager.getInstance().getmListener();
        String tenantLocale = consumer.getTenantLocale();
        if (TextUtils.isEmpty(tenantLocale)) {
            return Locale.getDefault();
        }
        return Locale.forLanguageTag(tenantLocale.replace('_', '-'));
    }

    public static String getErrorMessage(int httpStatus) {
        return NetworkUtils.getErrorMessage(httpStatus);
    }

    public static String getErrorMessage(ApiException apiException) {
        return NetworkUtils.getErrorMessage(apiException);
    }

    public static String getSpecificErrorMessage(ApiException apiException, String errorField) {
        return NetworkUtils.getSpecificErrorMessage(apiException, errorField);
    }

    /**
     * For a 400 with field errors, the messages of all fields, one per line. Otherwise the same
     * text as getErrorMessage(ApiException).
     */
    public static String getSpecificFieldErrorMessage(ApiException apiException) {
        ArrayList<com.calravik.jewelfie.jfnetworklib.model.Error> errors = getFieldErrors(apiException);
        if (errors == null || errors.isEmpty()) {
            return getErrorMessage(apiException);
        }
        StringBuilder message = new StringBuilder();
        for (com.calravik.jewelfie.jfnetworklib.model.Error error : errors) {
            if (message.length() > 0) {
                message.append("\n");
            }
            message.append(error.getErrorMessage());
        }
        return message.toString();
    }

    /**
     * For a 400 with field errors, the message of the first field. Otherwise the same text as
     * getErrorMessage(ApiException).
     */
    public static String getErrorMessagefromFirstErrorField(ApiException apiException) {
        ArrayList<com.calravik.jewelfie.jfnetworklib.model.Error> errors = getFieldErrors(apiException);
        if (errors == null || errors.isEmpty()) {
            return getErrorMessage(apiException);
        }
        return errors.get(0).getErrorMessage();
    }

    /**
     * The field errors of a 400 body, or null for any other status.
     */
    private static ArrayList<com.calravik.jewelfie.jfnetworklib.model.Error> getFieldErrors(ApiException apiException) {
        if (apiException.getExceptionType() != ApiException.API_EXCEPTION_TYPE.HTTP_EXCEPTION
                || apiException.getHttpStatusCode() != ERROR_CODE_400) {
            return null;
        }
        try {
            ErrorModel errorModel = new Gson().fromJson(apiException.getMessage(), ErrorModel.class);
            return errorModel != null ? errorModel.getErrors() : null;
        } catch (JsonSyntaxException e) {
            // A 400 whose body is not a JSON error model has no field errors.
            return null;
        }
    }

    public static boolean isNetworkAvaliable(Context context) {
        return NetworkUtils.isNetworkAvaliable(context);
    }

    public static boolean isCameraPermissionAvailable() {
        return isPermissionGranted(Manifest.permission.CAMERA);
    }

    public static boolean isWriteStoragePermissionAvailable() {
        return isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static boolean isPermissionGranted(String permission) {
        return ContextCompat.checkSelfPermission(JFUICommonLibManager.getInstance().getContext(), permission)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Name of the user attribute that holds the promo code, in lower case.
     */
    public static String getPromoCodeKey() {
        return PROMO_CODE_KEY;
    }

    /**
     * Describes this device to the server: Android id, maker and model, OS version and app
     * version.
     */
    public static DeviceModel getDeviceModel() {
        Context context = JFUICommonLibManager.getInstance().getContext();
        String uniqueId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String clientVersion = null;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            clientVersion = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return new DeviceModel(uniqueId, Build.MANUFACTURER + " " + Build.MODEL, Build.VERSION.RELEASE,
                DeviceModel.OperatingSystemType.Android, DeviceModel.DeviceType.Mobile, clientVersion,
                null, null, null);
    }
}
