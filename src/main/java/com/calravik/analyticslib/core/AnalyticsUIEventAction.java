/*
 * UI event actions covering button clicks, the three sign-in kinds, new user registration and
 * logout. Each constant carries a readable label that getValue returns.
 */
package com.calravik.analyticslib.core;

public enum AnalyticsUIEventAction {
	BUTTON_CLICK("Button Clicked"),
    FACEBOOK_SIGN_IN("Facebook Sign In"),
    GUEST_SIGN_IN("Guest Sign In"),
    REGISTERED_SIGN_IN("Registered User Sign In"),
    NEW_USER("New User Registration"),
    LOGOUT("User Logged Out");

    private String value;
	private AnalyticsUIEventAction(String value){
		this.value = value;
	}
	public String getValue() {
		return value;
	}

}
