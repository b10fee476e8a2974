/*
 * A minimal BaseLazyFragment for tests. Each hook appends a marker to events, so a test can check
 * which hooks ran and in what order. The selecting field decides whether the page takes back
 * presses.
 */
package com.norvinor.zhushou.util.ui.activity;

import android.os.Message;
import android.view.View;

import com.norvinor.zhushou.R;

import java.util.ArrayList;
import java.util.List;

/** A page that keeps back presses while it has a selection. */
public class SamplePage extends BaseLazyFragment {
    /**
     * Holds markers in call order, such as "initView" and "lazyLoad", followed by one "what:obj"
     * entry per broadcast.
     */
    final List<String> events = new ArrayList<>();
    boolean selecting;

    @Override
    public int getLayoutId() {
        return R.layout.activity_container_empty;
    }

    @Override
    public void initView(View view) {
        events.add("initView");
    }

    @Override
    public void lazyLoad() {
        events.add("lazyLoad");
    }

    @Override
    public void notifyBroadcast(Message message) {
        // A message with what 7 and obj "pack" is recorded as "7:pack".
        events.add(message.what + ":" + message.obj);
    }

    @Override
    public boolean isNeedBackPressed() {
        return selecting;
    }
}
