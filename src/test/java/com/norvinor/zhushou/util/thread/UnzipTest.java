/*
 * Tests unpacking of a data pack, a zip holding game.apk at its top and an OBB under Android/obb,
 * along each way the app offers: ZipTaskHelper's background worker for a finished download,
 * UnzipActivity opened with a file path, and UnzipButtonTask driving a list row with progress text
 * and a cancel button. Every test starts from DownloadEngineTest.newStart so static workers and
 * the file provider's root are fresh, and the theme singleton is dropped afterwards. Fixed entry
 * sizes make the expected totals and file lengths exact, and a broken zip checks the error message
 * on each path.
 */
package com.norvinor.zhushou.util.thread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.norvinor.zhushou.R;
import com.norvinor.zhushou.data.database.DownloadDao;
import com.norvinor.zhushou.data.entity.DownloadEntity;
import com.norvinor.zhushou.prefs.AppInfoUtil;
import com.norvinor.zhushou.ui.activity.UnzipActivity;
import com.norvinor.zhushou.ui.widget.CustomView.ProgressButtonColor;
import com.norvinor.zhushou.util.broadcast.BroadcastActions;
import com.norvinor.zhushou.util.helper.ZipTaskHelper;
import com.norvinor.zhushou.util.network.downloads.BRTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class UnzipTest {
    /**
     * Only the lengths are checked: 5000 + 20000 gives TOTAL = 25000, the figure the progress text
     * and zip size are compared with.
     */
    private static final byte[] APK = new byte[5000], OBB = new byte[20000];
    private static final long TOTAL = APK.length + OBB.length;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * OBB entries are expected under this root, since their paths inside the pack begin with
     * Android/obb.
     */
    private final String root = Environment.getExternalStorageDirectory().getAbsolutePath();

    /** A data pack: the APK at the top and its data folder. */
    private static File pack(String path) throws Exception {
        File file = new File(path);
        // Parent folders are created first because the pack is written under Download or at the
        // task's target path, which may not exist yet.
        file.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            out.putNextEntry(new ZipEntry("game.apk"));
            out.write(APK);
            out.putNextEntry(new ZipEntry("Android/obb/com.example.game/main.obb"));
            out.write(OBB);
        }
        return file;
    }

    /**
     * Sleeps then idles, up to 500 times, and fails the test if done still does not hold.
     */
    private static void idleUntil(java.util.function.BooleanSupplier done) throws Exception {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** The installer's file provider keeps the storage root of the first test that used it: a new start forgets it. */
    @Before
    public void forgetProviderRoots() throws Exception {
        DownloadEngineTest.newStart();
    }

    /** The row's skin button registers with the theme singleton, which listens to this test's preferences only. */
    @After
    public void dropThemeManager() throws Exception {
        java.lang.reflect.Field instance = com.norvinor.zhushou.util.theme.ThemeManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * fileLink is private on AppEntity, so it is set by reflection; the unzip size is TOTAL so the
     * finished zip size can be compared with it.
     */
    private static DownloadEntity entity() throws Exception {
        DownloadEntity entity = new DownloadEntity();
        entity.setAppId(21);
        entity.setVersionCode(1);
        entity.setPackageName("com.example.game");
        java.lang.reflect.Field link = com.norvinor.zhushou.data.entity.AppEntity.class.getDeclaredField("fileLink");
        link.setAccessible(true);
        link.set(entity, "https://d.appcdn.example/packs/game.zip");
        entity.setmUnzipSize(TOTAL);
        return entity;
    }

    /**
     * Scans every broadcast the application has sent so far, not only new ones, and returns the
     * first with the action for code, or null.
     */
    private Intent broadcast(int code) {
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (intent.getAction().equals(BroadcastActions.getAction(app, code))) return intent;
        }
        return null;
    }

    @Test
    public void finishedDataPackIsUnpackedInTheBackgroundAndAnnounced() throws Exception {
        DownloadEntity entity = entity();
        DownloadDao.insert(app, entity);
        BRTask task = new BRTask(entity);
        // The pack is written at the path the task expects for the downloaded file, so startUnzip
        // finds it without any download.
        pack(task.getTargetFilePath(app));

        ZipTaskHelper.startUnzip(app, entity);
        idleUntil(() -> broadcast(5) != null);

        // The broadcast carries the very entity object, which the worker updated in place: zip
        // status 1 and zip size TOTAL.
        assertSame(entity, broadcast(5).getSerializableExtra("extra_object"));
        assertEquals(1, entity.getZipStatus());
        assertEquals(TOTAL, entity.getZipSize());
        // The APK is extracted to the task's file path and the OBB to the storage root under its
        // path inside the pack.
        assertEquals(APK.length, new File(task.getFilePath(app)).length());
        assertEquals(OBB.length, new File(root + "/Android/obb/com.example.game/main.obb").length());
    }

    @Test
    public void dialogScreenUnpacksShowsTheSizeAndStartsTheInstaller() throws Exception {
        File zip = pack(root + "/Download/game.zip");
        UnzipActivity activity = Robolectric.buildActivity(UnzipActivity.class,
                new Intent(app, UnzipActivity.class).putExtra(UnzipActivity.EXTRA_PATH, zip.getPath())).setup().get();
        // The activity unpacks, shows the size, starts the installer and finishes itself, so
        // waiting for isFinishing covers all of it.
        idleUntil(activity::isFinishing);

        String size = AppInfoUtil.formatSize(TOTAL);
        // The progress text reads done/total, both formatted by AppInfoUtil.formatSize, so equal
        // halves mean the whole pack was counted.
        assertEquals(size + "/" + size, ((TextView) activity.findViewById(2131361827)).getText().toString());
        assertEquals("解压成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(OBB.length, new File(root + "/Android/obb/com.example.game/main.obb").length());
        Intent installer = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", installer.getType());
        // With only a zip path given, the APK is extracted to the storage root.
        assertEquals(APK.length, new File(root + "/game.apk").length());
    }

    @Test
    public void rowShowsProgressThenInstallAndItsButtonCancels() throws Exception {
        File zip = pack(root + "/Download/game.zip");
        View row = LayoutInflater.from(app).inflate(R.layout.unzip_file_item, null);
        ProgressButtonColor button = row.findViewById(R.id.downloadButton);
        // The last argument reappears as the row's finished label, as checked below.
        UnzipButtonTask task = new UnzipButtonTask(app, row, zip.getPath(), root + "/out", TOTAL, false, "已解压");
        task.execute();
        // Right after execute, before any progress, the button already offers to cancel.
        assertEquals("取消", button.getText().toString());
        List<String> shown = new ArrayList<>();
        TextView status = row.findViewById(2131364151);
        // The main looper runs one task at a time, 5 ms apart, and the status text is recorded
        // after each, so intermediate progress is seen and not only the final value.
        while (task.getStatus() != android.os.AsyncTask.Status.FINISHED) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).runOneTask();
            shown.add(status.getText().toString());
        }
        String size = AppInfoUtil.formatSize(TOTAL);
        assertTrue(shown.contains(size + "/" + size));
        assertEquals("安装", button.getText().toString());
        assertEquals("已解压", ((TextView) row.findViewById(2131364156)).getText().toString());
        assertEquals(APK.length, new File(root + "/out/game.apk").length());
        assertEquals("application/vnd.android.package-archive", shadowOf(app).getNextStartedActivity().getType());

        UnzipButtonTask cancelled = new UnzipButtonTask(app, row, zip.getPath(), root + "/out2", TOTAL, false, "");
        cancelled.execute();
        // A click while the task runs cancels it; the button then falls back to the install label
        // and a view in the row is hidden.
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(cancelled.isCancelled());
        assertEquals("安装", button.getText().toString());
        assertEquals(View.GONE, row.findViewById(2131362343).getVisibility());
    }

    @Test
    public void anIdleWorkerStopsWhenInterrupted() throws Exception {
        // UnzipTask is a Thread that waits for queued work; once it is WAITING, an interrupt must
        // end it within a second.
        UnzipTask worker = new UnzipTask(app);
        worker.start();
        idleUntil(() -> worker.getState() == Thread.State.WAITING);
        worker.interrupt();
        worker.join(1000);
        assertFalse(worker.isAlive());
    }

    @Test
    public void brokenZipGivesTheErrorMessageOnEachPath() throws Exception {
        DownloadEntity entity = entity();
        BRTask brTask = new BRTask(entity);
        File broken = new File(brTask.getTargetFilePath(app));
        broken.getParentFile().mkdirs();
        // Plain text at the target path makes every unzip path fail on the same file.
        Files.write(broken.toPath(), "not a zip".getBytes());

        UnzipTask worker = new UnzipTask(app);
        worker.start();
        worker.enqueue(brTask);
        // The worker marks the entity with a zip exception and broadcasts code 6 carrying the
        // unzip_error string.
        idleUntil(entity::isZipException);
        assertEquals(app.getString(R.string.unzip_error), broadcast(6).getStringExtra("extra_object"));

        View row = LayoutInflater.from(app).inflate(R.layout.unzip_file_item, null);
        UnzipButtonTask task = new UnzipButtonTask(app, row, broken.getPath(), root + "/out", 100, false, "");
        task.execute();
        idleUntil(() -> task.getStatus() == android.os.AsyncTask.Status.FINISHED);
        assertEquals("解压失败,如果多次解压失败请重启手机再试！", ShadowToast.getTextOfLatestToast());

        UnzipActivity activity = Robolectric.buildActivity(UnzipActivity.class,
                new Intent(app, UnzipActivity.class).putExtra(UnzipActivity.EXTRA_PATH, broken.getPath())).setup().get();
        // Opened on the broken file, the activity finishes during setup with its own message, and
        // neither it nor the row task leaves root/out behind.
        assertTrue(activity.isFinishing());
        assertEquals("该压缩包解压失败，请查看文件是否完整", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(root + "/out").exists());
    }
}
