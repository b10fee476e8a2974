/*
 * Drives DownloadActivity in Robolectric with downloads served by the stub. One download is
 * started from a bound progress button, then paused and resumed from the list. Rows inserted
 * straight into DownloadDao exercise the delete and clear actions, and a finished download opens
 * the installer. Before each test the download engine is restarted and the wifi reminder is
 * switched off. Rows are read only after the RecyclerView is laid out at 720×1280.
 */
package com.norvinor.zhushou.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.ParserConfig;
import com.norvinor.zhushou.R;
import com.norvinor.zhushou.data.database.DownloadDao;
import com.norvinor.zhushou.data.entity.AppEntity;
import com.norvinor.zhushou.data.entity.DownloadEntity;
import com.norvinor.zhushou.prefs.AppPreferences;
import com.norvinor.zhushou.prefs.DownloadManager;
import com.norvinor.zhushou.ui.widget.CustomView.ProgressButtonColor;
import com.norvinor.zhushou.util.DownloadButtonBinder;
import com.norvinor.zhushou.util.thread.DownloadEngineTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadActivityTest {
    private DownloadActivity activity;

    @Before
    public void start() throws Exception {
        DownloadEngineTest.newStart();
        StubServer.startDefault();
        AppPreferences.setWifiRemind(false);
        activity = Robolectric.buildActivity(DownloadActivity.class).setup().visible().get();
    }

    private static AppEntity stubApp() throws Exception {
        // The app is the first entry of the stub's "download" data, parsed into an AppEntity with
        // its own ParserConfig.
        String json = StubServer.data("download").getJSONArray("downloads").getJSONObject(0).toJSONString();
        return JSON.parseObject(json, AppEntity.class, new ParserConfig(true), JSON.DEFAULT_PARSER_FEATURE);
    }

    private void await(BooleanSupplier done) throws InterruptedException {
        // Runs up to 1000 rounds of 10 ms, then always idles a further second on the looper clock,
        // so await(() -> true) serves purely as that one-second idle for queued refreshes.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    private View row(int position) {
        RecyclerView list = activity.findViewById(R.id.rv_download);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        // findViewHolderForAdapterPosition finds only holders that have been laid out, which is
        // why the list is measured and laid out first.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private String text(int position, int id) {
        return ((TextView) row(position).findViewById(id)).getText().toString();
    }

    /** Downloads the stub app from a row button, then pauses and continues it on the download manager screen. */
    @Test
    public void aRowButtonStartsTheDownloadAndTheScreenShowsEachState() throws Exception {
        AppEntity app = stubApp();
        ProgressButtonColor button = new ProgressButtonColor(activity, null);
        // Binding takes the button's state from the download list, showing 下载 while no download
        // exists, and the button's click starts the download.
        DownloadButtonBinder.bind(app, button, activity, true);
        assertEquals("下载", button.getText().toString());
        button.performClick();
        DownloadEntity download = DownloadManager.findDownload(app.getAppId(), app.getVersionCode());
        // Waiting for the first bytes ensures the row is in its running state before its labels
        // are checked.
        await(() -> download.getApkDownloadSize() > 0);
        assertEquals("下载中", text(0, R.id.tv_status));
        assertEquals("暂停", text(0, R.id.btn_install));

        // The same button pauses a running download and continues a paused one; status 1 is paused
        // and 2 is finished.
        row(0).findViewById(R.id.btn_install).performClick();
        await(() -> true);
        assertEquals(1, download.getStatus());
        assertEquals("已暂停", text(0, R.id.tv_status));
        assertEquals("继续", text(0, R.id.btn_install));

        row(0).findViewById(R.id.btn_install).performClick();
        await(() -> download.getStatus() == 2);
        assertEquals("安装", text(0, R.id.btn_install));
        assertEquals("已下载", text(0, R.id.tv_status_label));
        assertEquals("195.31KB", text(0, R.id.tv_speed));
    }

    /**
     * Clearing the finished downloads leaves the unfinished ones on the screen; a paused download stays paused when its
     * delete, or the cancelling of all, is called off.
     */
    @Test
    public void clearAllRemovesOnlyTheFinishedRows() throws Exception {
        // A JSON round trip copies the stub app's fields into a DownloadEntity. The second copy
        // gets its own app id so the two rows differ.
        DownloadEntity paused = JSON.parseObject(JSON.toJSONString(stubApp()), DownloadEntity.class);
        paused.setStatus(1);
        DownloadDao.insert(activity, paused);
        DownloadEntity done = JSON.parseObject(JSON.toJSONString(stubApp()), DownloadEntity.class);
        done.setAppId(9002);
        done.setStatus(2);
        DownloadDao.insert(activity, done);
        await(() -> true);
        assertEquals("已暂停", text(0, R.id.tv_status));
        // Both the row delete and the pause-all action ask first. The negative button calls each
        // of them off, and the download stays at status 1.
        for (int id : new int[]{R.id.ll_close, R.id.btn_pause_all}) {
            row(0).findViewById(id).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            assertEquals(1, DownloadManager.getDownloads().get(0).getStatus());
        }

        // The clear action on the finished row, confirmed with the positive button, removes only
        // that row, from both the adapter and DownloadManager.
        row(1).findViewById(R.id.btn_clear_all).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.rv_download);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(1, DownloadManager.getDownloads().size());
        assertEquals(1, DownloadManager.getDownloads().get(0).getStatus());
    }

    /** The install action of a finished download opens the system installer on its file. */
    @Test
    public void installOpensTheInstallerOnTheDownloadedFile() throws Exception {
        // Both install switches are turned on before the download, so the install click starts the
        // VIEW intent on the downloaded APK.
        AppPreferences.setShengxinInstall(true);
        Shadows.shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        AppEntity app = stubApp();
        DownloadManager.startAppDownload(activity, app);
        DownloadEntity download = DownloadManager.findDownload(app.getAppId(), app.getVersionCode());
        await(() -> download.getStatus() == 2);

        row(0).findViewById(R.id.btn_install).performClick();
        Intent install = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getData().getPath().endsWith("/apps/demo-game.apk"));
    }
}
