package com.norvinor.zhushou.http;

import android.content.Context;

import com.alibaba.fastjson.JSON;

/** A {@link JsonCallback} that reads the answer into the given class. */
public abstract class BaseJsonCallback<T> extends JsonCallback<T> {
    private final Class<T> type;

    public BaseJsonCallback(Context context, Class<T> type) {
        super(context);
        this.type = type;
    }

    @Override
    public T convertResponse(okhttp3.Response response) throws Throwable {
        return JSON.parseObject(response.body().string(), type);
    }
}
