package com.norvinor.zhushou.util.file;

/**
 * Told how many bytes an unzip has written so far.
 */
public interface ProgressListener {
    void onProgress(long progress);
}
