package com.calravik.analyticslib.core;

/**
 * A destination for hits, with one data mapper per data type.
 */
public interface IAnalyticsService {
	
	/**
	 * To send data to analytics service
	 */
	public void send(IAnalyticsDataModel analyticsDataModel);
	/**
	 * To get Analytics data mapper
	 */
	public IAnalyticsDataMapper getDataMapper(AnalyticsDataType type);
}
