/*
 * Checks CommonUtil's price formatting and its error-message extraction. setUp initialises the
 * network library and the UI common library with an anonymous consumer. That consumer takes its
 * locale and currency from mTenant and returns null or online mode for everything else. Each
 * formatting test must therefore set mTenant before calling a formatter. The error test builds
 * ApiExceptions by hand with a JSON error model, a plain-text body and an empty body. With them it
 * checks the server's message, one field's message, the first field's message, the joined field
 * messages and the fallback to the status-code strings.
 */
package com.calravik.jewelfie.jfuicommon.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import com.calravik.jewelfie.jfnetworklib.AppWorkingMode;
import com.calravik.jewelfie.jfnetworklib.JFNetworkLibManager;
import com.calravik.jewelfie.jfnetworklib.SyncManagers.AbstractSyncManager;
import com.calravik.jewelfie.jfnetworklib.exception.ApiException;
import com.calravik.jewelfie.jfnetworklib.model.Tenant;
import com.calravik.jewelfie.jfnetworklib.model.User;
import com.calravik.jewelfie.jfuicommon.IJFUICommonLibConsumer;
import com.calravik.jewelfie.jfuicommon.IJFUICommonLibDelegate;
import com.calravik.jewelfie.jfuicommon.JFUICommonLibManager;
import com.calravik.jewelfie.jfuicommon.R;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Prices in the tenant's currency, and the text a failed request shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CommonUtilTest {

    private Context mContext;
    /**
     * Read when the consumer is called, so it can be set after setUp; a locale or currency lookup
     * while it is still null would throw a NullPointerException.
     */
    private Tenant mTenant;

    @Before
    public void setUp() {
        mContext = RuntimeEnvironment.getApplication();
        // Both libraries are initialised with the Robolectric application before any CommonUtil
        // call, the network library first.
        JFNetworkLibManager.getInstance().initialiseJFNetworkLib(mContext, "localhost/", null);
        // The app's side of the library, answering with the tenant the server sent.
        JFUICommonLibManager.getInstance().initialiseLib(mContext, new IJFUICommonLibConsumer() {
            public Context getLibContext() { return mContext; }
            public AbstractSyncManager getSyncManager(SyncManager syncManager) { return null; }
            public User getCurrentUser() { return null; }
            // Evaluated on each call, so it returns the tenant the running test has just set.
            public String getTenantLocale() { return mTenant.getLocale(); }
            public String getTenantCurrency() { return mTenant.getCurrency(); }
            public AppWorkingMode getAppWorkingMode() { return AppWorkingMode.AppWorkingModeOnline; }
            public IJFUICommonLibDelegate getLibDelegate() { return null; }
        });
    }

    @Test
    public void pricesAreFormattedInTheTenantsCurrency() {
        // Built with Gson from JSON keys Locale and Currency, so the model's field mapping is part
        // of what is tested.
        mTenant = new Gson().fromJson("{\"Locale\":\"en-US\",\"Currency\":\"INR\"}", Tenant.class);

        // 1250.5 comes out with a comma for thousands and two decimals, 1,250.50, after the
        // currency's symbol for en-US and INR.
        assertEquals("\u20B91,250.50", CommonUtil.getCurrencyFormattedPrice(1250.5));
        // The same number formatted without any currency symbol.
        assertEquals("1,250.50", CommonUtil.getCurrencyPriceInDecimalFormat(1250.5));
    }

    @Test
    public void failedRequestShowsTheServersOrTheStatusMessage() {
        // Status 400 with a body holding Message and an Errors list of ErrorField and ErrorMessage
        // pairs.
        ApiException badRequest = new ApiException(400, ApiException.API_EXCEPTION_TYPE.HTTP_EXCEPTION,
                "{\"Message\":\"The request is invalid.\",\"Errors\":["
                        + "{\"ErrorField\":\"Email\",\"ErrorMessage\":\"Email is already taken.\"},"
                        + "{\"ErrorField\":\"Password\",\"ErrorMessage\":\"Password is too short.\"}]}");
        assertEquals("The request is invalid.", CommonUtil.getErrorMessage(badRequest));
        // The field is asked for as password while the body says Password, so the lookup is
        // expected to ignore case.
        assertEquals("Password is too short.", CommonUtil.getSpecificErrorMessage(badRequest, "password"));
        assertEquals("Email is already taken.", CommonUtil.getErrorMessagefromFirstErrorField(badRequest));
        // All field messages are joined with a newline, in the order of the body.
        assertEquals("Email is already taken.\nPassword is too short.", CommonUtil.getSpecificFieldErrorMessage(badRequest));

        // a 400 whose body is no error model, such as a proxy's page
        ApiException plainBadRequest = new ApiException(400, ApiException.API_EXCEPTION_TYPE.HTTP_EXCEPTION, "Bad Request");
        // A body that isn't the error model falls back to the http_400 string resource.
        assertEquals(mContext.getString(R.string.http_400), CommonUtil.getErrorMessage(plainBadRequest));
        // The field lookup gives an empty string, not the status text, when there is no model to
        // search.
        assertEquals("", CommonUtil.getSpecificErrorMessage(plainBadRequest, "password"));
        assertEquals(mContext.getString(R.string.http_400), CommonUtil.getErrorMessagefromFirstErrorField(plainBadRequest));

        ApiException expiredSession = new ApiException(401, ApiException.API_EXCEPTION_TYPE.HTTP_EXCEPTION, "");
        // An empty body with status 401 falls back to the http_401 string resource.
        assertEquals(mContext.getString(R.string.http_401), CommonUtil.getErrorMessagefromFirstErrorField(expiredSession));
    }
}
