/*
 * Runs one background worker that downloads queued files one at a time over HttpURLConnection and
 * broadcasts their status. Callers start the thread and hand tasks to submit, which queues each
 * one by tag and wakes the worker; take waits on the same monitor while the queue is empty. Each
 * task's tag is the URL to read and its file path is the destination, and progress is stored on
 * the task as a percent. The loop runs until the thread is interrupted.
 */
package com.norvinor.zhushou.util.thread;

import android.content.Context;
import android.content.Intent;

import com.norvinor.zhushou.util.network.downloads.FileTask;
import com.norvinor.zhushou.util.toast.NetworkUtils;
import com.norvinor.zhushou.util.queue.KeyedTaskQueue;
import com.norvinor.zhushou.util.file.ApkFileUtil;
import com.norvinor.zhushou.util.broadcast.BroadcastActions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileDownloadThread extends AsyncTask {

    private final   KeyedTaskQueue<String, FileTask>                    taskQueue        = new KeyedTaskQueue<>();
    private final   Context                                             appContext;


    public FileDownloadThread(Context context) {
        this.appContext = context.getApplicationContext();
    }

    private synchronized boolean addIfAbsent(FileTask task) {
        return taskQueue.offer(task.getTag(), task);
    }

    private synchronized boolean isEmpty() {
        return taskQueue.size() <= 0;
    }

    /**
     * Returns null after a wakeup or an interrupt, so the caller loops and polls again. The wait
     * releases the monitor, so submit can enqueue in the meantime.
     */
    private synchronized FileTask take() {
        FileTask task = taskQueue.poll();

        if (task == null) {
            try {
                wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
                // Kept set, so the worker's loop sees the interrupt and stops.
                Thread.currentThread().interrupt();
            }
        }
        return task;
    }


    /**
     * When the queue does not accept the task, the task is marked WAITING and broadcast. Whenever
     * the queue holds a task, notifyAll wakes the waiting worker.
     */
    public synchronized void submit(FileTask task) {//相当于向任务添加
        if (!addIfAbsent(task)) {

            task.setFileTaskStatus(FileTask.FileTaskStatus.WAITING);
            sendTaskUpdate(task);
        }

        if (!isEmpty()) notifyAll();
    }

    /**
     * Tasks with ShowType NONE are broadcast only on SUCCESS or FAIL; all other tasks are
     * broadcast on every update, as action 2 with the task attached.
     */
    private void sendTaskUpdate(FileTask task) {
        if (task.getShowType() == FileTask.ShowType.NONE && (task.getFileTaskStatus() != FileTask.FileTaskStatus.SUCCESS && task.getFileTaskStatus() != FileTask.FileTaskStatus.FAIL)) {
            return;
        }
        Intent intent = new Intent(BroadcastActions.getAction(appContext, 2));
        intent.putExtra("extra_object", task);
        appContext.sendBroadcast(intent);
    }

    @Override
    protected void doInBackground() {

        // A failed task is reported and the loop moves on, so an exception from one bad URL does
        // not stop the worker.
        while (!Thread.interrupted()) {
            FileTask task = take();

            if (task == null) continue;

            if (!NetworkUtils.isNetworkConnected(appContext)) {
                task.setFileTaskStatus(FileTask.FileTaskStatus.FAIL);
                sendTaskUpdate(task);
            } else {

                InputStream is = null;
                FileOutputStream fos = null;
                HttpURLConnection con = null;

                try {

                    URL conurl = new URL(task.getTag());
                    con = (HttpURLConnection) conurl.openConnection();
                    con.setConnectTimeout(30 * 1000);
                    con.setReadTimeout(30 * 1000);
                    // Redirects are not followed, so any response other than 200, a redirect
                    // included, takes the failure path.
                    con.setInstanceFollowRedirects(false);
                    con.connect();

                    if (HttpURLConnection.HTTP_OK == con.getResponseCode()) {
                        int totalSize = con.getContentLength();
                        // A missing or zero length fails the task, because the progress
                        // calculation divides by it. The finally block still closes the connection
                        // after this continue.
                        if (totalSize <= 0) {
                            task.setFileTaskStatus(FileTask.FileTaskStatus.FAIL);
                            sendTaskUpdate(task);
                            continue;
                        }
                        is = con.getInputStream();
                        // Parent folders are created first so the output stream can open the file.
                        new File(task.getFilePath(appContext)).getParentFile().mkdirs();

                        fos = new FileOutputStream(task.getFilePath(appContext));
                        int len;
                        int totalRead = 0;
                        byte[] buf = new byte[1024];

                        while (!Thread.interrupted()) {
                            if ((len = is.read(buf)) == -1) {
                                break;
                            } else {
                                totalRead += len;
                                fos.write(buf, 0, len);
                                // Long arithmetic keeps the product from overflowing int; for
                                // example, 512 bytes read out of 2048 gives 25.
                                int progress = (int) (totalRead * 100L / totalSize);
                                task.setProgress(progress);
                            }
                        }

                        // An interrupt between reads ends the copy early, and this update is still
                        // sent.
                        sendTaskUpdate(task);
                    } else {

                        throw new IOException();
                    }


                } catch (Exception ex) {
                    // Any failure deletes the partial file, marks the task FAIL and broadcasts it.
                    ApkFileUtil.deleteFile(task.getFilePath(appContext));
                    ex.printStackTrace();
                    task.setFileTaskStatus(FileTask.FileTaskStatus.FAIL);
                    sendTaskUpdate(task);
                } finally {
                    if (null != is) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (null != fos) {
                        try {
                            fos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    if (null != con) {
                        con.disconnect();
                    }
                }
            }

        }

    }

}
