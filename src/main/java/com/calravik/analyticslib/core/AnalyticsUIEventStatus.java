package com.calravik.analyticslib.core;

/**
 * Result states for sign-in, sign-up and log-out.
 */
public enum AnalyticsUIEventStatus {
    // sign in
    LOGIN_SUCCESS,
    LOGIN_FAIL,
    // sign up
    SIGN_UP_SUCCESS,
    SIGN_UP_FAIL,
    // log out
    LOGOUT_SUCCESS,
    LOGOUT_FAIL
}
