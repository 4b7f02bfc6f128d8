package com.calravik.jewelfie.jfnetworklib;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Executor for {@link ReqPriority#LOW} requests (sync and prefetch).
 * A small fixed pool, so background requests queue up instead of crowding the network.
 */

public class BackgroundReqExecutor implements Executor {

    private static final int POOL_SIZE = 2;

    private static BackgroundReqExecutor mBackgroundReqExecutor;

    private final ExecutorService mExecutorService;

    private BackgroundReqExecutor() {

        mExecutorService = Executors.newFixedThreadPool(POOL_SIZE, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "BackgroundReq");
                thread.setDaemon(true);
                thread.setPriority(Thread.MIN_PRIORITY);
                return thread;
            }
        });
    }

    /**
     * get BackgroundReqExecutor singleton instance
     *
     * @return BackgroundReqExecutor singleton object
     */
    public static synchronized BackgroundReqExecutor getInstance() {

        if (mBackgroundReqExecutor == null)
            mBackgroundReqExecutor = new BackgroundReqExecutor();

        return mBackgroundReqExecutor;
    }

    @Override
    public void execute(Runnable command) {

        mExecutorService.execute(ForegroundReqExecutor.onOwnThread(command));
    }
}
