/*
 * Sets up process-wide state when the application starts: the application context and a
 * main-thread Handler, kept in static fields, the HTTP client and the emulator types. It then
 * registers two receivers for the life of the process: package changes reload the installed-app
 * list held by DownloadManager, and broadcast action 5 hands a finished download to the emulator
 * or the installer. The static getters return null until onCreate has run.
 */
package com.norvinor.zhushou;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import com.norvinor.zhushou.data.entity.DownloadEntity;
import com.norvinor.zhushou.http.MyOkGo;
import com.norvinor.zhushou.prefs.DownloadManager;
import com.norvinor.zhushou.service.MessageService;
import com.norvinor.zhushou.util.AppDataUtils;
import com.norvinor.zhushou.util.EmulatorUtil;
import com.norvinor.zhushou.util.broadcast.BroadcastActions;
import com.norvinor.zhushou.util.toast.NetworkUtils;

public class AppApplication extends Application {
    private static Context mApplicationContext;
    private static Handler mainHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        mApplicationContext = getApplicationContext();
        mainHandler = new Handler(Looper.getMainLooper());
        MyOkGo.init();
        AppDataUtils.loadEmuTypes(this);
        // Registered before any screen's receiver, so on an app install, update or removal the
        // installed list is loaded once, and every screen's hooks then read the same objects.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        // Package broadcasts carry a package: data URI, so without this scheme the filter would
        // match none of them.
        filter.addDataScheme("package");
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                DownloadManager.setInstalledApps(NetworkUtils.loadInstalledApps(context));
            }
        }, filter);
        // a finished download (or unpacked pack) is ready: open the installer, or the emulator game
        new BroadcastActions(this, new int[]{5}).register(message -> {
            // The message for action 5 must carry a DownloadEntity in obj; anything else fails
            // this cast.
            DownloadEntity download = (DownloadEntity) message.obj;
            // The sign of CN chooses the path: a CN of -1 launches the game in the emulator, while
            // 0 or more opens the installer.
            if (download.getCN() < 0) {
                EmulatorUtil.Companion.getInstance().launchGame(this, download);
            } else {
                MessageService.installDownload(this, download);
            }
        });
    }

    public static Context getmApplicationContext() {
        return mApplicationContext;
    }

    public static Handler getMainHandler() {
        return mainHandler;
    }
}
