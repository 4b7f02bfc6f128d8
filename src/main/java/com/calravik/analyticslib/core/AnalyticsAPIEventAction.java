/*
 * Two outcome constants, success and failure, for API call events.
 */
package com.calravik.analyticslib.core;

public enum  AnalyticsAPIEventAction {
	API_SUCCESS,
	API_FAIL;

}
