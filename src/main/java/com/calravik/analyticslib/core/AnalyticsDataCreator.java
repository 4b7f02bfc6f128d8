/*
 * Static factories that build the three kinds of hit model: screen views, events and exceptions.
 * Each call fills a new model and returns it as IAnalyticsDataModel, so it can be passed to
 * AnalyticsServiceManager.send. Every method is synchronized on the class, so only one of these
 * factories runs at a time.
 */
package com.calravik.analyticslib.core;

public  class AnalyticsDataCreator {
	public synchronized static IAnalyticsDataModel createScreenViewHit(String screenName) {
		AnalyticsScreenViewDataModel screenViewDataModel = new AnalyticsScreenViewDataModel();
		screenViewDataModel.setScreenName(screenName);
		return screenViewDataModel;
	}

	public synchronized static  IAnalyticsDataModel createEventHit(AnalyticsEventCategory category,Object label, String action, Long value) {
		AnalyticsEventDataModel eventDataModel = new AnalyticsEventDataModel();
		// category must not be null. Because the enum has no toString override, this stores the
		// constant name, such as ANDROID, not its getValue label.
		eventDataModel.setCategory(category.toString());
		eventDataModel.setAction(action);
		eventDataModel.setLabel(label);
		eventDataModel.setValue(value);
		return eventDataModel;
	}

	public synchronized static IAnalyticsDataModel createExceptionHit(Exception e) {
		AnalyticsExceptionDataModel exceptionDataModel = new AnalyticsExceptionDataModel();
		String exceptionDesc = e.getClass().getCanonicalName();
		StackTraceElement[] stacktraceelements = e.getStackTrace();

		// Only the topmost frame is used. For example, "java.lang.IllegalStateException -
		// com.example.Foo::bar"; with no frames, the description is just the canonical class name.
		if (stacktraceelements != null && stacktraceelements.length > 0) {
			StackTraceElement stackTraceElement = stacktraceelements[0];
			exceptionDesc = exceptionDesc  + " - " + stackTraceElement.getClassName() + "::" + stackTraceElement.getMethodName();
		}
		exceptionDataModel.setExceptionDescription(exceptionDesc);
		return exceptionDataModel;
	}
	
}
