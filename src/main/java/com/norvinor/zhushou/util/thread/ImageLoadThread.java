/*
 * Runs a background worker that decodes local image files for queued ImageTasks at their thumbnail
 * size and passes each result to a listener. submit queues a task and wakes the worker, which
 * waits in take while the queue is empty. The listener is called on this worker thread with the
 * useCache flag, the task and a bitmap, which is null when the file is missing or fails to decode.
 */
package com.norvinor.zhushou.util.thread;

import android.content.Context;
import android.graphics.Bitmap;

import com.norvinor.zhushou.util.network.downloads.image.ImageTask;
import com.norvinor.zhushou.util.queue.KeyedTaskQueue;
import com.norvinor.zhushou.util.file.ApkFileUtil;
import com.norvinor.zhushou.util.file.BitmapUtils;

public class ImageLoadThread extends AsyncTask {

    private final   KeyedTaskQueue<String, ImageTask>                    taskQueue        = new KeyedTaskQueue<>();
    private final   Context                                             appContext;
    private         ImageLoadCallback                                   listener;
    private         boolean                                             useCache         = true;

    public ImageLoadThread(Context context) {
        this.appContext = context.getApplicationContext();
    }

    private synchronized void enqueue(ImageTask task) {

        taskQueue.offer(task.getTag(), task);
    }

    private synchronized ImageTask take() {

        ImageTask imageTask = taskQueue.poll();

        if (imageTask == null) {

            try {
                wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
                // Kept set, so the worker's loop sees the interrupt and stops.
                Thread.currentThread().interrupt();
            }

        }
        return imageTask;
    }

    public void setUseCache(boolean use) {
        this.useCache = use;
    }


    public void setListener(ImageLoadCallback call) {
        this.listener = call;
    }

    private synchronized boolean isEmpty() {
        return taskQueue.size() <= 0;
    }


    @Override
    protected void doInBackground() {
        while (!Thread.interrupted()) {
            Bitmap bitmap = null;

            ImageTask task = take();
            if (task == null) continue;

            // When the task asks for it, landscape bitmaps are rotated by -90 degrees, and the
            // unrotated source is recycled once the rotated copy exists.
            if (ApkFileUtil.isFileExists(task.getFilePath(appContext))) {
                bitmap = BitmapUtils.loadBitmap(task.getFilePath(appContext), task.getThumbnailWidth(), task.getThumbnailHeight());

                if (bitmap != null && task.isRotate() && bitmap.getWidth() > bitmap.getHeight()) {
                    Bitmap source = bitmap;
                    bitmap = BitmapUtils.rotate(source, -90);
                    source.recycle();
                }
            }

            // The callback is skipped when the thread has been interrupted or no listener is set,
            // so no result is delivered once shutdown has begun.
            if (null != listener && !Thread.interrupted()) {
                listener.onImageReady(useCache, task, bitmap);
            }

        }

    }

    public synchronized void submit(ImageTask task) {
        enqueue(task);
        if (!isEmpty()) {
            notifyAll();
        }
    }

    public interface ImageLoadCallback {

        void onImageReady(boolean useCache, ImageTask task, Bitmap bmp);

    }

}
