/*
 * Builds the parameter map for a screen view hit. Other model types yield an empty, non-null map.
 */
package com.calravik.analyticslib.google.mapper;

import com.google.android.gms.analytics.HitBuilders;
import com.calravik.analyticslib.core.AnalyticsDataType;
import com.calravik.analyticslib.core.AnalyticsScreenViewDataModel;
import com.calravik.analyticslib.core.IAnalyticsDataMapper;
import com.calravik.analyticslib.core.IAnalyticsDataModel;

import java.util.HashMap;
import java.util.Map;

public class GoogleAnalyticsScreenDataMapper implements IAnalyticsDataMapper {
    @Override
    public Map map(IAnalyticsDataModel data) {
        Map result = null;
        if(data.getType()== AnalyticsDataType.SCREEN_VIEW) {
            AnalyticsScreenViewDataModel screenData= (AnalyticsScreenViewDataModel) data;
            HitBuilders.ScreenViewBuilder screenViewBuilder = new HitBuilders.ScreenViewBuilder();
            // The map carries no screen name. The service sets the screen name on the tracker
            // itself before sending, so this builder only supplies the screen view hit.
            result=screenViewBuilder.build();
        }

        if(result==null){
            result =new HashMap();
        }
        return result;
    }
}
