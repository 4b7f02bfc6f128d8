/*
 * Kinds of analytics hit. Each model reports one through getType, and the models' toString uses
 * getValue's readable name.
 */
package com.calravik.analyticslib.core;

public enum AnalyticsDataType {
	EVENT ("Event"),
	SCREEN_VIEW ("Screen View"),
	EXCEPTION ("Exception");
	
	private String value;
	AnalyticsDataType(String value){
		this.value = value;
	}
	

	public String getValue() {
		return value;
	}
}
