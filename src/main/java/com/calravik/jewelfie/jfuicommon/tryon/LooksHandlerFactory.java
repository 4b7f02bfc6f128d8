/*
 * Chooses the looks handler by app working mode: offline mode gets OfflineLooksHandler, and every
 * other mode gets OnlineLooksHandler.
 */
package com.calravik.jewelfie.jfuicommon.tryon;

import com.calravik.jewelfie.jfnetworklib.AppWorkingMode;
import com.calravik.jewelfie.jfuicommon.JFUICommonLibManager;

public class LooksHandlerFactory {
    public static AbstractLooksHandler getLooksHandler(String userId,
                                                       ILooksHandlerCallBackInterface callbackDestination,
                                                       ILooksHandlerDataSourceInterface dataSourceInterface) {
        AbstractLooksHandler looksHandler;

        if(JFUICommonLibManager.getInstance().getAppWorkingMode()== AppWorkingMode.AppWorkingModeOffline)
            looksHandler = new OfflineLooksHandler(userId, dataSourceInterface, callbackDestination);
        else {
            // The online constructor takes the callback before the data source, the reverse of the
            // offline one, so the two calls pass the same arguments in different orders.
            looksHandler = new OnlineLooksHandler(userId, callbackDestination, dataSourceInterface);
        }
        return looksHandler;
    }
}
