package com.calravik.jewelfie.jfnetworklib;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * A helper class used for running network requests and response deserialization
 *
 *
 */

public enum JewelfieExecutors {

    CachedExecutor(Executors.newCachedThreadPool());

    private Executor executorService;

    private JewelfieExecutors(Executor executorService) {
        this.executorService = executorService;
    }

    public Executor executor() {
        return executorService;
    }
}
