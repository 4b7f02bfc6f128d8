/*
 * Screen view hit model: a screen name plus the SCREEN_VIEW type fixed in the constructor.
 */
package com.calravik.analyticslib.core;

public class AnalyticsScreenViewDataModel implements IAnalyticsDataModel {
	private String screenName;

	private AnalyticsDataType type;
	
	public AnalyticsScreenViewDataModel(){
		this.type = AnalyticsDataType.SCREEN_VIEW;
	}
	
	public String getScreenName() {
		return screenName;
	}
	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	@Override
	public AnalyticsDataType getType() {
		return type;
	}

	@Override
	public String toString() {
		// Yields, for example, " Type = Screen View , Screen Name = Home". A name that was never
		// set prints as "null".
		return " Type = " + getType().getValue() + " , Screen Name = " + getScreenName();
	}
}
