/*
 * Parses a backend JSON answer into Code and Message, which the getters return; before parseResult
 * runs they hold 0 and null.
 */
package com.norvinor.zhushou.util.network.http;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/** A backend answer: Code (0 is success) and Message. */
public class BaseEntity {
    private int code;
    private String message;

    public void parseResult(String json) {
        JSONObject result = JSON.parseObject(json);
        // A missing Code reads as 0.
        code = result.getIntValue("Code");
        message = result.getString("Message");
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
