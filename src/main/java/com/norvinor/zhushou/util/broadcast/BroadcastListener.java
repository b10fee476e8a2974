package com.norvinor.zhushou.util.broadcast;

import android.os.Message;

public interface BroadcastListener {
    /**
     * message.what is the broadcast code, message.obj the intent's "extra_object" (or null).
     */
    void notifyBroadcast(Message message);
}
