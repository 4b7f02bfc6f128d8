/*
 * Turns a hit model into a service-specific object. IAnalyticsService.getDataMapper supplies one
 * for each data type.
 */
package com.calravik.analyticslib.core;

public interface IAnalyticsDataMapper {
	public Object map(IAnalyticsDataModel analyticsObjRepresentation);
}
