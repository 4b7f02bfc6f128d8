/*
 * Extends IDataResponseListener with a hook that lets an HTTPS caller decide whether to trust a
 * certificate chain, given an HttpsApiAsyncTask.UserTrustHandler.
 */
package com.calravik.jewelfie.jfnetworklib.apiresponsehandler;

import com.calravik.jewelfie.jfnetworklib.HttpsApiAsyncTask;

import java.security.cert.X509Certificate;

public interface HttpsApiResponseListener <T> extends IDataResponseListener<T> {

    boolean shouldTrustCertificate(X509Certificate[] chain, HttpsApiAsyncTask.UserTrustHandler userTrustHandler);
}
