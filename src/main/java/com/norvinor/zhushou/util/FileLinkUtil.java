package com.norvinor.zhushou.util;

import android.os.Environment;

/**
 * Local file names and paths for download links. A plain download keeps its APK under the apps
 * folder by the link's name with ".apk"; a data pack keeps its archive there by the link's own name.
 */
public class FileLinkUtil {
    private static final String APPS_DIR = "/Android/data/com.norvinor.market/apps/";

    private static String linkName(String fileLink) {
        String name = fileLink.substring(fileLink.lastIndexOf('/') + 1);
        int query = name.indexOf('?');
        return query < 0 ? name : name.substring(0, query);
    }

    public static String getFileName(String fileLink) {
        String name = linkName(fileLink);
        int dot = name.lastIndexOf('.');
        return (dot < 0 ? name : name.substring(0, dot)) + ".apk";
    }

    public static String getLocalFilePath(String fileLink) {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + APPS_DIR + linkName(fileLink);
    }

    /** Emulator games keep their ROM under the app folder by ROM name, else by the link's name. */
    public static String getEmuFileName(int cn, String romName, String fileLink) {
        String name = StringUtils.isEmpty(romName) ? linkName(fileLink) : romName;
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/com.norvinor.market/" + name;
    }
}
