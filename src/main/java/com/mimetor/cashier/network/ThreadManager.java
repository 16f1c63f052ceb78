/*
 * Hands each runnable to one shared cached thread pool, which reuses idle threads and starts new
 * ones as needed.
 */
package com.mimetor.cashier.network;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs network work off the main thread.
 */
public class ThreadManager {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private ThreadManager() {
    }

    public static void execute(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }
}
