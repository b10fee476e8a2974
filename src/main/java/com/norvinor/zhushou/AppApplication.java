package com.norvinor.zhushou;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.norvinor.zhushou.http.MyOkGo;

public class AppApplication extends Application {
    private static Context mApplicationContext;
    private static Handler mainHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        mApplicationContext = getApplicationContext();
        mainHandler = new Handler(Looper.getMainLooper());
        MyOkGo.init();
    }

    public static Context getmApplicationContext() {
        return mApplicationContext;
    }

    public static Handler getMainHandler() {
        return mainHandler;
    }
}
