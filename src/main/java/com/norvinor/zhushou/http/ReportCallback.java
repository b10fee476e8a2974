/*
 * Serves requests whose answer is ignored: convertResponse reads nothing and returns null, and
 * onSuccess does nothing.
 */
package com.norvinor.zhushou.http;

import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.Response;

/** For reports whose answer nobody reads. */
public class ReportCallback extends AbsCallback<Object> {
    @Override
    public void onSuccess(Response<Object> response) {
    }

    @Override
    public Object convertResponse(okhttp3.Response response) {
        return null;
    }
}
