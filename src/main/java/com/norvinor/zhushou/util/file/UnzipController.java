package com.norvinor.zhushou.util.file;

import android.os.Environment;

import com.norvinor.zhushou.data.entity.ZipModel;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

/**
 * Unpacks a package file (an APK with its data folders) under a target folder; entry names are
 * read as GBK. The top-level APK is the output to install.
 */
public class UnzipController {
    private volatile boolean cancelled;
    private String outputPath;

    /** The unpacked size and the storage root it goes to, or null when the file is no readable zip. */
    public static ZipModel parseZip(String path) {
        try {
            ZipFile zipFile = new ZipFile(path, "GBK");
            long size = 0;
            for (Enumeration<ZipEntry> entries = zipFile.getEntries(); entries.hasMoreElements(); ) {
                size += Math.max(entries.nextElement().getSize(), 0);
            }
            zipFile.close();
            return new ZipModel(size, Environment.getExternalStorageDirectory().getAbsolutePath());
        } catch (IOException e) {
            return null;
        }
    }

    /** Blocks until every entry is written; false on a read or write error or a cancel. */
    public boolean unzip(String zipPath, String targetPath, long totalSize, ProgressListener listener) {
        long done = 0;
        byte[] buffer = new byte[8192];
        try {
            ZipFile zipFile = new ZipFile(zipPath, "GBK");
            try {
                String root = new File(targetPath).getCanonicalPath() + File.separator;
                for (Enumeration<ZipEntry> entries = zipFile.getEntries(); entries.hasMoreElements() && !cancelled; ) {
                    ZipEntry entry = entries.nextElement();
                    File file = new File(targetPath, entry.getName());
                    if (!file.getCanonicalPath().startsWith(root)) {
                        continue;
                    }
                    if (entry.isDirectory()) {
                        file.mkdirs();
                        continue;
                    }
                    file.getParentFile().mkdirs();
                    InputStream in = zipFile.getInputStream(entry);
                    OutputStream out = new FileOutputStream(file);
                    try {
                        for (int count; (count = in.read(buffer)) != -1 && !cancelled; ) {
                            out.write(buffer, 0, count);
                            done += count;
                            listener.onProgress(done);
                        }
                    } finally {
                        out.close();
                        in.close();
                    }
                    if (!entry.getName().contains("/") && entry.getName().toLowerCase().endsWith(".apk")) {
                        outputPath = file.getAbsolutePath();
                    }
                }
            } finally {
                zipFile.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return !cancelled;
    }

    public String getOutputPath() {
        return outputPath;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
