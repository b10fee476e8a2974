package com.norvinor.zhushou.util;

import com.norvinor.zhushou.data.entity.DownloadEntity;
import com.norvinor.zhushou.AppApplication;
import com.norvinor.zhushou.util.toast.FileDirUtil;

/** Where a download's file is stored, from its file link. */
public class FileLinkUtil {
    private static final String DIR = "/Android/data/com.norvinor.market/";

    /** The last part of the link, without its query. */
    private static String linkName(String fileLink) {
        String name = fileLink == null ? "" : fileLink;
        int query = name.indexOf('?');
        if (query >= 0) {
            name = name.substring(0, query);
        }
        return name.substring(name.lastIndexOf('/') + 1);
    }

    /** The package file's name: the link's name with ".apk", so a data pack's APK and its archive differ. */
    public static String getFileName(String fileLink) {
        String name = linkName(fileLink);
        int dot = name.lastIndexOf('.');
        return (dot < 0 ? name : name.substring(0, dot)) + ".apk";
    }

    /** The full path of a data pack. */
    public static String getLocalFilePath(String fileLink) {
        return root() + "data/" + linkName(fileLink);
    }

    /** The full path of an emulator game file: the ROM name when there is one, else the link's file name. */
    public static String getEmuFileName(int cn, String romName, String fileLink) {
        return root() + "roms/" + (StringUtils.isEmpty(romName) ? linkName(fileLink) : romName);
    }

    private static String root() {
        return FileDirUtil.getStorageRoot(AppApplication.getmApplicationContext()) + DIR;
    }

    /** The full path of an app's package file. */
    public static String getApkPath(String fileLink) {
        return root() + "apps/" + getFileName(fileLink);
    }

    /** The package file of an app, or the game file of an emulator game (cn below 0). */
    public static String getApkPath(int cn, String romName, String fileLink) {
        return cn < 0 ? getEmuFileName(cn, romName, fileLink) : getApkPath(fileLink);
    }

    public static String getZipPath(String fileLink) {
        return getLocalFilePath(fileLink);
    }

    /** A data pack's archive; for an emulator game (cn below 0) what its archive was unpacked to, "" before. */
    public static String getZipPath(DownloadEntity download) {
        if (download.getCN() < 0) {
            return download.getUnzipFileName() == null ? "" : download.getUnzipFileName();
        }
        return getZipPath(download.getFileLink());
    }

    /** The folder that an emulator game's archive is unpacked into: the ROM (or link) name without its extension. */
    public static String getExtractPath(int cn, String romName, String fileLink) {
        String name = StringUtils.isEmpty(romName) ? linkName(fileLink) : romName;
        int dot = name.lastIndexOf('.');
        return root() + "games/" + (dot > 0 ? name.substring(0, dot) : name);
    }
}
