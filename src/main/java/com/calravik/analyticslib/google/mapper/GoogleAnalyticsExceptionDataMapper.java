/*
 * Converts an exception data model into the parameter map of an exception hit, carrying its
 * description and fatal flag. Other model types yield an empty, non-null map.
 */
package com.calravik.analyticslib.google.mapper;

import com.google.android.gms.analytics.HitBuilders;
import com.calravik.analyticslib.core.AnalyticsDataType;
import com.calravik.analyticslib.core.AnalyticsExceptionDataModel;
import com.calravik.analyticslib.core.IAnalyticsDataMapper;
import com.calravik.analyticslib.core.IAnalyticsDataModel;

import java.util.HashMap;
import java.util.Map;

public class GoogleAnalyticsExceptionDataMapper implements IAnalyticsDataMapper {
    @Override
    public Map map(IAnalyticsDataModel data) {
        Map result = null;

        // The type check guards the cast below, so passing a screen or event model returns an
        // empty map instead of throwing.
        if(data.getType()== AnalyticsDataType.EXCEPTION) {
            AnalyticsExceptionDataModel exception= (AnalyticsExceptionDataModel) data;
            HitBuilders.ExceptionBuilder builder=new HitBuilders.ExceptionBuilder();
            builder.setDescription(exception.getExceptionDescription());
            builder.setFatal(exception.isFatal());
            result = builder.build();
        }
        if(result==null){
            result =new HashMap();
        }
        return result;
    }
}
