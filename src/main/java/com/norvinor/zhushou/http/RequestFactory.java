package com.norvinor.zhushou.http;

import android.content.Context;

import com.lzy.okgo.request.PostRequest;

/** Backend calls: a POST form request tagged with the screen that makes it. */
public class RequestFactory {
    public static <T> PostRequest<T> post(String url, Object tag) {
        return MyOkGo.post(url, tag);
    }

    @SuppressWarnings("rawtypes")
    public static PostRequest create(String url, Context context) {
        return post(url, context);
    }
}
