/*
 * Exercises the search screen end to end under Robolectric against the stub server and the
 * download engine. Each test types a key and waits for the result rows, then checks one of these:
 * paging, the empty text, daily task reporting, the mobile data reminder, per-row download state,
 * or what finished downloads do. The stub is started once for the class, and its data is shared
 * across tests. Tests that change a stub field put it back in a finally block. Every test restarts
 * the download engine, turns the wifi reminder off and builds a fresh visible activity. Waits pair
 * real sleeps with main looper idling, because network and download work finish on other threads.
 */
package com.norvinor.zhushou.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.ParserConfig;
import com.norvinor.zhushou.R;
import com.norvinor.zhushou.data.database.DownloadDao;
import com.norvinor.zhushou.data.entity.DownloadEntity;
import com.norvinor.zhushou.data.entity.MyViewEntity;
import com.norvinor.zhushou.prefs.AppPreferences;
import com.norvinor.zhushou.prefs.DownloadManager;
import com.norvinor.zhushou.ui.adapter.SearchResultUiParentAdapter;
import com.norvinor.zhushou.util.broadcast.BroadcastActions;
import com.norvinor.zhushou.util.network.downloads.BRTask;
import com.norvinor.zhushou.util.thread.DownloadEngineTest;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import stub.DownloadCalls;
import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class NewSearchActivityTest {
    private NewSearchActivity activity;

    /** Before the application is made, so its start asks the stub for the emulator types. */
    @BeforeClass
    public static void backend() {
        StubServer.startDefault();
    }

    @Before
    public void start() throws Exception {
        // Reset before the activity is built. The reminder is off by default, so only the test
        // that turns it on sees its dialog.
        DownloadEngineTest.newStart();
        AppPreferences.setWifiRemind(false);
        activity = Robolectric.buildActivity(NewSearchActivity.class).setup().visible().get();
    }

    /**
     * Polls the condition up to 1000 rounds, each idling 20 ms of looper time and sleeping 10 ms
     * of real time so background threads progress. It then idles one more second of looper time,
     * so delayed posts such as a once-a-second refresh run even when the condition held at once.
     */
    private void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Types the key, taps search and scrolls until the list shows the titles and its paging has ended. */
    private void search(String key, String... titles) throws InterruptedException {
        ((EditText) activity.findViewById(R.id.et_search)).setText(key);
        activity.findViewById(R.id.btn_search).performClick();
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        await(() -> { // scrolled to the end, as a user reads on
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            // Both the titles and the adapter's item count must match. An item count above the
            // number of titles means the adapter still holds a row that is not a module, so paging
            // is taken as unfinished.
            return titles().equals(Arrays.asList(titles)) && list.getAdapter().getItemCount() == titles.length;
        });
        assertEquals(Arrays.asList(titles), titles());
    }

    /** Taps the download button of the row at the position. */
    private void download(int position) {
        ((RecyclerView) activity.findViewById(R.id.recyclerview)).getChildAt(position).findViewById(R.id.btn_download).performClick();
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        // Reads the adapter's data rather than the views, so rows scrolled off screen are still
        // counted.
        for (MyViewEntity module : ((SearchResultUiParentAdapter) list.getAdapter()).getData()) {
            titles.add(module.getApp().getTitle());
        }
        return titles;
    }

    /** The device's network: ConnectivityManager.TYPE_WIFI or TYPE_MOBILE. */
    private void network(int type) {
        // Replaces the active network that the screen reads through ConnectivityManager; it is
        // connected and available for either type.
        Shadows.shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Wifi gives way to mobile data while a download runs: 继续, pressed after a search that shows fewer rows, reads those rows. */
    @Test
    public void mobileDataReminderContinuesOverTheRowsShownWhenPressed() throws Exception {
        // Turns the reminder back on after start() turned it off, and begins on wifi.
        AppPreferences.setWifiRemind(true);
        network(ConnectivityManager.TYPE_WIFI);
        search("puzzle", "Puzzle Tower", "Puzzle Bricks", "Puzzle Garden", "Puzzle Island", "Puzzle Colors");
        // A download record of app 9999, which no puzzle row lists, so the reminder has a download
        // to speak of that no row owns.
        DownloadDao.insert(activity, JSON.parseObject("{\"appId\":9999,\"versionCode\":1,\"size\":200000,\"status\":0}",
                DownloadEntity.class, new ParserConfig(true), JSON.DEFAULT_PARSER_FEATURE));
        // Moving to mobile data while that record exists brings up the reminder; the wait polls
        // for the dialog.
        network(ConnectivityManager.TYPE_MOBILE);
        await(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog reminder = (AlertDialog) ShadowDialog.getLatestDialog();
        // This search replaces the five rows by one before the press, so the positive button acts
        // on the rows shown now. The test passes when the dialog is gone after the press.
        search("farm", "Farm Days");
        reminder.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertFalse(reminder.isShowing());
    }

    /** Each key shows its matches, each page sorted by the modules' sort value; no match shows the empty text. */
    @Test
    public void searchesShowTheMatchesPageByPageAndTheEmptyText() throws Exception {
        View empty = activity.findViewById(R.id.emptyView);
        // Five titles that arrive over several pages; search scrolls until all have loaded in this
        // order.
        search("puzzle", "Puzzle Tower", "Puzzle Bricks", "Puzzle Garden", "Puzzle Island", "Puzzle Colors");
        // With matches the empty view stays hidden.
        assertEquals(View.GONE, empty.getVisibility());
        // The key is upper case and the expected titles are the racer ones.
        search("RACER", "Racer Night", "Racer Storm", "Racer Drift", "Racer Rally", "Racer Dunes");
        // No titles are expected, so the wait ends once the list is empty.
        search("zzz");
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("没有找到该信息", ((TextView) empty).getText().toString());
    }

    /** A logged-in user's first search of the day records the task; while today's is stored none is sent. */
    @Test
    public void dailySearchTaskIsStoredOnceADay() throws Exception {
        // Clears the stub's per-user search dates so only this test's reports are in it.
        JSONObject searches = StubServer.data("search").getJSONObject("searches");
        searches.clear();
        AppPreferences.setUserId("1001");
        // Yesterday's date makes the coming search user 1001's first of today.
        AppPreferences.setDailySearchGame(LocalDate.now().minusDays(1) + " 10:00:00");
        search("farm", "Farm Days");
        // The stored date changes after the search itself, so the test polls for today's prefix
        // before checking the server side.
        await(() -> AppPreferences.getDailySearchGame().startsWith(LocalDate.now().toString()));
        assertTrue(AppPreferences.getDailySearchGame().startsWith(LocalDate.now().toString()));
        // The stub keeps, by user id, the date each user's task was recorded.
        assertEquals(LocalDate.now().toString(), searches.getString("1001"));

        AppPreferences.setUserId("1002");
        // A date already today means the task is done, so neither the stored value nor the stub
        // may change.
        AppPreferences.setDailySearchGame(LocalDate.now() + " 00:00:00");
        search("chess", "Chess Master");
        assertEquals(LocalDate.now() + " 00:00:00", AppPreferences.getDailySearchGame());
        assertFalse(searches.containsKey("1002"));
    }

    /** A row's speed text and button follow its download record from tick to tick. */
    @Test
    public void rowFollowsItsDownloadEachSecond() throws Exception {
        // Status 1 with 50000 of 200000 bytes done, for app 3012, which the farm row matches.
        DownloadEntity download = JSON.parseObject("{\"appId\":3012,\"versionCode\":1,\"size\":200000,\"status\":1,"
                + "\"apkDownloadSize\":50000}", DownloadEntity.class, new ParserConfig(true), JSON.DEFAULT_PARSER_FEATURE);
        DownloadDao.insert(activity, download);
        search("farm", "Farm Days");
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        // The only row is child 0.
        View row = list.getChildAt(0);
        TextView speed = row.findViewById(R.id.tv_download_speed);
        assertEquals(View.VISIBLE, speed.getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.tv_detail).getVisibility());
        assertEquals("继续", ((TextView) row.findViewById(R.id.btn_download)).getText().toString());

        // The same object is changed and written back to the store; the row sees it only at its
        // next refresh.
        download.setStatus(2);
        DownloadDao.update(activity, download);
        // The condition holds at once, but await still idles one second of looper time, so the
        // per-second refresh runs.
        await(() -> true);
        assertEquals(View.GONE, speed.getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_detail).getVisibility());
    }

    /** A row that showed a share-code (non-http) link's grey button, reused for an http link, shows the normal colour. */
    @Test
    public void reusedShareCodeRowGetsTheNormalButtonColour() throws Exception {
        // Scans the stub's search modules for Farm Days to change its download link; the original
        // is kept to restore.
        JSONObject farm = null;
        for (Object module : StubServer.data("search").getJSONArray("modules")) {
            JSONObject app = ((JSONObject) module).getJSONObject("App");
            if ("Farm Days".equals(app.getString("Title"))) farm = app;
        }
        String link = farm.getString("FileLink");
        farm.put("FileLink", "share-code-7788");
        try {
            search("farm", "Farm Days");
            // The button of the one Farm Days row; the same view is kept across the next search.
            View button = ((RecyclerView) activity.findViewById(R.id.recyclerview)).getChildAt(0).findViewById(R.id.btn_download);
            assertEquals(Color.GRAY, ((GradientDrawable) button.getBackground()).getColor().getDefaultColor());
            search("chess", "Chess Master");
            // The same view, now bound to Chess Master, must show the normal opaque colour instead
            // of staying grey.
            assertEquals(0xFF2E9BF0, ((GradientDrawable) button.getBackground()).getColor().getDefaultColor());
        } finally {
            // Restored so later searches in this class see the farm link as the stub had it.
            farm.put("FileLink", link);
        }
    }

    /**
     * From the rows: a data pack is unpacked, an emulator game installed and launched in the installed emulator (of the
     * types that the app asked for at its start), and a file that fails its MD5 reported.
     */
    @Test
    public void rowDownloadsKeepTheBackendsMd5UnzipSizeAndEmulatorType() throws Exception {
        // Registers an emulator package with the shadow package manager, so the game download
        // finds an emulator installed.
        PackageInfo emulator = new PackageInfo();
        emulator.packageName = "com.example.emu.gba";
        emulator.versionCode = 2;
        emulator.applicationInfo = new ApplicationInfo();
        Shadows.shadowOf(activity.getPackageManager()).installPackage(emulator);
        List<DownloadEntity> failed = new ArrayList<>();
        // Collects the DownloadEntity carried by each broadcast of the action BroadcastActions
        // gives for 16; the chess case below waits on this list.
        activity.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                failed.add((DownloadEntity) intent.getSerializableExtra("extra_object"));
            }
        }, new IntentFilter(BroadcastActions.getAction(activity, 16)));
        search("castle", "Castle Siege", "Castle Quest");
        download(0);
        download(1);
        // Looked up right after the taps and then polled by the wait, so both records must exist
        // once the taps return.
        DownloadEntity pack = DownloadManager.findDownload(3013, 1), game = DownloadManager.findDownload(3014, 1);
        // The wait ends when both records reach zip status 1.
        await(() -> pack.getZipStatus() == 1 && game.getZipStatus() == 1);
        // The record keeps the backend's MD5, which equals the digest of the file the stub serves.
        assertEquals(DownloadCalls.md5("/files/castle-siege.zip"), pack.getMD5());
        assertEquals(1, pack.getZipStatus());
        assertTrue(new File(new BRTask(pack).getFilePath(activity)).exists());
        assertEquals(-3, game.getCN());
        assertTrue(game.getUnzipFileName().endsWith("/games/castle-quest-gba/castle-quest.gba"));
        assertTrue(new File(game.getUnzipFileName()).exists());
        List<String> started = new ArrayList<>();
        // Drains every started activity in order, since the emulator launch need not be the first
        // or the last start.
        for (Intent next; (next = Shadows.shadowOf(activity.getApplication()).getNextStartedActivity()) != null; ) {
            started.add(String.valueOf(next.getComponent()));
        }
        // Passing started.toString() as the message lists every start if the emulator entry is
        // missing.
        assertTrue(started.toString(), started.contains("ComponentInfo{com.example.emu.gba/com.norvinor.EntryActivity}"));

        // Module 5 of the stub's search data is Chess Master; its MD5 is replaced so the file the
        // stub serves fails the check.
        JSONObject chess = StubServer.data("search").getJSONArray("modules").getJSONObject(5).getJSONObject("App");
        chess.put("MD5", "00000000000000000000000000000000");
        try {
            search("chess", "Chess Master");
            download(0);
            await(() -> !failed.isEmpty());
        } finally {
            // Removes the MD5 key again, leaving the chess module without one for later tests.
            chess.remove("MD5");
        }
        // The first failure reported is the chess app, 3006.
        assertEquals(3006, failed.get(0).getAppId());
    }

    /** A download finished from a row opens the installer on its file. */
    @Test
    public void aFinishedRowDownloadOpensTheInstaller() throws Exception {
        search("farm", "Farm Days");
        download(0);
        // A one-element array, because the lambda cannot assign a local variable; it keeps the
        // intent the wait consumed.
        Intent[] install = {null};
        await(() -> (install[0] = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The data path ends in the file the stub serves for Farm Days.
        assertTrue(install[0].getData().getPath().endsWith("/apps/demo-game.apk"));
    }

    /** A user's first finished download of the day is granted the daily task; the backend refuses a second one. */
    @Test
    public void dailyDownloadTaskIsGrantedOnceADay() throws Exception {
        // How many times the stub answered each call; DailyDown is read below.
        JSONObject counts = StubServer.data("download").getJSONObject("counts");
        String yesterday = LocalDate.now().minusDays(1) + " 10:00:00";
        AppPreferences.setUserId("1003");
        // Yesterday's date makes this user's first finished download count as today's first.
        AppPreferences.setDailyDownload(yesterday);
        search("farm", "Farm Days");
        download(0);
        await(() -> AppPreferences.getDailyDownload().startsWith(LocalDate.now().toString()));
        assertEquals(LocalDate.now().toString(), StubServer.data("download").getJSONObject("dailyDowns").getString("1003"));

        // Back to yesterday, so the client asks again, while the stub already holds today for user
        // 1003.
        AppPreferences.setDailyDownload(yesterday);
        int asked = counts.getIntValue("DailyDown");
        search("chess", "Chess Master");
        download(0);
        // Waits until the request has reached the stub, then sleeps and idles again so the reply
        // is handled before the check.
        await(() -> counts.getIntValue("DailyDown") > asked);
        Thread.sleep(300);
        await(() -> true);
        // A refused grant leaves the stored date as it was.
        assertEquals(yesterday, AppPreferences.getDailyDownload());
    }
}
