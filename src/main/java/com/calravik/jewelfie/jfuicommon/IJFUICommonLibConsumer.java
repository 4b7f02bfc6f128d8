package com.calravik.jewelfie.jfuicommon;

import android.content.Context;

import com.calravik.jewelfie.jfnetworklib.AppWorkingMode;
import com.calravik.jewelfie.jfnetworklib.SyncManagers.AbstractSyncManager;
import com.calravik.jewelfie.jfnetworklib.model.User;
import com.calravik.jewelfie.jfuicommon.utils.SyncManager;

/**
 * Has to be implemented by the user of the UI common library to bring the app's data
 * (context, user, tenant and sync managers) to the library.
 */
public interface IJFUICommonLibConsumer {

    Context getLibContext();

    AbstractSyncManager getSyncManager(SyncManager syncManager);

    User getCurrentUser();

    String getTenantLocale();

    /**
     * @return the ISO 4217 code of the tenant's currency, e.g. "INR"
     */
    String getTenantCurrency();

    AppWorkingMode getAppWorkingMode();

    IJFUICommonLibDelegate getLibDelegate();
}
