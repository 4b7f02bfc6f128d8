/*
 * Callback contract for data requests: onSuccess delivers the result plus a DataResponseMode
 * marking it online, cached or offline-database, and onError delivers an ApiException.
 */
package com.calravik.jewelfie.jfnetworklib.apiresponsehandler;

import com.calravik.jewelfie.jfnetworklib.exception.ApiException;

public interface IDataResponseListener<T> {

    public enum DataResponseMode {
        API_RESPONSE_MODE_ONLINE,
        API_RESPONSE_MODE_CACHE,
        DATABASE_RESPONSE_MODE_OFFLINE
    }

    void onSuccess(T responseObject, DataResponseMode responseMode);
    void onError(ApiException ex);
}
