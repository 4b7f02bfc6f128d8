/*
 * Fetches the app theme settings and the branding logo, both as cached GET requests at HIGH
 * priority. getAppSettings is static and takes its listener per call. getBrandingImageUrl is an
 * instance method that uses the listener given to the constructor and parses the reply as a plain
 * String. Both URLs join the base URL with a path carrying a fixed resolution query parameter.
 */
package com.calravik.jewelfie.jfnetworklib.repositories;

import com.calravik.jewelfie.jfnetworklib.ApiAsyncTask;
import com.calravik.jewelfie.jfnetworklib.ReqPriority;
import com.calravik.jewelfie.jfnetworklib.RestClient;
import com.calravik.jewelfie.jfnetworklib.apiresponsehandler.IDataResponseListener;
import com.calravik.jewelfie.jfnetworklib.model.SiteThemeModel;
import com.calravik.jewelfie.jfnetworklib.util.HttpMethod;
import com.calravik.jewelfie.jfnetworklib.util.JFNetworkLibAPIHelper;

public class BrandingMetadataRepository {

    /**
     * The %s is filled with the caller's appType in getAppSettingsUrl, so "X" ends the URL with
     * "&AppType=X".
     */
    private static final String SETTINGS_URL  = "api/v1/settings/siteTheme?resolution=extrasmall&AppType=%s";
    private static final String BRANDING_IMAGE_URL = "api/v1/settings/mobileLogo?resolution=ExtraSmall";
    private IDataResponseListener mListener;

    public BrandingMetadataRepository(IDataResponseListener dataResponseListener) {
        this.mListener = dataResponseListener;
    }

    public static ApiAsyncTask getAppSettings(String appType,
                                              IDataResponseListener<SiteThemeModel> dataResponseListener) {
        RestClient client = new RestClient(getAppSettingsUrl(appType), HttpMethod.GET);
        // Flags the client to cache the response; the caching itself happens inside RestClient.
        client.setmShouldCacheResponse(true);
        return new ApiAsyncTask<>(dataResponseListener, SiteThemeModel.class)
                .startRequestExecution(client, ReqPriority.HIGH);
    }

    /**
     * This method fetches the branding image from the server.
     *
     * @return ApiAsyncTask the started request.
     */
    public ApiAsyncTask getBrandingImageUrl() {
        // Parses the reply as a String rather than a model class.
        RestClient client = new RestClient(getBrandingImageMenuUrl(), HttpMethod.GET);
        client.setmShouldCacheResponse(true);
        return new ApiAsyncTask<>(mListener, String.class)
                .startRequestExecution(client, ReqPriority.HIGH);
    }

    private String getBrandingImageMenuUrl() {
        return JFNetworkLibAPIHelper.getBaseUrl() + BRANDING_IMAGE_URL;
    }

    public static String getAppSettingsUrl(String appType) {
        // Only the path is formatted, and the base URL is prepended afterward, so the base URL is
        // never treated as a format pattern.
        return JFNetworkLibAPIHelper.getBaseUrl() + String.format(SETTINGS_URL,appType);
    }

}
