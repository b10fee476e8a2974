/*
 * Turns the backend's JSON envelope into typed callbacks. OkGo first calls convertResponse on the
 * body, which stores code, message and paging in fields, then calls onSuccess(Response), which
 * routes by the stored code. Because those fields carry state between the two calls, one instance
 * serves one request.
 */
package com.norvinor.zhushou.http;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.Response;
import com.norvinor.zhushou.data.entity.BaseBodyEntity;

/**
 * Reads the backend's answer {"Code", "Message", "PageSize", "Data"}: parseResponse turns Data into
 * the body; Code 0 goes to onSuccess(BaseBodyEntity), any other code and a failed call to
 * onError(code, message, data).
 */
public abstract class ResponseCallback<T> extends AbsCallback<T> {
    private int code;
    private String message;
    private BaseBodyEntity<T> data;

    public T parseResponse(JSON json, JSONObject result) {
        return null;
    }

    public void onSuccess(BaseBodyEntity<T> data) {
    }

    public void onError(int code, String message, BaseBodyEntity<T> data) {
    }

    @Override
    public T convertResponse(okhttp3.Response response) throws Throwable {
        JSONObject result = JSON.parseObject(response.body().string());
        Object json = result.get("Data");
        // Data that is not a JSON object or array (a string, a number or null) reaches
        // parseResponse as null, so subclasses can still read it from result.
        T body = parseResponse(json instanceof JSON ? (JSON) json : null, result);
        code = result.getIntValue("Code");
        message = result.getString("Message");
        data = new BaseBodyEntity<>(result.getIntValue("PageSize"), body);
        return body;
    }

    @Override
    public void onSuccess(Response<T> response) {
        if (code == 0) {
            onSuccess(data);
        } else {
            onError(code, message, data);
        }
    }

    @Override
    public void onError(Response<T> response) {
        Throwable e = response.getException();
        // A transport or parse failure reports code -1 with null data and the exception's message,
        // or null when there is no exception.
        onError(-1, e == null ? null : e.getMessage(), null);
    }
}
