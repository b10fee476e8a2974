/*
 * Lazily creates a single dispatcher that owns one started FileDownloadThread and hands every
 * submitted task to it.
 */
package com.norvinor.zhushou.util.network.downloads;

import android.content.Context;

import com.norvinor.zhushou.util.thread.FileDownloadThread;

public class DownloadDispatcher {
    private static DownloadDispatcher instance;
    private final FileDownloadThread thread;

    private DownloadDispatcher(Context context) {
        this.thread = new FileDownloadThread(context);
        this.thread.start();
    }

    /**
     * Only the first caller's context reaches the thread; later contexts are ignored.
     */
    private static synchronized void ensureInstance(Context context) {
        if (instance == null) {
            instance = new DownloadDispatcher(context);
        }
    }

    /**
     * Synchronized with ensureInstance so that concurrent first calls cannot start two threads; a
     * null context or task is dropped silently.
     */
    public static synchronized void addTask(Context context, FileTask fileTask) {
        if (context == null || fileTask == null) {
            return;
        }
        ensureInstance(context);
        instance.thread.submit(fileTask);
    }
}
