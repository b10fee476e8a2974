package com.norvinor.zhushou.util.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.norvinor.zhushou.AppApplication;

/**
 * The app's settings file; AppPreferences reads and writes every key through getPreferences().
 */
public class BasePreferences {
    public static final String FILE_NAME = "app_preferences";

    public static SharedPreferences getPreferences() {
        return AppApplication.getmApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }
}
