package com.calravik.jewelfie.jfnetworklib;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Executor for {@link ReqPriority#HIGH} requests, the ones a user is waiting for.
 * Each request gets a thread at once, so a slow background request never holds it up.
 */

public class ForegroundReqExecutor implements Executor {

    private static ForegroundReqExecutor mForegroundReqExecutor;

    private final ExecutorService mExecutorService;

    private ForegroundReqExecutor() {

        mExecutorService = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "ForegroundReq");
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    /**
     * get ForegroundReqExecutor singleton instance
     *
     * @return ForegroundReqExecutor singleton object
     */
    public static synchronized ForegroundReqExecutor getInstance() {

        if (mForegroundReqExecutor == null)
            mForegroundReqExecutor = new ForegroundReqExecutor();

        return mForegroundReqExecutor;
    }

    @Override
    public void execute(Runnable command) {

        mExecutorService.execute(onOwnThread(command));
    }

    /**
     * Runs the request on a thread of its own, started by the pool thread, which waits for it. A
     * request asking about an untrusted certificate waits on its thread's Looper and then quits
     * it, and a quit Looper cannot wait again, so no request may reuse that thread.
     */
    static Runnable onOwnThread(final Runnable command) {

        return new Runnable() {
            @Override
            public void run() {
                Thread request = new Thread(command, Thread.currentThread().getName());
                request.start();
                try {
                    request.join();
                } catch (InterruptedException e) {
                    request.interrupt();
                }
            }
        };
    }
}
