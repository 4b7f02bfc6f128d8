/*
 * A deprecated base that keeps a listener and the task a subclass starts, so cancelRequest can
 * stop that task.
 */
package com.calravik.jewelfie.jfnetworklib.repositories;

import com.calravik.jewelfie.jfnetworklib.ApiAsyncTask;
import com.calravik.jewelfie.jfnetworklib.apiresponsehandler.IDataResponseListener;

@Deprecated
public class BaseRepository  {

    protected ApiAsyncTask<?> mApiAsyncTask;
    protected IDataResponseListener mListener;
    protected static final int TAKE_COUNT = 10;
    protected BaseRepository(IDataResponseListener listener) {
        this.mListener = listener;
    }

    /**
     * Cancels with interruption and then clears the field, so a second call does nothing.
     */
    public void cancelRequest() {
        if (mApiAsyncTask != null) {
            mApiAsyncTask.cancel(true);
            mApiAsyncTask = null;
        }
    }
}
