/*
 * Adds download progress and unpacking state to the app fields it inherits, so one object
 * describes both the app and its download. DownloadDao stores it as JSON of all its fields, so
 * progress, sizes and flags survive a restart, including fields with no getter such as
 * downloading. Bytes of a data pack and of an APK are counted apart and summed on read.
 */
package com.norvinor.zhushou.data.entity;

/**
 * The record of one download: the app it downloads, its status and sizes, and the unpacking of a
 * data pack. Status: -1 not started or failed, 0 downloading, 1 paused, 2 finished.
 */
public class DownloadEntity extends AppEntity {
    /**
     * Fixed so Java-serialized records stay readable; it is separate from AppEntity's own
     * serialVersionUID.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Starts at -1, so a new record counts as not started until a download begins.
     */
    private int status = -1;
    private boolean downloading;
    private long dataDownloadSize;
    private long apkDownloadSize;
    private long downloadBeforeSize;
    private float mCurrentSpeed;
    private String threadDownloadSize;
    private long zipSize;
    private long zipBeforeSize;
    private int zipStatus;
    private boolean cancelZip;
    private boolean zipException;
    private boolean installed;
    private int exceptionType;
    private long classId;
    private String cheat;
    private String unzipFileName;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setDownloading(boolean downloading) {
        this.downloading = downloading;
    }

    /** Bytes downloaded so far: a data pack counts in dataDownloadSize, an APK in apkDownloadSize. */
    public long getDownloadSize() {
        // Example: 300 data-pack bytes and 200 APK bytes give 500.
        return dataDownloadSize + apkDownloadSize;
    }

    public long getDataDownloadSize() {
        return dataDownloadSize;
    }

    public void setDataDownloadSize(long dataDownloadSize) {
        this.dataDownloadSize = dataDownloadSize;
    }

    public long getApkDownloadSize() {
        return apkDownloadSize;
    }

    public void setApkDownloadSize(long apkDownloadSize) {
        this.apkDownloadSize = apkDownloadSize;
    }

    public long getDownloadBeforeSize() {
        return downloadBeforeSize;
    }

    public void setDownloadBeforeSize(long downloadBeforeSize) {
        this.downloadBeforeSize = downloadBeforeSize;
    }

    public float getmCurrentSpeed() {
        return mCurrentSpeed;
    }

    public void setmCurrentSpeed(float mCurrentSpeed) {
        this.mCurrentSpeed = mCurrentSpeed;
    }

    public String getThreadDownloadSize() {
        return threadDownloadSize;
    }

    public void setThreadDownloadSize(String threadDownloadSize) {
        // Kept as one string; this class does not parse it.
        this.threadDownloadSize = threadDownloadSize;
    }

    public long getZipSize() {
        return zipSize;
    }

    public void setZipSize(long zipSize) {
        this.zipSize = zipSize;
    }

    public void addZipSize(long size) {
        // Adds to the running unpacked total, so 100 then 50 gives 150, while setZipSize sets the
        // total outright.
        this.zipSize += size;
    }

    public long getZipBeforeSize() {
        return zipBeforeSize;
    }

    public void setZipBeforeSize(long zipBeforeSize) {
        this.zipBeforeSize = zipBeforeSize;
    }

    public int getZipStatus() {
        return zipStatus;
    }

    public void setZipStatus(int zipStatus) {
        this.zipStatus = zipStatus;
    }

    public boolean isCancelZip() {
        return cancelZip;
    }

    public void setCancelZip(boolean cancelZip) {
        this.cancelZip = cancelZip;
    }

    public boolean isZipException() {
        return zipException;
    }

    public void setZipException(boolean zipException) {
        this.zipException = zipException;
    }

    /** 0 not installed, 1 installed: the index into the install status texts. */
    public int getInstallStatus() {
        return installed ? 1 : 0;
    }

    public void setInstalled(boolean installed) {
        this.installed = installed;
    }

    public int getExceptionType() {
        return exceptionType;
    }

    public long getClassId() {
        return classId;
    }

    public String getCheat() {
        return cheat;
    }

    public String getUnzipFileName() {
        return unzipFileName;
    }

    public void setUnzipFileName(String unzipFileName) {
        this.unzipFileName = unzipFileName;
    }
}
