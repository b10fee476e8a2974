/*
 * Sends a debug-level log line; a null message is logged as the text "null".
 */
package com.norvinor.core.utils;

import android.util.Log;

public class LogUtils {
    public static void print(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }
}
