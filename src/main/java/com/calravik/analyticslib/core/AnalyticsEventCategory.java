/*
 * Event categories with readable labels. createEventHit records the constant name from toString as
 * the category, not the getValue label.
 */
package com.calravik.analyticslib.core;

public enum AnalyticsEventCategory {
	UI("UI Event"), API("API Event"), USER_ACTION("User Action Event"), TRANSACTIONS("Transaction Event"), ANDROID(
			"Android Event");

	private String value;

	AnalyticsEventCategory(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
