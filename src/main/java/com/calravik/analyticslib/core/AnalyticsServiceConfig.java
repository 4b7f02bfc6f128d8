/*
 * Abstract base for per-service settings: a production flag that defaults to true and a threshold
 * that defaults to 100.
 */
package com.calravik.analyticslib.core;

public abstract class AnalyticsServiceConfig
{
	public Boolean production = Boolean.TRUE;
	public int threshold = 100;
}
