package com.calravik.jewelfie.jfuicommon;

import android.content.Context;

import com.calravik.jewelfie.jfnetworklib.AppWorkingMode;

/**
 * A Singleton manager class for the UI common library. It holds the app context and the
 * consumer that supplies the app's data to the library.
 */
public class JFUICommonLibManager {

    private static JFUICommonLibManager mSingletonLib;
    private static Context mContext;
    private IJFUICommonLibConsumer mListener;

    /**
     * get JFUICommonLibManager singleton instance
     *
     * @return JFUICommonLibManager singleton object
     */
    public static JFUICommonLibManager getInstance() {

        if (mSingletonLib == null)
            mSingletonLib = new JFUICommonLibManager();

        return mSingletonLib;
    }

    /**
     * initialises the UI common library with necessary values
     *
     * @param context  current context of app
     * @param listener consumer object used to get the app's data (user, tenant, sync managers)
     */
    public void initialiseLib(Context context, IJFUICommonLibConsumer listener) {

        mContext = context;
        mListener = listener;
    }

    public Context getContext() {

        return mContext;
    }

    public IJFUICommonLibConsumer getmListener() {

        return mListener;
    }

    /**
     * The working mode is the one the consumer reports at the time of the call.
     */
    public AppWorkingMode getAppWorkingMode() {

        return mListener.getAppWorkingMode();
    }
}
