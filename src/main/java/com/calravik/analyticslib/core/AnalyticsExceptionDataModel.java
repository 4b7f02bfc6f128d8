/*
 * Exception hit model with a description from createExceptionHit and a fatal flag that starts as
 * false.
 */
package com.calravik.analyticslib.core;

public class AnalyticsExceptionDataModel implements IAnalyticsDataModel{
	private String exceptionDescription;
	private boolean fatal;
	private AnalyticsDataType type;

	public AnalyticsExceptionDataModel() {
		this.type = AnalyticsDataType.EXCEPTION;
	}


	public String getExceptionDescription() {
		return exceptionDescription;
	}
	public void setExceptionDescription(String exceptionDescription) {
		this.exceptionDescription = exceptionDescription;
	}
	public boolean isFatal() {
		return fatal;
	}
	public void setFatal(boolean fatal) {
		this.fatal = fatal;
	}
	@Override
	public AnalyticsDataType getType() {
		// Returns the constant directly. The type field set in the constructor holds the same
		// value.
		return AnalyticsDataType.EXCEPTION;
	}

	@Override
	public String toString() {
		// The fatal flag is left out of this text. Output looks like " Type = Exception ,
		// Exception Description = java.lang.IllegalStateException - com.example.Foo::bar".
		return " Type = " + getType().getValue() + " , Exception Description = " + getExceptionDescription();
	}
}
