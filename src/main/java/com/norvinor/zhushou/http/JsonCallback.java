/*
 * An OkGo callback that shows the same network-error toast on any failed call; subclasses supply
 * the response conversion and the success handling.
 */
package com.norvinor.zhushou.http;

import android.content.Context;

import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.Response;
import com.norvinor.zhushou.R;
import com.norvinor.zhushou.util.toast.DialogUtils;

/** A callback of a screen: a failed call shows a toast. */
public abstract class JsonCallback<T> extends AbsCallback<T> {
    private final Context context;

    public JsonCallback(Context context) {
        this.context = context;
    }

    @Override
    public void onError(Response<T> response) {
        // Every kind of failure gets this one message; a subclass needing different handling must
        // override onError.
        DialogUtils.showToast(context, context.getString(R.string.net_error));
    }
}
