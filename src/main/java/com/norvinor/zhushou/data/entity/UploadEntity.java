package com.norvinor.zhushou.data.entity;

/** The answer to a picture upload: Code, and the links of the stored pictures joined by "|". */
public class UploadEntity {
    private int code;
    private String fileLink;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getFileLink() {
        return fileLink;
    }

    public void setFileLink(String fileLink) {
        this.fileLink = fileLink;
    }
}
