package com.norvinor.zhushou.util.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Main-thread handler that holds its listener weakly, so a pending message does not keep a closed
 * screen alive; messages that arrive after the listener is gone are dropped.
 */
public class WeakHandler<T extends MessageListener> extends Handler {
    private final WeakReference<T> listener;

    public WeakHandler(T listener) {
        super(Looper.getMainLooper());
        this.listener = new WeakReference<>(listener);
    }

    @Override
    public void handleMessage(Message msg) {
        T target = listener.get();
        if (target != null) {
            target.handleMessage(msg);
        }
    }
}
