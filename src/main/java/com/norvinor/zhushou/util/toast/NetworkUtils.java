package com.norvinor.zhushou.util.toast;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.support.v4.content.ContextCompat;

import com.norvinor.zhushou.data.entity.AppEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class NetworkUtils {
    /** The apps that Android reports installed, system apps left out: name, package, version and APK size. */
    public static List<AppEntity> loadInstalledApps(Context context) {
        PackageManager pm = context.getPackageManager();
        List<AppEntity> apps = new ArrayList<>();
        for (PackageInfo info : pm.getInstalledPackages(0)) {
            ApplicationInfo appInfo = info.applicationInfo;
            if (appInfo == null || (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                continue;
            }
            AppEntity app = new AppEntity();
            app.setPackageName(info.packageName);
            app.setTitle(String.valueOf(appInfo.loadLabel(pm)));
            app.setVersion(info.versionName);
            app.setVersionCode(info.versionCode);
            app.setSize(appInfo.sourceDir == null ? 0 : new File(appInfo.sourceDir).length());
            apps.add(app);
        }
        return apps;
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** Free bytes on the external storage that the app writes to. */
    public static long getAvailableSize(Context context) {
        return new File(FileDirUtil.getStorageRoot(context)).getUsableSpace();
    }

    /** Free bytes of the app's internal storage. */
    public static long getFreeSpace() {
        return android.os.Environment.getDataDirectory().getUsableSpace();
    }

    /** The installed version code of the package, -1 when it is not installed. */
    public static int getInstalledVersionCode(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (Exception e) {
            return -1;
        }
    }

    /** -1 no network, 0 mobile data, 1 Wi-Fi. */
    public static int getNetworkType(Context context) {
        if (!isNetworkConnected(context)) {
            return -1;
        }
        return isWifiConnected(context) ? 1 : 0;
    }

    /** "sys_miui" on Xiaomi's system, else "". */
    public static String getSystemType() {
        return "Xiaomi".equalsIgnoreCase(android.os.Build.MANUFACTURER) ? "sys_miui" : "";
    }

    /** The roots of the external storages: the primary one, then the removable ones. */
    public static String[] getStoragePaths(Context context) {
        List<String> paths = new ArrayList<>();
        paths.add(FileDirUtil.getStorageRoot(context));
        File[] dirs = ContextCompat.getExternalFilesDirs(context, null);
        for (int i = 1; i < dirs.length; i++) {
            int end = dirs[i] == null ? -1 : dirs[i].getAbsolutePath().indexOf("/Android/data/");
            if (end > 0) {
                paths.add(dirs[i].getAbsolutePath().substring(0, end));
            }
        }
        return paths.toArray(new String[0]);
    }

    /** Total bytes of the primary external storage. */
    public static long getTotalSize() {
        return Environment.getExternalStorageDirectory().getTotalSpace();
    }
}
