/*
 * Helpers used around requests: an MD5 hex digest, a mobile-or-Wi-Fi connectivity check,
 * conversion of exceptions and HTTP status codes into user-facing text, the base URL with its
 * protocol prefix, and lookup of extra API configuration. Messages come from string resources, or
 * for status 400 from an ErrorModel parsed out of the exception's message JSON. The error methods
 * are synchronized on the class but share no mutable field. Most methods need the
 * JFNetworkLibManager singleton to have a context or data source set.
 */
package com.calravik.jewelfie.jfnetworklib.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.calravik.jewelfie.jfnetworklib.JFNetworkLibManager;
import com.calravik.jewelfie.jfnetworklib.R;
import com.calravik.jewelfie.jfnetworklib.exception.ApiException;
import com.calravik.jewelfie.jfnetworklib.exception.JewelfieException;
import com.calravik.jewelfie.jfnetworklib.model.APIConfiguration;
import com.calravik.jewelfie.jfnetworklib.model.ErrorModel;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;

public  class NetworkUtils {

    public enum ProtocolType{
        HTTP,
        HTTPS,

    }

    private static final int ERROR_CODE_400 = 400;
    private static final int ERROR_CODE_500 = 500;

    public static String getMD5(String string) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            // getBytes() uses the platform default charset, so non-ASCII input hashes by that
            // encoding.
            byte[] array = messageDigest.digest(string.getBytes());
            StringBuffer stringBuffer = new StringBuffer();
            for (int i = 0; i < array.length; ++i) {
                // OR with 0x100 forces three hex digits and substring(1,3) keeps the last two, so
                // byte 0x0A gives "10a", then "0a": each byte becomes two zero-padded hex
                // characters.
                stringBuffer.append(Integer.toHexString((array[i] & 0xFF) | 0x100).substring(1, 3));
            }
            return stringBuffer.toString();
        } catch (NoSuchAlgorithmException e) {
            // Returns null when the runtime has no MD5 provider.
            return null;
        }
    }

    public static boolean isNetworkAvaliable(Context context) {
        ConnectivityManager cm = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Indices 0 and 1 are ConnectivityManager.TYPE_MOBILE and TYPE_WIFI; the result is true if
        // either one reports CONNECTED.
        return (cm.getNetworkInfo(0) != null && cm.getNetworkInfo(0).getState() == NetworkInfo.State.CONNECTED) ||
                (cm.getNetworkInfo(1) != null && cm.getNetworkInfo(1).getState() == NetworkInfo.State.CONNECTED);
    }

    public synchronized static String getErrorMessage(JewelfieException jewelfieException) {

        String errorMessage = "";

        // Order of checks: a DB_EXCEPTION gives its localized message; status 400 tries the
        // response JSON; any other status maps through getErrorMessage(int); a non-API exception
        // gives its localized message; null gives "".
        if(jewelfieException!=null && jewelfieException instanceof ApiException){
            ApiException apiException = (ApiException)jewelfieException;
            if(apiException.getExceptionType()==ApiException.API_EXCEPTION_TYPE.DB_EXCEPTION){
                errorMessage = jewelfieException.getLocalizedMessage();
            }else {
                final int httpStatusCode = apiException.getHttpStatusCode();
                if (httpStatusCode == ERROR_CODE_400) {
                    Gson gson = new Gson();
                    ErrorModel errorModel = null;
                    try {
                        // The message is expected to hold the 400 response body; malformed JSON
                        // falls back to the generic 400 text.
                        errorModel = gson.fromJson(apiException.getMessage(), ErrorModel.class);
                    } catch (JsonSyntaxException e) {
                        errorModel = null;
                    }
                    errorMessage = errorModel != null ? errorModel.getGenericMessage() : getErrorMessage(httpStatusCode);
                } else {
                    errorMessage = getErrorMessage(httpStatusCode);
                }
            }
        }else if(jewelfieException!=null){
            errorMessage = jewelfieException.getLocalizedMessage();
        }
        return errorMessage;
    }

    public synchronized static String getErrorMessage(int errorStatus) {

        String msg = "";
        Context context = JFNetworkLibManager.getInstance().getContext();
        // Each known status maps to its own string resource; 601 maps to no_connection.
        switch (errorStatus) {
            case ERROR_CODE_400:
                msg = context.getResources().getString(R.string.http_400);
                break;
            case 401:
                msg = context.getResources().getString(R.string.http_401);
                break;
            case ERROR_CODE_500:
                msg = context.getResources().getString(R.string.http_500);
                break;
            case 601:
                msg = context.getResources().getString(R.string.no_connection);
                break;
            // Any other code, such as 0 or 404, gives the server_conn_error text.
            default:
                msg = context.getResources().getString(R.string.server_conn_error);
                break;
        }
        return msg;
    }

    public synchronized static String getSpecificErrorMessage(ApiException jewelfieError,String errorTextField) {

        String msg = "";
        Gson gson = new Gson();
        ErrorModel errorModel=null;
        // Only status 400 is examined; every other status returns "".
        switch (jewelfieError.getHttpStatusCode()) {
            case ERROR_CODE_400:
                try {
                    errorModel=gson.fromJson(jewelfieError.getMessage(), ErrorModel.class);
                } catch (JsonSyntaxException e) {
                    errorModel = null;
                }
                if (errorModel == null) {
                    break;
                }
                ArrayList<com.calravik.jewelfie.jfnetworklib.model.Error> errorArrayList = errorModel.getErrors();
                if (errorArrayList!=null){
                    for (int i=0;i<errorArrayList.size();i++){
                        // Fields match without regard to case; when several errors name the same
                        // field, the last one in the list wins, and no match leaves "".
                        if (errorArrayList.get(i).getErrorField() != null && errorArrayList.get(i).getErrorField().equalsIgnoreCase(errorTextField)){
                            msg = errorArrayList.get(i).getErrorMessage();
                        }
                    }
                }
                break;
            default:
                break;
        }
        return msg;
    }

    public static  String getBaseUrl(ProtocolType  protocolType){
        // HTTP or HTTPS picks the matching protocol string resource and adds the manager's base
        // URL; a null protocolType throws on equals.
        return protocolType.equals(ProtocolType.HTTP) ?JFNetworkLibManager.getInstance().getContext().getResources().getString(R.string.http_protocol) + JFNetworkLibManager.getInstance().getBaseUrl():protocolType.equals(ProtocolType.HTTPS)?
                JFNetworkLibManager.getInstance().getContext().getResources().getString(R.string.https_protocol) + JFNetworkLibManager.getInstance().getBaseUrl(): null;
    }

    public static APIConfiguration getExtraApiConfig(ApiConfigType apiConfigType){
        HashMap<ApiConfigType, APIConfiguration> extraConfig = JFNetworkLibManager.getInstance().getDataSource().getExtraConfig();
        // A null or empty map gives an APIConfiguration with "" name and value, so callers get an
        // object; a non-empty map without the key gives null.
        if(extraConfig!= null && extraConfig.size()>0){
            return extraConfig.get(apiConfigType);
        }else{
            return new APIConfiguration("","");
        }
    }

}
