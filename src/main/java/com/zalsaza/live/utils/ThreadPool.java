package com.zalsaza.live.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One worker thread for short background jobs. Tasks run one at a time in the order given, so a
 * stop posted after a start always runs after it.
 */
public class ThreadPool {
    private static final ExecutorService sExecutor = Executors.newSingleThreadExecutor();

    public static void asyncRun(Runnable task) {
        sExecutor.execute(task);
    }
}
