/*
 * Carries an app's data between the server's JSON, the screens and the database. The page parsers
 * fill it field by field, so fields with only a getter, such as icon or cover, still receive
 * values. DownloadEntity extends it, and DownloadDao keys stored downloads on appId together with
 * versionCode, while checked stays out of Java serialization.
 */
package com.norvinor.zhushou.data.entity;

import java.io.Serializable;

/**
 * An app of the market as the lists, the detail screen and the download buttons use it. Parsed
 * from the server's JSON by field name.
 */
public class AppEntity implements Serializable {
    /**
     * A fixed serialVersionUID keeps serialized instances readable after compatible changes to the
     * class.
     */
    private static final long serialVersionUID = 1L;

    /**
     * With versionCode, identifies one download record: DownloadDao matches both rows and cached
     * objects on the pair.
     */
    private long appId;
    /**
     * As part of the download key, a new version code of the same app gets a separate record
     * instead of replacing the old one.
     */
    private int versionCode;
    private String packageName;
    private long size;
    private String title;
    private String icon;
    private String cover;
    private String version;
    private String oldVersion;
    private String updateInfo;
    private String tag;
    private int gameClassType;
    private String showTitle;
    private String showSubtitle;
    private int maxSdkVersion;
    private int sdkVersion;
    private int netDiskSum;
    private String netDisk;
    private String fileLink;
    private int type;
    private long mUnzipSize;
    /**
     * AppApplication branches on the sign of this value when a download is ready.
     */
    private int CN;
    private String romName;
    private String MD5;
    /**
     * Screen selection state only: being transient, Java serialization skips it and a deserialized
     * instance starts unchecked.
     */
    private transient boolean checked;

    public long getAppId() {
        return appId;
    }

    public void setAppId(long appId) {
        this.appId = appId;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIcon() {
        return icon;
    }

    public String getCover() {
        return cover;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getOldVersion() {
        return oldVersion;
    }

    public String getUpdateInfo() {
        return updateInfo;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getTag() {
        return tag;
    }

    public int getGameClassType() {
        return gameClassType;
    }

    public String getShowTitle() {
        return showTitle;
    }

    public String getShowSubtitle() {
        return showSubtitle;
    }

    public int getMaxSdkVersion() {
        return maxSdkVersion;
    }

    public int getSdkVersion() {
        return sdkVersion;
    }

    public int getNetDiskSum() {
        return netDiskSum;
    }

    public String getNetDisk() {
        return netDisk;
    }

    public void setNetDisk(String netDisk) {
        this.netDisk = netDisk;
    }

    public String getFileLink() {
        return fileLink;
    }

    public int getType() {
        return type;
    }

    public long getmUnzipSize() {
        return mUnzipSize;
    }

    public void setmUnzipSize(long mUnzipSize) {
        this.mUnzipSize = mUnzipSize;
    }

    /** Below 0 for an emulator game. */
    public int getCN() {
        return CN;
    }

    public String getRomName() {
        return romName;
    }

    public String getMD5() {
        return MD5;
    }
}
