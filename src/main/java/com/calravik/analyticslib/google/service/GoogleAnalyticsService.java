/*
 * Sends analytics data models to a Google Analytics tracker. The constructor creates one tracker
 * from the configured tracker ID. Each send then sets up that tracker, sets the screen name for
 * screen views and picks a mapper by the model's type. It sends the mapped hit and then dispatches
 * queued hits at once.
 */
package com.calravik.analyticslib.google.service;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.calravik.analyticslib.core.AnalyticsDataType;
import com.calravik.analyticslib.core.AnalyticsScreenViewDataModel;
import com.calravik.analyticslib.core.IAnalyticsDataMapper;
import com.calravik.analyticslib.core.IAnalyticsDataModel;
import com.calravik.analyticslib.core.IAnalyticsService;
import com.calravik.analyticslib.google.mapper.GoogleAnalyticsEventDataMapper;
import com.calravik.analyticslib.google.mapper.GoogleAnalyticsExceptionDataMapper;
import com.calravik.analyticslib.google.mapper.GoogleAnalyticsScreenDataMapper;

import java.util.Map;

public class GoogleAnalyticsService implements IAnalyticsService {

    /**
     * Created once per service and shared by every send call.
     */
    private Tracker tracker;
    private GoogleAnalyticsServiceConfig config;

    //A context (i.e. activity or application) is required to create a service
    private Context context;

    public GoogleAnalyticsService(GoogleAnalyticsServiceConfig config,Context context){
        this.context=context;
        tracker = GoogleAnalytics.getInstance(context).newTracker(config.getTrackerID());
        this.config=config;
    }

    /**
     * Synchronized because the screen name is state on the shared tracker. Without it, two threads
     * could interleave setting a screen name and sending, and a hit could carry the other thread's
     * screen.
     */
    @Override
    public synchronized void send(IAnalyticsDataModel data) {
        //Screens are tracked manually, so the default automatic activity tracking is disabled
        tracker.enableAutoActivityTracking(false);
        tracker.enableExceptionReporting(true);

        if (data.getType() == AnalyticsDataType.SCREEN_VIEW) {
            AnalyticsScreenViewDataModel screenViewData = (AnalyticsScreenViewDataModel) data;
            String screenName = screenViewData.getScreenName();
            tracker.setScreenName(screenName);
        }

        IAnalyticsDataMapper mapper = this.getDataMapper(data.getType());
        if (mapper != null) {
            tracker.send((Map) mapper.map(data));
            // Forces queued hits to go out now instead of waiting for the periodic dispatch.
            GoogleAnalytics.getInstance(context).dispatchLocalHits();
        }
    }

    /**
     * Returns a new mapper on each call. Types other than event, screen view and exception give
     * null, and send then sends nothing.
     */
    @Override
    public IAnalyticsDataMapper getDataMapper(AnalyticsDataType type) {
        IAnalyticsDataMapper mapper = null;
        switch (type) {
            case EVENT:
                mapper = new GoogleAnalyticsEventDataMapper();
                break;
            case SCREEN_VIEW:
                mapper = new GoogleAnalyticsScreenDataMapper();
                break;
            case EXCEPTION:
                mapper = new GoogleAnalyticsExceptionDataMapper();
                break;
        }
        return mapper;
    }
}
