package com.calravik.jewelfie.jfnetworklib.apiresponsehandler;

import com.calravik.jewelfie.jfnetworklib.exception.ApiException;

/**
 * Result of one api request: either the parsed model or the exception,
 * and whether it came from the network or the cache.
 */

public class AsyncApiResponse<T> {

    private T mResultModel;

    private ApiException mException;

    private IDataResponseListener.DataResponseMode mApiResponseMode =
            IDataResponseListener.DataResponseMode.API_RESPONSE_MODE_ONLINE;

    public AsyncApiResponse(T resultModel) {
        mResultModel = resultModel;
    }

    public AsyncApiResponse(ApiException exception) {
        mException = exception;
    }

    public T getResultModel() {
        return mResultModel;
    }

    public ApiException getException() {
        return mException;
    }

    public IDataResponseListener.DataResponseMode getApiResponseMode() {
        return mApiResponseMode;
    }

    public void setApiResponseMode(IDataResponseListener.DataResponseMode apiResponseMode) {
        mApiResponseMode = apiResponseMode;
    }
}
