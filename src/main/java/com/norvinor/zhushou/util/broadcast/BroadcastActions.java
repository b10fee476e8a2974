/*
 * Builds the app's broadcast action strings and wraps one BroadcastReceiver per instance. The
 * receiver is registered on the application context for the given codes. Each matching intent
 * becomes a Message for the listener until unregister is called.
 */
package com.norvinor.zhushou.util.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;

/**
 * The app's own broadcasts, each named by a code (getAction). An instance receives the codes it was
 * made with and hands each to its listener as a Message.
 */
public class BroadcastActions {
    private final Context context;
    private final int[] codes;
    private BroadcastListener listener;
    private BroadcastReceiver receiver;

    public BroadcastActions(Context context, int[] codes) {
        this.context = context.getApplicationContext();
        this.codes = codes;
    }

    /**
     * Prefixing the package name ties the action to this app; for example, package a.b and code 8
     * give "a.b.broadcast.8".
     */
    public static String getAction(Context context, int code) {
        return context.getPackageName() + ".broadcast." + code;
    }

    /**
     * Calling this again only swaps the listener; the receiver and its filter are built once until
     * unregister clears them.
     */
    public void register(BroadcastListener listener) {
        this.listener = listener;
        if (receiver != null) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        for (int code : codes) {
            filter.addAction(getAction(context, code));
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                // Each code is checked, so a code listed twice gives the listener two Messages for
                // one intent.
                for (int code : codes) {
                    if (getAction(c, code).equals(intent.getAction())) {
                        Message message = Message.obtain();
                        message.what = code;
                        Bundle extras = intent.getExtras();
                        message.obj = extras == null ? null : extras.get("extra_object");
                        BroadcastActions.this.listener.notifyBroadcast(message);
                    }
                }
            }
        };
        // It is registered on the application context, so it stays registered until unregister is
        // called, whatever screen created it.
        context.registerReceiver(receiver, filter);
    }

    public void unregister() {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }
}
