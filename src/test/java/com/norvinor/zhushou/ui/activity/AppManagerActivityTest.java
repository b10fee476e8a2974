/*
 * Drives AppManagerActivity in Robolectric across its pages: installed apps, updates and ignored
 * updates, and package files on external storage. Installed apps are faked through the shadow
 * PackageManager, server answers come from the stub, and downloads run on a freshly restarted
 * download engine. Because DownloadManager holds shared static lists, reset clears them before
 * each test. Work finishes asynchronously, so tests wait by pumping the main looper until a
 * condition holds. Views are also laid out at a fixed 720×1280 before rows are read, because list
 * children exist only after measure and layout.
 */
package com.norvinor.zhushou.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.norvinor.zhushou.R;
import com.norvinor.zhushou.data.database.DownloadDao;
import com.norvinor.zhushou.data.database.IgnoreDatabase;
import com.norvinor.zhushou.data.entity.AppEntity;
import com.norvinor.zhushou.data.entity.DownloadEntity;
import com.norvinor.zhushou.prefs.AppPreferences;
import com.norvinor.zhushou.prefs.DownloadManager;
import com.norvinor.zhushou.ui.widget.CustomTabLayout.TabLayout;
import com.norvinor.zhushou.util.AppDownloadHelper;
import com.norvinor.zhushou.util.thread.DownloadEngineTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AppManagerActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private AppManagerActivity activity;

    /**
     * DownloadManager keeps its update and installed lists in static state, so both are emptied
     * before each test. Storage permissions are granted here, and the tests about the permission
     * prompt deny them again.
     */
    @Before
    public void reset() throws Exception {
        DownloadEngineTest.newStart();
        DownloadManager.getUpdateList().clear();
        DownloadManager.setInstalledApps(new ArrayList<>());
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        StubServer.startDefault();
    }

    /**
     * The page index is passed as EXTRA_TYPE; these tests use 0 for installed apps, TYPE_UPDATE
     * for updates and 2 for package files.
     */
    private void start(int page) {
        Intent intent = new Intent(app, AppManagerActivity.class).putExtra(AppManagerActivity.EXTRA_TYPE, page);
        activity = Robolectric.buildActivity(AppManagerActivity.class, intent).setup().visible().get();
    }

    /**
     * Unlike a plain wait, this fails the test if the condition is still false after about five
     * seconds of 10 ms rounds.
     */
    private void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private <T extends View> T layout(T view) {
        // ListView and RecyclerView create their children only during layout, so every row read
        // goes through this fixed measure and layout first.
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 720, 1280);
        return view;
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** A finger's tap on the target, through the list that holds it. */
    private void tap(ListView list, View target) {
        int[] at = new int[2], origin = new int[2];
        layout(list).getLocationInWindow(origin);
        target.getLocationInWindow(at);
        // The tap point is the target's centre in the list's own coordinates: the target's window
        // position minus the list's, plus half the target's size.
        float x = at[0] - origin[0] + target.getWidth() / 2f, y = at[1] - origin[1] + target.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, x, y, 0));
        // Idling 500 ms on the looper clock lets the click that the list posts after the up event
        // actually run.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
    }

    private ListView installedList() {
        // The installed list sits inside the installedRefresh container, so the lookup goes
        // through that container to reach the right listView id.
        return layout((ListView) activity.findViewById(R.id.installedRefresh).findViewById(R.id.listView));
    }

    /** Installs the package at version code, named code/10 + "." + code%10 (12: "1.2"). */
    private void install(String packageName, int code, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = code;
        info.versionName = code / 10 + "." + code % 10;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        // The label is set through nonLocalizedLabel, so the row title is the given text without
        // needing any resources.
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private void installPuzzle() {
        install("com.example.puzzle", 12, "Puzzle");
    }

    @Test
    public void installedAppsAreListedSelectedUninstalledAndRefreshed() throws Exception {
        installPuzzle();
        start(0);
        // Two rows are expected: the app under test, which is itself installed, plus Puzzle.
        await(() -> installedList().getCount() == 2);
        assertTrue(text(installedList().getChildAt(0), R.id.tv_version).startsWith("1.0 ")); // the app's own version
        // The last row is Puzzle; ticking its box shows the bottom bar and counts one selection in
        // the uninstall button.
        View row = installedList().getChildAt(installedList().getChildCount() - 1);
        assertEquals("Puzzle", text(row, R.id.tv_title));
        row.findViewById(R.id.cb_select).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bottomBar).getVisibility());
        assertEquals("卸载(1)", text(activity.getWindow().getDecorView(), R.id.btn_operate));
        // On this dialog the negative button is the one that confirms, and it starts an
        // ACTION_DELETE intent for the selected package.
        activity.findViewById(R.id.btn_operate).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent uninstall = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:com.example.puzzle", uninstall.getDataString());

        // The shadow removes the package, but the screen only notices once PACKAGE_REMOVED is
        // broadcast and the looper idles.
        shadowOf(app.getPackageManager()).deletePackage("com.example.puzzle");
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.puzzle")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, installedList().getCount());
    }

    /**
     * Even with another screen created on top, the PACKAGE_ADDED broadcast must refresh this list,
     * so row 1 is Puzzle and ticking it counts as exactly one selection.
     */
    @Test
    public void aPackageEventUnderAnotherScreenLeavesRowsAndSelectionOnTheSameApps() throws Exception {
        start(0);
        await(() -> installedList().getCount() == 1);
        Robolectric.buildActivity(DownloadActivity.class).setup(); // opened over the app manager
        installPuzzle();
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.puzzle")));
        shadowOf(Looper.getMainLooper()).idle();
        installedList().getChildAt(1).findViewById(R.id.cb_select).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bottomBar).getVisibility());
        assertEquals("卸载(1)", text(activity.getWindow().getDecorView(), R.id.btn_operate));
    }

    @Test
    public void thePermissionPromptIsLeftOnlyByItsButtons() throws Exception {
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        start(0);
        // With both permissions denied, feeding a denied result by hand raises the prompt. Back
        // leaves the prompt open, and only its negative button finishes the activity.
        activity.onRequestPermissionsResult(0, activity.getPermissions(), new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        prompt.onBackPressed();
        assertTrue(prompt.isShowing());
        prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    /** Back before the storage permission is answered, while the views are not built, leaves the screen. */
    @Test
    public void backBeforeThePermissionIsAnsweredLeaves() {
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        start(0);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void installedAppOpensItsDetailByTheServersAppId() throws Exception {
        installPuzzle();
        start(0);
        await(() -> installedList().getCount() == 2);
        // Puzzle's row opens the detail activity with an AppEntity whose id, 1001, comes from the
        // stub.
        installedList().getChildAt(1).performClick();
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        AppEntity opened = (AppEntity) shadowOf(app).getNextStartedActivity().getSerializableExtra("extra_app");
        assertEquals(1001, opened.getAppId());
        installedList().getChildAt(0).performClick(); // this app: not known to the server
        // For the unknown package, the server's message is shown as a toast.
        await(() -> "未收录该应用".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void updatesFromTheBackendAreIgnoredOneByOneOrAllAndTakenBack() throws Exception {
        // Ignoring updates needs a signed-in user id; the id is cleared at the end of the test to
        // check the login redirect.
        AppPreferences.setUserId("7");
        installPuzzle(); // the catalogue's latest: Puzzle 1.3 (13), Racer 2.0 (20), Chess 3.1 (31)
        install("com.example.racer", 10, "Racer");
        install("com.example.chess", 31, "Chess");
        // An existing paused download of Puzzle 1.3 (status 1) is what the update row shows once
        // the status refresh runs.
        DownloadEntity paused = new DownloadEntity();
        paused.setAppId(1001);
        paused.setVersionCode(13);
        paused.setStatus(1);
        DownloadDao.insert(app, paused);
        start(AppManagerActivity.TYPE_UPDATE);
        // Chess is already at the catalogue's latest 31, so only Puzzle and Racer count as
        // updates, and the tab badge shows the same 2.
        await(() -> "共2个应用更新".equals(text(activity.getWindow().getDecorView(), R.id.textView1)));
        assertEquals("2", text(((TabLayout) activity.findViewById(R.id.bar)).getTabAt(1).getCustomView(), R.id.badgeText));
        RecyclerView updates = layout((RecyclerView) activity.findViewById(R.id.updateRecyclerView));
        assertEquals("Puzzle", text(updates.getChildAt(0), R.id.tv_title));
        // The version column joins the installed and the latest version names with an arrow: code
        // 12 becomes 1.2, and the catalogue's 13 becomes 1.3.
        assertEquals("1.2 → 1.3", text(updates.getChildAt(0), R.id.tv_version));
        assertEquals("1.0 → 2.0", text(updates.getChildAt(1), R.id.tv_version));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2)); // the status refresh finds the row's app
        assertEquals("150KB", text(updates.getChildAt(0), R.id.textDownload));

        updates.getChildAt(0).findViewById(R.id.iv_menu).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Menu item 0 ignores this update. The update is recorded in IgnoreDatabase, the ignored
        // header counts one, and DownloadManager's update count drops to 1.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(0));
        assertTrue(IgnoreDatabase.contains(app, 1001, 3));
        assertEquals("共1个已经忽略的更新", text(activity.getWindow().getDecorView(), R.id.textView2));
        assertEquals(1, DownloadManager.getUpdateCount());
        RecyclerView ignored = layout((RecyclerView) activity.findViewById(R.id.ignoreRecyclerView));
        // The ignored row's button takes the ignore back, which removes the record and restores
        // the count of 2.
        ignored.getChildAt(0).findViewById(R.id.downloadButton).performClick();
        assertFalse(IgnoreDatabase.contains(app, 1001, 3));
        assertEquals(2, DownloadManager.getUpdateCount());

        // button18 ignores every update at once and button19 takes them all back; each step shows
        // in both the header and the database.
        activity.findViewById(R.id.button18).performClick();
        assertTrue(IgnoreDatabase.contains(app, 1002, 3));
        assertEquals("共0个应用更新", text(activity.getWindow().getDecorView(), R.id.textView1));
        activity.findViewById(R.id.button19).performClick();
        assertFalse(IgnoreDatabase.contains(app, 1002, 3));
        assertEquals("共2个应用更新", text(activity.getWindow().getDecorView(), R.id.textView1));

        AppPreferences.setWifiRemind(false); // Racer's update downloaded to its end opens the installer
        // After all updates are taken back, the first row is Racer, whose download runs to its end
        // and starts the package installer intent.
        assertEquals("Racer", text(layout(updates).getChildAt(0), R.id.tv_title));
        updates.getChildAt(0).findViewById(R.id.downloadButton).performClick();
        Intent[] install = {null};
        // The one-element array lets the lambda keep the intent it took from the queue;
        // getNextStartedActivity removes that intent, so later rounds would otherwise see null.
        await(() -> install[0] != null || (install[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2)); // the status refresh
        assertEquals("安装", text(layout(updates).getChildAt(0), R.id.downloadButton));

        // Without a user id, ignoring all opens LoginActivity instead.
        AppPreferences.setUserId(null);
        activity.findViewById(R.id.button18).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** An update with the old version installed, asked for on mobile data, asks before downloading. */
    @Test
    public void anUpdateOnMobileDataAsksFirst() throws Exception {
        installPuzzle();
        AppEntity old = new AppEntity(), newer = new AppEntity();
        for (AppEntity entity : new AppEntity[]{old, newer}) {
            entity.setAppId(1001);
            entity.setPackageName("com.example.puzzle");
        }
        old.setVersionCode(12);
        old.setVersion("1.2");
        newer.setVersionCode(13);
        newer.setVersion("1.3");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // handleAppUpdate needs only a host activity, so this check runs without
        // AppManagerActivity and reads only the dialog's message.
        AppDownloadHelper.handleAppUpdate(host, old, newer, true);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("当前使用非wifi流量下载，请确认是否继续", text(ask.getWindow().getDecorView(), android.R.id.message));
    }

    @Test
    public void packageFilesAreFoundInstalledUnpackedAndDeleted() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        File dir = new File(root, "Android/data/com.example.files");
        dir.mkdirs();
        File apk = new File(dir, "game.apk");
        // A real package archive from the build output is copied in, so the scanner can read a
        // label from it; its row is titled 助手 rather than game.apk.
        Files.copy(new File("target/resources.ap_").toPath(), apk.toPath());
        File pack = new File(dir, "pack.dpk");
        // The .dpk is a zip holding a 4096-byte data.apk and a small PNG icon; unpacking it writes
        // data.apk to the storage root.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(pack))) {
            zip.putNextEntry(new ZipEntry("data.apk"));
            zip.write(new byte[4096]);
            zip.putNextEntry(new ZipEntry("icon.png"));
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, zip);
        }
        start(2);
        ListView files = activity.findViewById(R.id.itemListView);
        // Waits until no header view is left and both files are listed, with the .dpk first.
        await(() -> files.getHeaderViewsCount() == 0 && layout(files).getCount() == 2);
        assertTrue(text(activity.getWindow().getDecorView(), R.id.textUsedSpace).startsWith("已用空间:"));
        assertEquals("pack.dpk", text(files.getChildAt(0), R.id.unzip_row_title));
        assertEquals("助手", text(files.getChildAt(1), R.id.unzip_row_title));

        // Tapping the APK row opens it with ACTION_VIEW. The .dpk row is unpacked first, then
        // starts an activity once data.apk has reached its full 4096 bytes.
        files.performItemClick(files.getChildAt(1), 1, 1);
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());
        files.performItemClick(files.getChildAt(0), 0, 0);
        await(() -> new File(root, "data.apk").length() == 4096 && shadowOf(app).peekNextStartedActivity() != null);
        assertEquals("安装", text(files.getChildAt(0), R.id.downloadButton));
        // Consumes the queued intent so the following wait sees only the one that the button's tap
        // starts.
        shadowOf(app).getNextStartedActivity();
        tap(files, files.getChildAt(0).findViewById(R.id.downloadButton)); // the ended task's button: the row's tap again
        await(() -> shadowOf(app).peekNextStartedActivity() != null);

        // Deleting asks for confirmation, and the positive button removes both the APK file and
        // its row.
        files.getChildAt(1).findViewById(R.id.ll_close).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(apk.exists());
        assertEquals(1, layout(files).getCount());
    }
}
