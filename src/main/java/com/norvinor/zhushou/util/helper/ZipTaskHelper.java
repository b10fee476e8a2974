package com.norvinor.zhushou.util.helper;

import android.content.Context;

import com.norvinor.zhushou.data.entity.DownloadEntity;
import com.norvinor.zhushou.util.network.downloads.BRTask;
import com.norvinor.zhushou.util.thread.UnzipTask;

/**
 * Hands finished data-pack downloads to one background UnzipTask worker, started on first use.
 */
public class ZipTaskHelper {
    private static UnzipTask worker;

    public static synchronized void startUnzip(Context context, DownloadEntity entity) {
        if (worker == null) {
            worker = new UnzipTask(context.getApplicationContext());
            worker.start();
        }
        worker.enqueue(new BRTask(entity));
    }
}
