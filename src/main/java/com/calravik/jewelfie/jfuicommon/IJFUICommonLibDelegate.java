package com.calravik.jewelfie.jfuicommon;

/**
 * Callbacks from the UI common library into the app.
 */
public interface IJFUICommonLibDelegate {

    /**
     * Called when a request fails with 401.
     *
     * @return true if the app has handled the failure (e.g. redirected to login)
     */
    boolean handleAuthenticationFailure();
}
