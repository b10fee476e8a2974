package com.norvinor.zhushou.downloader;

import java.util.List;

/** Progress of one download: the bytes each thread has done, and their speeds in bytes a second. */
public abstract class ProgressCallback {
    /** Bytes that were on disk when the download started. */
    protected final long startSize;

    public ProgressCallback(long startSize) {
        this.startSize = startSize;
    }

    protected abstract void onProgress(List<Long> completedSize, long fileSize, float lenProgress, List<Float> curSpeed);

    public abstract void onUpdate(long completedSize, long fileSize, float lenProgress, float curSpeed);
}
