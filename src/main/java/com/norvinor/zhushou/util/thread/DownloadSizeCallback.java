/*
 * Handles the reply to the length request. It reads the remote Content-Length and rejects an empty
 * remote file. When a full local copy already matches the stored MD5, it skips the download;
 * otherwise it starts a resumable multi-threaded TaskManager download. DownloadProgressCallback
 * reads these fields through its outer reference.
 */
package com.norvinor.zhushou.util.thread;

import android.content.Context;

import com.norvinor.zhushou.http.JsonCallback;
import com.norvinor.zhushou.downloader.Header;
import com.norvinor.zhushou.downloader.TaskManager;
import com.norvinor.zhushou.prefs.AppPreferences;
import com.norvinor.zhushou.prefs.DownloadManager;
import com.norvinor.zhushou.util.StringUtils;
import com.norvinor.zhushou.util.network.downloads.BRTask;
import com.norvinor.zhushou.util.file.ApkFileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

class DownloadSizeCallback extends JsonCallback<Long> {

    final DownloadDispatcher dispatcher;
    final String url;
    final BRTask task;
    final Context context;
    final long localSize;
    final String localPath;
    final boolean isUnzip;

    DownloadSizeCallback(DownloadDispatcher dispatcher, Context appContext, String url, BRTask task, Context context, long localSize, String localPath, boolean isUnzip) {
        super(appContext);
        this.dispatcher = dispatcher;
        this.url = url;
        this.task = task;
        this.context = context;
        this.localSize = localSize;
        this.localPath = localPath;
        this.isUnzip = isUnzip;
    }

    @Override
    public void onSuccess(com.lzy.okgo.model.Response<Long> response) {
        // Except for URLs containing ".25", a length of zero or less reports a broken link, aborts
        // the URL and marks the task failed. Only the checked URLs set verify, so only their
        // finished files get an MD5 check.
        long remoteSize = response.body();
        boolean verify = false;
        if (!url.contains(".25")) {
            task.getDownloadEntity().getSize();
            if (remoteSize <= 0) {
                DownloadManager.reportBrokenLink(context, task.getDownloadEntity());
                TaskManager.getInstance(context).abort(url);
                DownloadDispatcher.notifyTaskError(context, task);
                return;
            }
            verify = true;
        }

        List<Long> start = new ArrayList<>();
        List<String> path = new ArrayList<>();

        try {
            // Saved per-thread byte counts become start offsets only when a partial local file
            // exists. A malformed number stops parsing but keeps the offsets read so far.
            if (!StringUtils.isEmpty(task.getDownloadEntity().getThreadDownloadSize()) && localSize > 0) {
                String[] size = task.getDownloadEntity().getThreadDownloadSize().split(",");
                if (size.length > 0) {
                    for (String aSize : size) {
                        start.add(Long.parseLong(aSize));
                        path.add(localPath + task.getDownloadEntity().getFileLink().hashCode());
                    }
                }
            }
        } catch (Exception ignore) {
        }

        // A local file as long as the remote one whose MD5 equals the stored value finishes at
        // once, without a second check.
        if (localSize == remoteSize) {
            File file = new File(localPath);
            if (file.exists() && ApkFileUtil.getMd5(file).equals(task.getDownloadEntity().getMD5())) {
                dispatcher.onDownloadFinished(context, task,false);
                return;
            }
        }

        Header[] headers = new Header[]{
                new Header("User-Agent", "netdisk;5.2.7;PC;PC-Windows;6.2.9200;WindowsBaiduYunGuanJia"),
                new Header("Referer", "http://www.game-helper.example/")
        };

        TaskManager.getInstance(context).download(url, localPath, headers, start, AppPreferences.getDownloadThread(), remoteSize, new DownloadProgressCallback(DownloadSizeCallback.this,localSize, verify));
    }

    @Override
    public Long convertResponse(Response response) throws Throwable {
        if(response.body()==null){
            return 0L;
        }
        return response.body().contentLength();
    }
}
