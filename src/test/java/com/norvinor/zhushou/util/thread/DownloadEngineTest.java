/*
 * Runs the download engine end to end against the stub server: an entity built from the stub's
 * download data is inserted through DownloadDao and handed to DownloadTaskManager, and the
 * receivers registered in start record broadcast codes 5, 6, 15 and 16 as they arrive. Because the
 * engine, database, unzip worker and dispatcher map live in static fields, newStart resets them by
 * reflection before each test, and UnzipTest reuses it. The tests cover a full download with its
 * MD5 and server-side counts, pause and resume from stored per-thread sizes, the dispatcher's
 * class lock, and a mismatched MD5.
 */
package com.norvinor.zhushou.util.thread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.ParserConfig;
import com.norvinor.zhushou.data.database.AppDataBase;
import com.norvinor.zhushou.data.database.DownloadDao;
import com.norvinor.zhushou.data.entity.AppEntity;
import com.norvinor.zhushou.data.entity.DownloadEntity;
import com.norvinor.zhushou.downloader.TaskManager;
import com.norvinor.zhushou.prefs.AppPreferences;
import com.norvinor.zhushou.util.broadcast.BroadcastActions;
import com.norvinor.zhushou.util.file.ApkFileUtil;
import com.norvinor.zhushou.util.helper.ZipTaskHelper;
import com.norvinor.zhushou.util.network.downloads.BRTask;
import com.norvinor.zhushou.util.network.downloads.DownloadTaskManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadEngineTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Written on the main looper by the receivers and read by await's conditions on the test
     * thread after each idle.
     */
    private final List<Integer> broadcasts = new ArrayList<>();

    /**
     * A new start of the app: no download engine, open database or unzip worker yet, and no storage root that the
     * installer's file provider kept from an earlier test; an earlier test's transfers are stopped, so none ends in
     * this one.
     */
    public static void newStart() throws Exception {
        // The keys of TaskManager's private tasks map are URLs, and each is cancelled by key
        // before the static fields below are cleared.
        TaskManager transfers = TaskManager.getInstance(null);
        Field running = TaskManager.class.getDeclaredField("tasks");
        running.setAccessible(true);
        for (Object url : ((Map<?, ?>) running.get(transfers)).keySet()) transfers.cancel((String) url);
        // Each pair names a class and a static field; map fields are emptied in place, keeping the
        // same map object, and all others are set to null so the next use creates them afresh.
        for (Object[] f : new Object[][]{{AppDataBase.class, "instance"}, {DownloadTaskManager.class, "instance"},
                {DownloadTaskManager.class, "dispatcher"}, {ZipTaskHelper.class, "worker"}, {FileProvider.class, "sCache"},
                {DownloadDispatcher.class, "tasks"}}) {
            Field field = ((Class<?>) f[0]).getDeclaredField((String) f[1]);
            field.setAccessible(true);
            if (Map.class.isAssignableFrom(field.getType())) ((Map<?, ?>) field.get(null)).clear(); else field.set(null, null);
        }
    }

    @Before
    public void start() throws Exception {
        newStart();
        StubServer.startDefault();
        // One receiver per code; each lambda captures its own code, so the list shows which
        // actions arrived and in what order.
        for (int code : new int[]{5, 6, 15, 16}) {
            app.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    broadcasts.add(code);
                }
            }, new IntentFilter(BroadcastActions.getAction(app, code)));
        }
    }

    /**
     * Builds a DownloadEntity from the first entry of the stub's downloads array, optionally
     * overrides the private MD5 field, deletes any file left at the task's path, sets status 0 and
     * inserts it, so each test starts with no file and a fresh row.
     */
    static DownloadEntity stubDownload(Context context, String md5) throws Exception {
        String json = StubServer.data("download").getJSONArray("downloads").getJSONObject(0).toJSONString();
        DownloadEntity entity = JSON.parseObject(json, DownloadEntity.class, new ParserConfig(true), JSON.DEFAULT_PARSER_FEATURE);
        if (md5 != null) {
            Field field = AppEntity.class.getDeclaredField("MD5");
            field.setAccessible(true);
            field.set(entity, md5);
        }
        new File(new BRTask(entity).getFilePath(context)).delete();
        entity.setStatus(0);
        DownloadDao.insert(context, entity);
        return entity;
    }

    /**
     * Pumps the main looper every 10 ms until done holds or about ten seconds pass, then idles
     * once more so broadcasts posted by the last step are delivered; it does not fail on timeout,
     * leaving that to the caller's assertions.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads a per-action counter from the stub server's download data, such as DailyDown or
     * DownEnd; checked errors are rethrown unchecked so the call fits inside a BooleanSupplier.
     */
    static int count(String act) {
        try {
            return StubServer.data("download").getJSONObject("counts").getIntValue(act);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void downloadRunsToTheEndWithTheRightMd5AndIsCounted() throws Exception {
        AppPreferences.setUserId("77");
        DownloadEntity entity = stubDownload(app, null);
        DownloadTaskManager.download(app, entity);
        await(() -> broadcasts.contains(5));

        // After code 5 both the entity and its stored row show status 2, all 200000 bytes are
        // counted, and the file's MD5 equals the entity's.
        assertEquals(2, entity.getStatus());
        assertEquals(200000, entity.getApkDownloadSize());
        assertEquals(entity.getMD5(), ApkFileUtil.getMd5(new File(new BRTask(entity).getFilePath(app))));
        assertEquals(2, DownloadDao.getAll(app).get(0).getStatus());
        assertFalse(broadcasts.contains(16));
        // The counters are updated after the broadcast, so they are awaited separately, and
        // DownEnd must be counted exactly once.
        await(() -> count("DailyDown") > 0 && count("DownEnd") > 0);
        assertEquals(1, count("DownEnd"));
    }

    @Test
    public void pauseAndContinueResumeFromTheStoredSizes() throws Exception {
        DownloadEntity entity = stubDownload(app, null);
        DownloadTaskManager.download(app, entity);
        // Waiting only for the first bytes makes the pause land mid-transfer; status 1 is set
        // before cancel, and the 300 ms sleep gives the workers time to store their sizes.
        await(() -> entity.getApkDownloadSize() > 0);
        entity.setStatus(1);
        DownloadTaskManager.cancel(app, entity);
        Thread.sleep(300);
        // threadDownloadSize holds one size per thread, comma-separated; the first thread's size
        // must be positive while the total stays below 200000.
        String[] stored = DownloadDao.getAll(app).get(0).getThreadDownloadSize().split(",");
        long first = Long.parseLong(stored[0]);
        assertTrue(first > 0 && entity.getApkDownloadSize() < 200000);

        entity.setStatus(0);
        DownloadTaskManager.download(app, entity);
        await(() -> broadcasts.contains(5));
        assertEquals(2, entity.getStatus());
        // The stub server records the range starts it was asked for, so finding first among them
        // shows the resumed request began at the stored offset.
        assertTrue(StubServer.data("download").getJSONArray("ranges").contains(first));
        assertEquals(entity.getMD5(), ApkFileUtil.getMd5(new File(new BRTask(entity).getFilePath(app))));
    }

    /** A download's start registers its key under the same lock as a worker's removal of another key. */
    @Test
    public void registeringWaitsForARemovalInProgress() throws Exception {
        // registerTask is private, so it is invoked by reflection on another thread while this
        // thread holds the class lock.
        Method register = DownloadDispatcher.class.getDeclaredMethod("registerTask", String.class, BRTask.class);
        register.setAccessible(true);
        DownloadDispatcher dispatcher = new DownloadDispatcher(app);
        BRTask task = new BRTask(stubDownload(app, null));
        Thread starter = new Thread(() -> {
            try {
                register.invoke(dispatcher, "registering", task);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        synchronized (DownloadDispatcher.class) { // held as removeTask holds it
            starter.start();
            starter.join(300);
            // After 300 ms the starter is still alive, so registerTask is blocked on the
            // DownloadDispatcher.class monitor; leaving the block releases it and the join below
            // returns.
            assertTrue(starter.isAlive());
        }
        starter.join();
        // Removing the key keeps the static task map from carrying it into later tests.
        DownloadDispatcher.removeTask("registering");
    }

    @Test
    public void aWrongMd5IsCaught() throws Exception {
        // The forced MD5 is written before the row is stored, so the engine checks the finished
        // file against it; code 16 must arrive and code 5 must not.
        DownloadEntity entity = stubDownload(app, "00000000000000000000000000000000");
        DownloadTaskManager.download(app, entity);
        await(() -> broadcasts.contains(16));
        assertTrue(broadcasts.contains(16));
        assertFalse(broadcasts.contains(5));
    }
}
