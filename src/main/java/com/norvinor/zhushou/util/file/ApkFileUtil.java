package com.norvinor.zhushou.util.file;

import android.util.Log;

import java.io.File;

/**
 * File helpers of the download and package code.
 */
public class ApkFileUtil {
    public static boolean isFileExists(String path) {
        return path != null && new File(path).isFile();
    }

    public static boolean deleteFile(String path) {
        return path != null && new File(path).delete();
    }

    public static void logPath(String path) {
        Log.d("ApkFileUtil", "path: " + path);
    }

    /** The file's length, 0 when it does not exist. */
    public static long getFileSize(File file) {
        return file.exists() ? file.length() : 0;
    }
}
