package com.norvinor.zhushou.util.handler;

import android.os.Message;

/**
 * Receives the messages of a WeakHandler.
 */
public interface MessageListener {
    void handleMessage(Message msg);
}
