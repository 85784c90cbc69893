/*
 * Static entry points hand each Runnable to one of three shared executors. These are the
 * main-thread Handler, a pool of three threads for network and file work, and one thread for
 * database work.
 */
package com.solneto.xbqcore.base;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * 全局线程池：主线程、网络/文件IO、数据库IO
 */
public class AppExecutors {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Executor NETWORK_IO = Executors.newFixedThreadPool(3);
    /**
     * A single thread, so database tasks run one at a time in the order they were submitted.
     */
    private static final Executor DB_IO = Executors.newSingleThreadExecutor();

    public static void runOnUI(Runnable runnable) {
        MAIN.post(runnable);
    }

    public static void postUIDelayed(long delayedMillis, Runnable runnable) {
        MAIN.postDelayed(runnable, delayedMillis);
    }

    public static void runNetworkIO(Runnable runnable) {
        NETWORK_IO.execute(runnable);
    }

    public static void runDbIO(Runnable runnable) {
        DB_IO.execute(runnable);
    }
}
