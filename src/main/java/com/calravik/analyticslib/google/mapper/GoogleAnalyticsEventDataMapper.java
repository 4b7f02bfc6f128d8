/*
 * Converts an event data model into the parameter map of an analytics event hit. A model of any
 * other type yields an empty map, so callers always get a non-null map.
 */
package com.calravik.analyticslib.google.mapper;

import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.Gson;
import com.calravik.analyticslib.core.AnalyticsDataType;
import com.calravik.analyticslib.core.AnalyticsEventDataModel;
import com.calravik.analyticslib.core.IAnalyticsDataMapper;
import com.calravik.analyticslib.core.IAnalyticsDataModel;

import java.util.HashMap;
import java.util.Map;

public class GoogleAnalyticsEventDataMapper implements IAnalyticsDataMapper {
    @Override
    public Map map(IAnalyticsDataModel data) {
        Map result = null;
        if(data.getType()== AnalyticsDataType.EVENT) {
            AnalyticsEventDataModel eventData = (AnalyticsEventDataModel) data;
            HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder();
            eventBuilder.setCategory(eventData.getCategory());
            eventBuilder.setAction(eventData.getAction());
            // The label is serialised with Gson rather than passed through as it is. A plain
            // string label therefore arrives wrapped in JSON quotes: abc becomes "abc" with the
            // quotes included.
            String jsonString= new Gson().toJson(eventData.getLabel());
            eventBuilder.setLabel(jsonString.toString());
            if(eventData.getValue()!=null){
                eventBuilder.setValue(eventData.getValue());
            }
            result = eventBuilder.build();
        }
        if(result==null){
            result =new HashMap();
        }
        return result;
    }
}
