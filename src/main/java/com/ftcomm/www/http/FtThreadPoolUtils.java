/*
 * Wraps a cached thread pool that creates threads as needed, reuses idle ones and has no cap on
 * their count.
 */
package com.ftcomm.www.http;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The shared background pool for requests, downloads and load tasks.
 */
public class FtThreadPoolUtils {

    private static final ExecutorService POOL = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "FtThreadPool");
            // Daemon threads do not keep the process alive while work is pending.
            t.setDaemon(true);
            return t;
        }
    });

    public static void execute(Runnable runnable) {
        POOL.execute(runnable);
    }
}
