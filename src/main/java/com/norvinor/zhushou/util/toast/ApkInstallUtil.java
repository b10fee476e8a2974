package com.norvinor.zhushou.util.toast;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

/**
 * Installs APK files: through the system installer, or silently with root.
 */
public class ApkInstallUtil {
    /** Opens the system installer on the APK. */
    public static void install(Context context, String path) {
        File file = new File(path);
        Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file)
                : Uri.fromFile(file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    /**
     * Installs with "pm install -r" as root. 1 when pm reports success, -110 (internal error) when
     * it fails or there is no root.
     */
    public static int silentInstall(Context context, String path) {
        try {
            Process process = Runtime.getRuntime().exec(new String[]{"su", "-c", "pm install -r \"" + path + "\""});
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            boolean success = false;
            for (String line; (line = reader.readLine()) != null; ) {
                success |= line.startsWith("Success");
            }
            process.waitFor();
            return success ? 1 : -110;
        } catch (Exception e) {
            return -110;
        }
    }
}
