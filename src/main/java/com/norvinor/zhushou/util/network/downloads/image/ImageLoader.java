/*
 * Loads images in two levels: a bitmap comes back at once from an in-memory LRU cache, or else
 * null is returned while the image is decoded from disk or first downloaded. One lazily created
 * instance owns two decode threads and listens for download results, and a finished download is
 * decoded on the file thread. Decoded bitmaps are cached under the tag, and the task is broadcast
 * so that views can call load again.
 */
package com.norvinor.zhushou.util.network.downloads.image;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Message;

import com.norvinor.zhushou.prefs.AppPreferences;
import com.norvinor.zhushou.util.broadcast.BroadcastActions;
import com.norvinor.zhushou.util.broadcast.BroadcastListener;
import com.norvinor.zhushou.util.file.ApkFileUtil;
import com.norvinor.zhushou.util.file.BitmapUtils;
import com.norvinor.zhushou.util.network.downloads.DownloadDispatcher;
import com.norvinor.zhushou.util.network.downloads.FileTask.FileTaskStatus;
import com.norvinor.zhushou.util.network.downloads.image.ImageTask.GetType;
import com.norvinor.zhushou.util.network.downloads.image.ImageTask.ImageType;
import com.norvinor.zhushou.util.thread.ImageLoadThread;
import com.norvinor.zhushou.util.toast.NetworkUtils;

public class ImageLoader implements BroadcastListener {
    private static ImageLoader instance;

    private final Context appContext;
    private final LruMemoryCache<String> memoryCache;
    private ImageLoadThread networkLoader;

    /**
     * Decodes files whose download has just finished; unlike networkLoader it is set with
     * setUseCache(false), and both threads share one callback.
     */
    private ImageLoadThread fileLoader;

    /**
     * The broadcast for action index 1 carries only the task as a serializable extra, not the
     * bitmap, and it goes out for failures as well as successes.
     */
    private void sendResultBroadcast(ImageTask task) {
        Intent intent = new Intent(BroadcastActions.getAction(
                instance.appContext, 1));
        intent.putExtra("extra_object", task);
        instance.appContext.sendBroadcast(intent);
    }

    private ImageLoader(Context context) {
        appContext = context.getApplicationContext();
        memoryCache = new LruMemoryCache<String>(appContext);
        registerMessageListener();
        networkLoader = new ImageLoadThread(appContext);
        ImageLoadThread.ImageLoadCallback callback = new ImageLoadThread.ImageLoadCallback() {
            @Override
            public void onImageReady(boolean fromFile, ImageTask task, Bitmap bitmap) {
                // When a file read of an internet image yields no bitmap, the task goes back to
                // the download queue; any other result is cached (putCache ignores null) and
                // broadcast.
                if (bitmap == null && fromFile
                        && task.getGetType() == ImageTask.GetType.INTERNET) {
                    DownloadDispatcher.addTask(appContext, task);
                } else {
                    putCache(task, bitmap);
                    sendResultBroadcast(task);
                }
            }
        };
        networkLoader.setListener(callback);
        networkLoader.start();
        fileLoader = new ImageLoadThread(appContext);
        fileLoader.setUseCache(false);
        fileLoader.setListener(callback);
        fileLoader.start();
    }

    private BroadcastActions messageBroadcaster;

    @Override
    public void notifyBroadcast(Message msg) {
        // Only message 2 carrying an ImageTask is handled; other messages and payloads are
        // ignored.
        switch (msg.what) {
        case 2:
            Object obj = msg.obj;
            if (!(obj instanceof ImageTask)) {
                break;
            }
            ImageTask task = (ImageTask) obj;
            // a finished download is decoded from the file
            if (task.getFileTaskStatus() == FileTaskStatus.SUCCESS) {
                instance.fileLoader.submit(task);
            } else if (task.getFileTaskStatus() == FileTaskStatus.FAIL) {
                // A failed download is reported, but nothing is cached.
                sendResultBroadcast(task);
            }
            break;
        }
    }

    private void registerMessageListener() {
        if (messageBroadcaster == null) {
            messageBroadcaster = new BroadcastActions(appContext,
                    new int[]{2});
            messageBroadcaster.register(this);
        }
    }

    private static synchronized void ensureInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoader(context);
        }
    }

    public static Bitmap load(Context context, ImageTask task) {
        if (context == null || task == null) {
            return null;
        }
        // With this preference set and no Wi-Fi, an internet task is downgraded to FILE, so only a
        // copy that was already downloaded can be shown.
        if (AppPreferences.isImageDisplayed()) {
            if (!NetworkUtils.isWifiConnected(context)
                    && task.getGetType() == GetType.INTERNET) {
                task.setGetType(GetType.FILE);
            }
        }
        ensureInstance(context);
        // A reload queues a fresh download but still serves any cached bitmap meanwhile; putCache
        // replaces it once the new file is decoded.
        if (task.isReload()) {
            DownloadDispatcher.addTask(context, task);
        }
        Bitmap bitmap = instance.getFromCache(task);
        if (bitmap != null) {
            return bitmap;
        }
        if (task.getGetType() == GetType.RAM) {
            return null;
        }
        // Only internet tasks without a local file are downloaded; everything else, including a
        // FILE task whose file is missing, goes to networkLoader for decoding.
        if (!ApkFileUtil.isFileExists(task.getFilePath(context))
                && task.getGetType() == GetType.INTERNET) {
            DownloadDispatcher.addTask(context, task);
        } else {
            instance.networkLoader.submit(task);
        }
        return null;
    }

    /**
     * Synchronized with putCache. A cached NORMAL bitmap can serve ROUND and FIXWIDTH requests,
     * because the variant is built from it once and stored under its own key.
     */
    private synchronized Bitmap getFromCache(ImageTask task) {
        if (task == null) {
            return null;
        }
        if (instance.memoryCache.contains(task.getTag() + task.getImageType())) {
            Bitmap bitmap = instance.memoryCache.get(task.getTag() + task.getImageType());
            if (bitmap != null) {
                return bitmap;
            } else {
                // A key that is present but has no bitmap is dropped, and the method falls through
                // to return null.
                instance.memoryCache.remove(task.getTag() + task.getImageType());
            }
        } else if (task.getImageType() == ImageType.ROUND) {
            if (instance.memoryCache.contains(task.getTag() + ImageType.NORMAL)) {
                Bitmap bitmap = instance.memoryCache.get(task.getTag() + ImageType.NORMAL);
                // A recycled source cannot be reshaped, so such a hit counts as a miss.
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap = BitmapUtils.makeRounded(bitmap, task.getAngle());
                    memoryCache.put(task.getTag() + ImageType.ROUND, bitmap);
                    return bitmap;
                }
            }
        } else if (task.getImageType() == ImageType.FIXWIDTH) {
            if (instance.memoryCache.contains(task.getTag() + ImageType.NORMAL)) {
                Bitmap bitmap = instance.memoryCache.get(task.getTag() + ImageType.NORMAL);
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap = BitmapUtils.scaleToWidth(bitmap, task.getFixWidth());
                    memoryCache.put(task.getTag() + ImageType.FIXWIDTH, bitmap);
                    return bitmap;
                }
            }
        }
        return null;
    }

    /**
     * The tag's cached bitmaps of every type are dropped, not recycled, since a view may still
     * draw them. The new bitmap is always stored under NORMAL, and the variants are rebuilt from
     * it in getFromCache.
     */
    private synchronized void putCache(ImageTask task, Bitmap bitmap) {
        if (task == null || bitmap == null) {
            return;
        }
        for (ImageType type : ImageType.values()) {
            memoryCache.remove(task.getTag() + type);
        }
        memoryCache.put(task.getTag() + ImageType.NORMAL, bitmap);
    }
}
