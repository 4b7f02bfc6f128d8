/*
 * Holds requests passed to refresh while an access-token renewal runs, then replays them. refresh
 * cancels the given task, records it with its listener, and starts one high-priority
 * AuthenticationRepository.refreshAccessToken call unless renewAccessTokenTask shows one is
 * already in flight. On success the user data is updated and each recorded request is rebuilt and
 * restarted with its original listener. On error the queue is dropped and a local broadcast with
 * the un_auth_intent_action string is sent.
 */
package com.calravik.jewelfie.jfnetworklib.apimanager;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.calravik.jewelfie.jfnetworklib.AbstractRestClient;
import com.calravik.jewelfie.jfnetworklib.ApiAsyncTask;
import com.calravik.jewelfie.jfnetworklib.JFNetworkLibManager;
import com.calravik.jewelfie.jfnetworklib.R;
import com.calravik.jewelfie.jfnetworklib.ReqPriority;
import com.calravik.jewelfie.jfnetworklib.RestClient;
import com.calravik.jewelfie.jfnetworklib.apiresponsehandler.IDataResponseListener;
import com.calravik.jewelfie.jfnetworklib.exception.ApiException;
import com.calravik.jewelfie.jfnetworklib.model.LoginAuthenticatedResponse;
import com.calravik.jewelfie.jfnetworklib.repositories.AuthenticationRepository;

import java.util.Iterator;
import java.util.LinkedHashMap;

public class RenewAccessTokenManager {

    private static RenewAccessTokenManager renewAccessTokenManager;
    /**
     * Insertion order makes replays follow the order requests arrived; a task refreshed twice
     * keeps one entry.
     */
    private LinkedHashMap<ApiAsyncTask, IDataResponseListener> taskMap = new LinkedHashMap<>();
    private ApiAsyncTask renewAccessTokenTask = null;

    public synchronized static RenewAccessTokenManager getInstance() {
        if (renewAccessTokenManager == null) {
            renewAccessTokenManager = new RenewAccessTokenManager();
        }

        return renewAccessTokenManager;
    }

    public synchronized void refresh(ApiAsyncTask apiAsyncTask) {
        taskMap.put(apiAsyncTask, apiAsyncTask.getCallbackListener());
        apiAsyncTask.cancel(true);

        // Only the first caller starts renewal; later callers just queue until a callback resets
        // renewAccessTokenTask.
        if(renewAccessTokenTask == null) {
            renewAccessToken();
        }
    }

    private  void renewAccessToken() {

        renewAccessTokenTask = AuthenticationRepository.refreshAccessToken(renewAcessTokenCallbackListener, ReqPriority.HIGH);
    }

    private IDataResponseListener<LoginAuthenticatedResponse> renewAcessTokenCallbackListener = new IDataResponseListener<LoginAuthenticatedResponse>() {

        @Override
        public void onSuccess(LoginAuthenticatedResponse responseObject, DataResponseMode responseMode) {
            JFNetworkLibManager.getInstance().getDataSource().updateUser(responseObject);

            // Every queued task is replayed before the clear below, since restartQueuedTask looks
            // its listener up in taskMap.
            Iterator iterator = taskMap.keySet().iterator();

            while(iterator.hasNext()) {
                ApiAsyncTask apiAsyncTask  = (ApiAsyncTask) iterator.next();
                restartQueuedTask(apiAsyncTask);
            }

            taskMap.clear();
            renewAccessTokenTask = null;

        }

        @Override
        public void onError(ApiException ex) {
            // Queued tasks are discarded without their own listeners being called.
            taskMap.clear();
            renewAccessTokenTask = null;
            Intent intent = new Intent();
            intent.setAction(JFNetworkLibManager.getInstance().getContext().getResources().getString(R.string.un_auth_intent_action));
            LocalBroadcastManager.getInstance(JFNetworkLibManager.getInstance().getContext()).sendBroadcast(intent);
        }
    };

    private void restartQueuedTask(ApiAsyncTask apiAsyncTask) {
        IDataResponseListener callbackListener = taskMap.get(apiAsyncTask);
        // A fresh task is needed because the original was cancelled in refresh.
        ApiAsyncTask newTask = new ApiAsyncTask(callbackListener, apiAsyncTask.getmClassType());

        AbstractRestClient restClient = apiAsyncTask.getRestClientInExecution();
        // Only URL, HTTP method and a String body are carried over to the replayed request; other
        // body types are dropped.
        RestClient replay = new RestClient(restClient.getmUrl(), restClient.getmHttpMethod());
        if (restClient.getmBody() instanceof String) {
            replay.setBody((String) restClient.getmBody());
        }
        newTask.startRequestExecution(replay, ReqPriority.HIGH);
    }
}
