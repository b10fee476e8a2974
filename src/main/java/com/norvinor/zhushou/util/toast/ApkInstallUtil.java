package com.norvinor.zhushou.util.toast;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/** Installs package files. */
public class ApkInstallUtil {
    /** Opens the system installer on the file. */
    public static void install(Context context, String apkPath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Installs without asking, which needs root: without it the install fails with -1. */
    public static int silentInstall(Context context, String apkPath) {
        try {
            Process process = Runtime.getRuntime().exec(new String[]{"su", "-c", "pm install -r \"" + apkPath + "\""});
            return process.waitFor() == 0 ? 1 : -1;
        } catch (Exception e) {
            return -1;
        }
    }
}
