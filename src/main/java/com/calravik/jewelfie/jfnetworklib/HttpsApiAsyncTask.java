/*
 * Handles trust decisions for HTTPS certificates that need the user's approval. For HTTPS urls,
 * the task installs a JewelfieTrustManager that receives this task as its TrustValidator.
 * isCertificateTrusted hands the certificates and a UserTrustHandler to the listener. It then
 * blocks on a looper until the handler gets an accept or reject message, or a 60-second timeout
 * message. The handler stores the decision in mCertStatus and quits the looper. Trust is granted
 * only when that status is USER_ACCEPT.
 */
package com.calravik.jewelfie.jfnetworklib;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.calravik.jewelfie.jfnetworklib.apimanager.JewelfieTrustManager;
import com.calravik.jewelfie.jfnetworklib.apiresponsehandler.HttpsApiResponseListener;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;

/**
 * A custom Async task which is used to handle custom certification of URL requests
 *
 * This class handles making the https happen and cert validation
 *
 * @see ApiAsyncTask
 *
 *
 */

public class HttpsApiAsyncTask<T> extends ApiAsyncTask<T> implements
        JewelfieTrustManager.TrustValidator {

    /**
     * Sixty seconds (60 * 1000 ms) before the timeout message ends the wait if no answer arrives.
     */
    private static final int USER_INPUT_TIMEOUT = 60 * 1000;

    /**
     * Decision written by UserTrustHandler; starts as NO_USER_INPUT and is read once the looper
     * stops.
     */
    private CertificateAuthStatus mCertStatus;

    private HttpsApiResponseListener mListener;

    private enum CertificateAuthStatus {
        NO_USER_INPUT, USER_REJECT, USER_ACCEPT
    }

    public HttpsApiAsyncTask(HttpsApiResponseListener listener, Class<T> responseClass) {

        super(listener,responseClass);
        mListener = listener;
        mCertStatus = CertificateAuthStatus.NO_USER_INPUT;
    }

    @Override
    protected HttpURLConnection getUrlConnection(AbstractRestClient restClient) throws IOException {

        // Only HTTPS urls get the custom trust manager; other urls go straight to the base
        // connection.
        if (restClient.isUrlHttps()) {

            // set HttpsURLConnection trust manager
            restClient.setCustomTrustManagers(new TrustManager[]{
                    new JewelfieTrustManager(this)});
        }
        return super.getUrlConnection(restClient);
    }


    @Override
    public boolean isCertificateTrusted(final X509Certificate[] certs) {

        // Asks the listener and waits on a looper until the user answers or the timeout fires
        boolean isTrusted = false;
        if (mListener != null) {

            boolean loopAlreadyPrepared = true;
            HandlerThread trustThread = null;

            Looper myLooper = Looper.myLooper();
            // A thread without a looper gets one prepared here and runs it itself; otherwise a new
            // HandlerThread supplies the looper and this thread waits on it with join.
            if (myLooper == null) {

                Looper.prepare();
                myLooper = Looper.myLooper();
                loopAlreadyPrepared = false;
            } else {

                trustThread = new HandlerThread("UserTrustHandler");
                trustThread.start();
                myLooper = trustThread.getLooper();
            }

            final UserTrustHandler userTrustHandler = new UserTrustHandler(myLooper);
            // The timeout is queued before the listener is asked, so the wait ends after 60 s even
            // with no answer; whichever message arrives first quits the looper.
            userTrustHandler.sendMessageDelayed(userTrustHandler.getTimeoutMessage(),
                    USER_INPUT_TIMEOUT);
            // The handler is passed so the listener can reply with its accept or reject message.
            mListener.shouldTrustCertificate(certs, userTrustHandler);

            if (!loopAlreadyPrepared) {
                // Blocks here until handleMessage quits this thread's looper.
                Looper.loop();
            } else {
                try {
                    // join returns once the handler quits the HandlerThread's looper and that
                    // thread ends.
                    trustThread.join();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }

            // Reject, timeout and no answer all give false.
            isTrusted = (mCertStatus == CertificateAuthStatus.USER_ACCEPT);
        }
        return isTrusted;
    }

    public class UserTrustHandler extends Handler {

        private final int USER_INPUT = 1;
        private final int TIMEOUT = 2;

        public UserTrustHandler(Looper looper) {

            super(looper);
        }

        @Override
        public void handleMessage(Message msgFromClient) {

            super.handleMessage(msgFromClient);

            switch (msgFromClient.what) {

                case USER_INPUT:
                    // USER_INPUT messages carry the CertificateAuthStatus in obj, as built by
                    // getAcceptMessage or getRejectMessage.
                    mCertStatus = (CertificateAuthStatus) msgFromClient.obj;
                    break;
                case TIMEOUT:
                    break;
            }
            // Every handled message, input or timeout, stops the looper, which releases the wait
            // in isCertificateTrusted.
            getLooper().quit();
        }

        public Message getAcceptMessage() {

            return obtainMessage(USER_INPUT, CertificateAuthStatus.USER_ACCEPT);
        }

        public Message getRejectMessage() {
            return obtainMessage(USER_INPUT, CertificateAuthStatus.USER_REJECT);
        }

        public Message getTimeoutMessage() {
            return obtainMessage(TIMEOUT);
        }
    }
}
