package com.norvinor.zhushou.util.file;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * File helpers of the download and package code.
 */
public class ApkFileUtil {
    public static boolean isFileExists(String path) {
        return path != null && new File(path).isFile();
    }

    public static boolean deleteFile(String path) {
        return path != null && new File(path).delete();
    }

    public static void logPath(String path) {
        Log.d("ApkFileUtil", "path: " + path);
    }

    /** The file's length, 0 when it does not exist. */
    public static long getFileSize(File file) {
        return file.exists() ? file.length() : 0;
    }

    /** The file's length, 0 when it is missing. */
    public static long getSize(String path) {
        return path == null ? 0 : new File(path).length();
    }

    /** The file's MD5 in upper-case hex, null when it cannot be read. */
    public static String getMd5(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                digest.update(buffer, 0, n);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /** The bytes that the archive unpacks to, 0 when it is no readable zip. */
    public static long getUnzipSize(String path) {
        com.norvinor.zhushou.data.entity.ZipModel zip = UnzipController.parseZip(path);
        return zip == null ? 0 : zip.getUnSize();
    }

    /**
     * Unpacks the game's archive into destDir, counting the bytes written in the game's zip size. Returns the
     * one file that the archive held, else destDir; "" when it fails.
     */
    public static String unzip(String path, String destDir, com.norvinor.zhushou.data.entity.DownloadEntity game) {
        if (!new UnzipController().unzip(path, destDir, game.getmUnzipSize(), game::setZipSize)) {
            return "";
        }
        File[] files = new File(destDir).listFiles();
        return files != null && files.length == 1 && files[0].isFile() ? files[0].getAbsolutePath() : destDir;
    }
}
