package com.calravik.jewelfie.jfnetworklib;

import android.content.Context;

import com.calravik.jewelfie.jfnetworklib.model.APIConfiguration;
import com.calravik.jewelfie.jfnetworklib.model.DeviceModel;
import com.calravik.jewelfie.jfnetworklib.model.LoginAuthenticatedResponse;
import com.calravik.jewelfie.jfnetworklib.model.Tenant;
import com.calravik.jewelfie.jfnetworklib.model.User;
import com.calravik.jewelfie.jfnetworklib.util.ApiConfigType;

import java.util.HashMap;

/**
 * A Singleton manager class for network library
 *
 *
 */

public class JFNetworkLibManager {

    private static JFNetworkLibManager mSingletonLib;
    private JFNetworkLibDataSource mDataSource;
    private static Context mContext;
    private static String mBaseUrl;

    /**
     * get JFNetworkLibManager singleton instance
     *
     * @return JFNetworkLibManager singleton object
     */
    public static JFNetworkLibManager getInstance() {

        if(mSingletonLib==null)
            mSingletonLib = new JFNetworkLibManager();

        return mSingletonLib;
    }

    /**
     * iniialises the network library with necessary values
     * @param context current context of app
     * @param baseUrl base url used for server communication
     * @param dataSource datasource object used to extract network related data from shared memory
     */
    public void initialiseJFNetworkLib(Context context, String baseUrl, JFNetworkLibDataSource dataSource) {

        mContext = context;
        mBaseUrl = baseUrl;
        mDataSource = dataSource;
    }

    public Context getContext(){

        return mContext;
    }

    public String getBaseUrl(){

        return mBaseUrl;
    }

    public JFNetworkLibDataSource getDataSource() {
        return mDataSource;
    }

    /**
     * Abstract datasource class that has to be implemented
     * by network utility user to bring public data required for network operations
     */
    public static interface JFNetworkLibDataSource {
        User getAppUser();

        Tenant getTenant();

        AppWorkingMode getAppWorkingMode();

        DeviceModel getDeviceModel();

        HashMap<ApiConfigType, APIConfiguration> getExtraConfig();

        void updateUser(LoginAuthenticatedResponse loginAuthenticatedResponse);

        User getContextUser();
    }
}
