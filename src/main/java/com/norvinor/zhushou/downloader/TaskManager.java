/*
 * Runs resumable multi-threaded downloads, one Task per URL in a shared singleton. download splits
 * the file into parts and starts one thread per part. Each thread sends a Range request from its
 * part start plus the bytes it already has and writes the answer at that offset in the file. It
 * records bytes and speed under the Task's lock and reports at most every 200 ms; the last thread
 * to end sends a final report. To resume, a caller passes the per-part byte counts last seen in
 * onProgress back as startOffsets. cancel keeps the file, and abort both cancels and forgets the
 * task.
 */
package com.norvinor.zhushou.downloader;

import android.content.Context;

import com.lzy.okgo.OkGo;

import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Ranged downloads in several threads into one file. Thread i of n fetches the i-th n-th part of the
 * file, starting after the bytes it already has (the start offsets of a resumed download).
 */
public class TaskManager {
    /**
     * Created once, under the class lock in getInstance.
     */
    private static TaskManager instance;
    /**
     * Keyed by URL, so there is at most one task per URL; a new download of the same URL replaces
     * the entry.
     */
    private final Map<String, Task> tasks = new ConcurrentHashMap<>();

    public static synchronized TaskManager getInstance(Context context) {
        if (instance == null) {
            instance = new TaskManager();
        }
        return instance;
    }

    /** Starts the download; startOffsets holds the bytes each thread has done (empty: a fresh download). */
    public void download(String url, String localPath, Header[] headers, List<Long> startOffsets, int threadCount, long fileSize, ProgressCallback callback) {
        // Stops any earlier task for this URL first, so two tasks don't write into the same file.
        cancel(url);
        // A resume uses one thread per saved offset and ignores threadCount, so the part bounds
        // match the offsets. A threadCount below 1 becomes 1. For example, offsets [100,0,50] give
        // 3 threads; no offsets and threadCount 0 give 1.
        int count = startOffsets != null && !startOffsets.isEmpty() ? startOffsets.size() : Math.max(1, threadCount);
        Task task = new Task(url, localPath, headers, count, fileSize, callback);
        for (int i = 0; i < count; i++) {
            // Each value counts bytes already written within that thread's part, not a position in
            // the file.
            task.done.add(startOffsets != null && i < startOffsets.size() ? startOffsets.get(i) : 0L);
            task.speed.add(0f);
        }
        tasks.put(url, task);
        // RandomAccessFile in "rw" mode creates the file but not its folders, so the folders are
        // made here.
        new File(localPath).getParentFile().mkdirs();
        for (int i = 0; i < count; i++) {
            final int index = i;
            new Thread(() -> task.run(index), "download-" + i).start();
        }
    }

    /** Stops the transfer; the bytes on disk stay for a resume. */
    public void cancel(String url) {
        Task task = tasks.get(url);
        if (task != null) {
            task.cancelled = true;
            // The flag is set before the calls are cancelled, so a thread that registers its call
            // after this loop still stops at its cancelled check.
            for (Call call : task.calls) call.cancel();
        }
    }

    /** Drops the task. */
    public void delete(String url) {
        // Only removes the map entry; any running threads keep going until they end. abort does
        // both steps.
        tasks.remove(url);
    }

    /** Stops the task after a dead link and drops it. */
    public void abort(String url) {
        cancel(url);
        delete(url);
    }

    /** Forgets a finished task. */
    public void remove(String url) {
        tasks.remove(url);
    }

    private static class Task {
        final String url;
        final String path;
        final Header[] headers;
        final long fileSize;
        /**
         * Rounded down; the last thread takes the remainder. For example, fileSize 10 and count 3
         * give part 3 and ranges [0,3), [3,6) and [6,10).
         */
        final long part;
        final int count;
        final ProgressCallback callback;
        /**
         * done, speed and calls are indexed by thread and guarded by this Task's monitor.
         */
        final List<Long> done = new ArrayList<>();
        final List<Float> speed = new ArrayList<>();
        final List<Call> calls = new ArrayList<>();
        /**
         * volatile because every thread reads it without holding the lock.
         */
        volatile boolean cancelled;
        /**
         * Threads not yet ended; it is decremented under the lock, so only one thread sees it
         * reach 0.
         */
        private int running;
        /**
         * Set once the total reaches fileSize, after which report sends nothing.
         */
        private boolean finished;

        Task(String url, String path, Header[] headers, int count, long fileSize, ProgressCallback callback) {
            this.url = url;
            this.path = path;
            this.headers = headers;
            this.count = count;
            this.fileSize = fileSize;
            // count is at least 1 from download, so this never divides by zero.
            this.part = fileSize / count;
            this.callback = callback;
            this.running = count;
        }

        void run(int index) {
            long from = index * part;
            // to is exclusive; the last part runs to fileSize and takes the remainder.
            long to = index == count - 1 ? fileSize : from + part;
            // Each thread opens its own handle, so their seeks don't move each other's position.
            try (RandomAccessFile file = new RandomAccessFile(path, "rw")) {
                long have;
                synchronized (this) {
                    have = done.get(index);
                }
                // A part already full from a resume sends no request but still counts down running
                // below.
                if (from + have < to) {
                    // Range ends are inclusive, hence to - 1. For example, thread 1 of [3,6)
                    // holding 1 byte asks for bytes=4-5. A Header named Range would replace this
                    // one, because header() overwrites same-named entries.
                    Request.Builder builder = new Request.Builder().url(url).header("Range", "bytes=" + (from + have) + "-" + (to - 1));
                    if (headers != null) for (Header h : headers) builder.header(h.getName(), h.getValue());
                    Call call = OkGo.getInstance().getOkHttpClient().newCall(builder.build());
                    synchronized (this) {
                        calls.add(call);
                    }
                    // Checked after registering the call, so a cancel that ran just before the add
                    // still stops this thread.
                    if (cancelled) return;
                    try (Response response = call.execute()) {
                        // A plain 200 answer sends the file from byte 0, which is only right for a
                        // range starting at 0; any later start requires 206.
                        if (response.code() != 206 && from + have > 0) throw new java.io.IOException("no range: HTTP " + response.code());
                        InputStream in = response.body().byteStream();
                        file.seek(from + have);
                        byte[] buffer = new byte[8192];
                        long last = System.currentTimeMillis();
                        long lastDone = have;
                        int n;
                        // Each read is capped at the bytes left in the part, so a longer body
                        // never spills into the next part. The loop ends on cancel, a full part,
                        // or the end of the stream.
                        while (!cancelled && have < to - from && (n = in.read(buffer, 0, (int) Math.min(buffer.length, to - from - have))) > 0) {
                            file.write(buffer, 0, n);
                            have += n;
                            long now = System.currentTimeMillis();
                            synchronized (this) {
                                done.set(index, have);
                                if (now - last >= 200) {
                                    // Speed is the bytes since the last sample over the elapsed
                                    // time. For example, 51200 bytes in 250 ms gives 204800 bytes
                                    // a second.
                                    speed.set(index, (have - lastDone) * 1000f / (now - last));
                                    last = now;
                                    lastDone = have;
                                    // The callbacks run on this download thread while it holds the
                                    // Task lock.
                                    report();
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // An error ends only this thread: its part stays short, so the final total falls
                // below fileSize.
                if (!cancelled) e.printStackTrace();
            }
            // Runs after success, an error or a skipped part alike, so running always counts down.
            synchronized (this) {
                speed.set(index, 0f);
                // The last thread to end reports once more, so completion is sent even if the last
                // 200 ms sample had not come round.
                if (--running == 0 && !cancelled) {
                    report();
                }
            }
        }

        /** Called holding the lock; reports each completion once. */
        private void report() {
            // Nothing is reported after completion or a cancel.
            if (finished || cancelled) return;
            long total = 0;
            float totalSpeed = 0;
            for (int i = 0; i < count; i++) {
                total += done.get(i);
                totalSpeed += speed.get(i);
            }
            // An unknown or zero fileSize reports progress 0.
            float progress = fileSize > 0 ? (float) total / fileSize : 0f;
            // With fileSize 0 the first report already counts as finished.
            finished = total >= fileSize;
            // Copies are passed, so the callback can keep the lists after the lock is released.
            callback.onProgress(new ArrayList<>(done), fileSize, progress, new ArrayList<>(speed));
            // The total includes the bytes from before a resume, because done starts at the given
            // offsets.
            callback.onUpdate(total, fileSize, progress, totalSpeed);
        }
    }
}
