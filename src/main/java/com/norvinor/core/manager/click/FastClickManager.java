package com.norvinor.core.manager.click;

import android.os.SystemClock;

/**
 * Guards against double clicks: a click within the given time after the last accepted one is a
 * repeat.
 */
public class FastClickManager {
    private static long lastClickTime = -1;

    public static synchronized boolean isFastClick(long ms) {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime >= 0 && now - lastClickTime < ms) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
