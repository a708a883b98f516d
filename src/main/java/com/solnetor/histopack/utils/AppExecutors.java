package com.solnetor.histopack.utils;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Holds the app-wide executor for work that must stay off the main thread: network calls,
 * blockchain requests and the database writes that follow them.
 */
public class AppExecutors {

    private static final Object LOCK = new Object();
    private static AppExecutors sInstance;
    private final Executor networkIO;

    private AppExecutors(Executor networkIO) {
        this.networkIO = networkIO;
    }

    public static AppExecutors getInstance() {
        if (sInstance == null) {
            synchronized (LOCK) {
                if (sInstance == null) {
                    sInstance = new AppExecutors(Executors.newFixedThreadPool(3));
                }
            }
        }
        return sInstance;
    }

    public Executor networkIO() {
        return networkIO;
    }
}
