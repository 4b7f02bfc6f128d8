/*
 * Common type for every hit model. getType names the kind of hit, the same enum that getDataMapper
 * takes.
 */
package com.calravik.analyticslib.core;

public interface IAnalyticsDataModel {

	public AnalyticsDataType getType();

}
