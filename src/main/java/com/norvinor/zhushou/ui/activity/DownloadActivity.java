/*
 * Lists all download records and keeps them current in two ways. While the screen is resumed, a
 * Runnable on the main handler reloads every second. A broadcast listener also reloads on engine
 * events 6, 15 and 16: for 6 it toasts the engine's text, and for the other two a failure message.
 * load puts unfinished records first and toggles the empty view.
 */
package com.norvinor.zhushou.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.norvinor.zhushou.R;
import com.norvinor.zhushou.data.entity.DownloadEntity;
import com.norvinor.zhushou.prefs.DownloadManager;
import com.norvinor.zhushou.ui.adapter.DownloadAdapter;
import com.norvinor.zhushou.util.broadcast.BroadcastActions;
import com.norvinor.zhushou.util.toast.DialogUtils;
import com.norvinor.zhushou.util.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The download manager: every download record, the unfinished ones first, refreshed each second.
 * Shows the engine's texts (broadcast 6) and its failures (15, 16) as toasts.
 */
public class DownloadActivity extends BaseActivity {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private DownloadAdapter adapter;
    private View emptyView;
    private BroadcastActions broadcasts;

    private final Runnable refresh = new Runnable() {
        @Override
        public void run() {
            load();
            // Reposting itself forms the loop; onPause removes it, so no reload runs while the
            // screen is hidden.
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download);
        findViewById(R.id.btn_back).setOnClickListener(v -> finish());
        emptyView = findViewById(R.id.tv_empty);
        RecyclerView list = findViewById(R.id.rv_download);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new DownloadAdapter(this);
        adapter.setSelectionMode(true);
        list.setAdapter(adapter);
        broadcasts = new BroadcastActions(this, new int[]{6, 15, 16});
        broadcasts.register((Message message) -> {
            if (message.what == 6) {
                DialogUtils.showToast(this, String.valueOf(message.obj));
            } else if (message.obj instanceof DownloadEntity) {
                // Code 16 takes tips_md5_error and any other code (here 15) takes
                // tips_download_error; both are formatted with the download's title.
                int text = message.what == 16 ? R.string.tips_md5_error : R.string.tips_download_error;
                DialogUtils.showToast(this, getString(text, ((DownloadEntity) message.obj).getTitle()));
            }
            // Every broadcast reloads at once instead of waiting up to a second for the next tick.
            load();
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume restarts the loop, which onPause has cleared; post runs the first load on
        // the next main-thread message.
        handler.post(refresh);
    }

    @Override
    protected void onPause() {
        handler.removeCallbacks(refresh);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Registration lasts from onCreate to onDestroy, so broadcast toasts and reloads still
        // arrive while the screen is paused.
        broadcasts.unregister();
        super.onDestroy();
    }

    private void load() {
        List<DownloadEntity> items = new ArrayList<>();
        List<DownloadEntity> finished = new ArrayList<>();
        for (DownloadEntity download : DownloadManager.getDownloads()) {
            (download.getStatus() == 2 ? finished : items).add(download);
        }
        items.addAll(finished);
        adapter.setData(items);
        emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
