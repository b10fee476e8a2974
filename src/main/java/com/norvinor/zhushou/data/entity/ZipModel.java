package com.norvinor.zhushou.data.entity;

/** What a data-pack zip unpacks to: its unpacked size in bytes and the folder it goes to. */
public class ZipModel {
    private final long unSize;
    private final String exportPath;

    public ZipModel(long unSize, String exportPath) {
        this.unSize = unSize;
        this.exportPath = exportPath;
    }

    public long getUnSize() {
        return unSize;
    }

    public String getExportPath() {
        return exportPath;
    }
}
