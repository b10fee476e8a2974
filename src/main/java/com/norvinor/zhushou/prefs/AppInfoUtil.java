package com.norvinor.zhushou.prefs;

import android.content.Context;

/**
 * App-wide helpers that need a context; init is called by every screen.
 */
public class AppInfoUtil {
    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
