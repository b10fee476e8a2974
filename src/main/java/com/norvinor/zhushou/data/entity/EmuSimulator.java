/*
 * A plain getter/setter bean for one emulator app: its package name, version code, whether it is
 * the default choice, download link and MD5.
 */
package com.norvinor.zhushou.data.entity;

/** One emulator app of a console type; a fastjson bean. */
public class EmuSimulator {
    private String packageName;
    private int versionCode;
    /**
     * By JavaBean naming, the accessors isDefault() and setDefault() name this property "default",
     * not "isDefault".
     */
    private boolean isDefault;
    private String fileLink;
    /**
     * Kept exactly as given; nothing in this class checks a file against it.
     */
    private String md5;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    public String getFileLink() {
        return fileLink;
    }

    public void setFileLink(String fileLink) {
        this.fileLink = fileLink;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }
}
