/*
 * Contract for an asynchronous request: execute starts it at a given priority and returns an
 * IDataAsyncTask, listeners receive the result, and cancel takes a may-interrupt flag and reports
 * success as a boolean.
 */
package com.calravik.jewelfie.jfnetworklib.util;

import com.calravik.jewelfie.jfnetworklib.ReqPriority;
import com.calravik.jewelfie.jfnetworklib.apiresponsehandler.IDataResponseListener;

public interface IDataAsyncTask {


    public IDataAsyncTask execute(ReqPriority priority);

    public void addListener(IDataResponseListener iDataResponseListener);

    public boolean cancel(boolean mayInterruptIfRuning);


}
