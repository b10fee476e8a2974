package com.norvinor.zhushou.data.entity;

/** A backend answer read for its Code and Message. */
public class BaseJsonEntity {
    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
