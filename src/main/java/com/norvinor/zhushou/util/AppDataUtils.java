package com.norvinor.zhushou.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.norvinor.zhushou.prefs.DownloadManager;
import com.norvinor.zhushou.util.broadcast.BroadcastActions;
import com.norvinor.zhushou.util.toast.NetworkUtils;

/** Installed-app events and actions. */
public class AppDataUtils {
    /** Reloads the installed apps and tells the screens (broadcast 8). */
    public static void onAppInstalled(Context context, String packageName) {
        DownloadManager.setInstalledApps(NetworkUtils.loadInstalledApps(context));
        context.sendBroadcast(new Intent(BroadcastActions.getAction(context, 8)));
    }

    /** Opens the system uninstaller for the package. */
    public static void uninstall(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
