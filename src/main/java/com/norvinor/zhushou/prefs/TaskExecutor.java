/*
 * One process-wide cached thread pool: execute gives each task to an idle thread or starts a new
 * one, with no bound on the number of threads.
 */
package com.norvinor.zhushou.prefs;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The app's one executor for background work. */
public class TaskExecutor {
    private static final TaskExecutor instance = new TaskExecutor();
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static TaskExecutor getInstance() {
        return instance;
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }
}
