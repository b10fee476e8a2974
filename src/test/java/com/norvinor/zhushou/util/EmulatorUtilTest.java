/*
 * Robolectric tests of EmulatorUtil and the download helper as they handle emulator games: naming
 * and choosing emulators, unpacking a finished archive, launching, pinned shortcuts, deletion that
 * waits on a JAVA emulator's result, and downloading an emulator APK checked by MD5. start()
 * stores the stub's emulator types in the emu_type preference before loadEmulatorList runs, then
 * installs two emulator packages at version 2 in the shadow package manager. game() builds a
 * finished download row with extra JSON fields, and await() polls the main looper for about 5
 * seconds and fails if the condition never holds.
 */
package com.norvinor.zhushou.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.ParserConfig;
import com.norvinor.zhushou.data.database.DownloadDao;
import com.norvinor.zhushou.data.entity.DownloadEntity;
import com.norvinor.zhushou.data.entity.EmuSimulator;
import com.norvinor.zhushou.prefs.AppPreferences;
import com.norvinor.zhushou.prefs.DownloadManager;
import com.norvinor.zhushou.util.broadcast.BroadcastActions;
import com.norvinor.zhushou.util.thread.DownloadEngineTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import kotlin.Unit;
import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class EmulatorUtilTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The companion hands out one shared instance, so its list carries over between tests; start()
     * reloads it each time.
     */
    private final EmulatorUtil emu = EmulatorUtil.Companion.getInstance();

    /** The stub backend's emulator list in the emu_type setting; the GBA and JAVA emulators installed. */
    @Before
    public void start() throws Exception {
        DownloadEngineTest.newStart();
        StubServer.startDefault();
        AppPreferences.setEmuType(StubServer.data("emu").getJSONArray("emuTypes").toJSONString());
        emu.loadEmulatorList();
        for (String pkg : new String[]{"com.example.emu.gba", "com.example.emu.java"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            info.versionCode = 2;
            info.applicationInfo = new ApplicationInfo();
            shadowOf(app.getPackageManager()).installPackage(info);
        }
    }

    private static DownloadEntity game(long appId, String fields) {
        // Unquoted keys and single quotes are accepted by the default parser features used here;
        // packageName is empty and status 2 marks the download finished.
        return JSON.parseObject("{appId:" + appId + ",versionCode:1,title:'Game " + appId + "',packageName:'',status:2,"
                + fields + "}", DownloadEntity.class, new ParserConfig(true), JSON.DEFAULT_PARSER_FEATURE);
    }

    private static void await(BooleanSupplier done) throws Exception {
        // 500 turns at 10 ms, about 5 seconds; sleeping before idling gives background threads
        // time to post their results first.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static File file(String path) throws Exception {
        File file = new File(path);
        file.getParentFile().mkdirs();
        // Five zero bytes, just so the file exists.
        Files.write(file.toPath(), new byte[5]);
        return file;
    }

    @Test
    public void emulatorListNamesTypesAndChoosesEmulators() {
        // Type -3 is named GBA by the stub list; an unknown type 5 gets the fallback text.
        assertEquals("GBA", emu.getEmuNameByType(-3));
        assertEquals("未知模拟器类型", emu.getEmuNameByType(5));
        // Asked for a package the type lists, findSimulator returns that one; asked for an
        // unlisted one, it returns the type's default.
        assertEquals("com.example.emu.gba.old", emu.findSimulator(-3, "com.example.emu.gba.old").getPackageName());
        assertEquals("com.example.emu.gba", emu.findSimulator(-3, "other").getPackageName());
        assertTrue(emu.isEmulatorInstalled("com.example.emu.gba"));
        // Only the .gba and .java packages were installed in start().
        assertFalse(emu.isEmulatorInstalled("com.example.emu.gba.old"));
    }

    /** A finished download whose unpacking failed is unpacked again from the download button. */
    @Test
    public void downloadedArchiveIsUnpackedAndAnnounced() throws Exception {
        List<Intent> announced = new ArrayList<>();
        // Collects every broadcast of action 5, the announcement that unpacking is done.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                announced.add(intent);
            }
        }, new IntentFilter(BroadcastActions.getAction(app, 5)));
        // A finished type -3 download whose flags record an earlier unpacking that didn't
        // complete.
        DownloadEntity record = game(701, "CN:-3,romName:'mario.zip',fileLink:'/files/roms/mario.zip',mUnzipSize:1,cancelZip:true");
        DownloadDao.insert(app, record);
        // The archive goes where getEmuFileName places type -3 files, which is where the unpacking
        // reads it.
        File archive = new File(FileLinkUtil.getEmuFileName(-3, "mario.zip", null));
        archive.getParentFile().mkdirs();
        // One 3000-byte entry, so the unpacked file's length can be checked.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(archive))) {
            out.putNextEntry(new ZipEntry("mario.gba"));
            out.write(new byte[3000]);
        }

        AppDownloadHelper.checkSdkAndDownload(app, record, false);
        // The broadcast is awaited; the database and files are checked after it.
        await(() -> !announced.isEmpty());

        DownloadEntity stored = DownloadManager.findDownload(701, 1);
        // zipStatus 1 after unpacking; the file lands at getExtractPath plus the entry name, and
        // the archive is deleted.
        assertEquals(1, stored.getZipStatus());
        assertEquals(FileLinkUtil.getExtractPath(-3, "mario.zip", null) + "/mario.gba", stored.getUnzipFileName());
        assertEquals(3000, new File(stored.getUnzipFileName()).length());
        assertFalse(archive.exists());
        // The broadcast carries the download row as a Serializable under extra_object.
        assertEquals(701, ((DownloadEntity) announced.get(0).getSerializableExtra("extra_object")).getAppId());
    }

    /** A game without cheat codes starts its type's default emulator on the unpacked file. */
    @Test
    public void launchStartsTheEmulatorWithTheGame() throws Exception {
        // A 5-byte game file under the app's files dir, named in unzipFileName.
        String rom = file(app.getFilesDir() + "/games/zelda.gba").getPath();
        emu.launchGame(app, game(702, "CN:-3,romName:'zelda.zip',mUnzipSize:10,unzipFileName:'" + rom + "'"));

        // The emulator is started on the application context, so its shadow records the intent.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals("com.example.emu.gba/com.norvinor.EntryActivity", intent.getComponent().flattenToString());
        assertEquals(rom, intent.getStringExtra("extraMarketPath"));
        // Action 0 launches; the delete test expects action 2.
        assertEquals(0, intent.getIntExtra("extraMarketAction", -1));
        assertEquals("Game 702", intent.getStringExtra("extraMarketGameName"));
        assertEquals(702, intent.getLongExtra("extraMarketGameId", 0));
    }

    /** The pinned shortcut carries the game's title and opens its emulator on the game file. */
    @Test
    public void shortcutOpensTheEmulatorOnTheGame() throws Exception {
        // An 8x8 PNG served as the icon, so the icon download has a real image to decode.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        StubServer.on("/icons/kirby.png", null, (params, exchange) -> png.toByteArray());
        ShortcutManager shortcuts = app.getSystemService(ShortcutManager.class);

        // startDefault returns the server's base URL, used to build the icon link.
        emu.createShortcut(app, game(705, "CN:-3,romName:'kirby.gba',icon:'" + StubServer.startDefault() + "/icons/kirby.png'"));
        // The shortcut is pinned only after the icon arrives, hence the wait.
        await(() -> !shortcuts.getPinnedShortcuts().isEmpty());

        ShortcutInfo pinned = shortcuts.getPinnedShortcuts().get(0);
        assertEquals("Game 705", pinned.getShortLabel());
        assertEquals("com.example.emu.gba/com.norvinor.EntryActivity", pinned.getIntent().getComponent().flattenToString());
        // The game path comes from romName for type -3, unlike the launch test, which used
        // unzipFileName.
        assertEquals(FileLinkUtil.getEmuFileName(-3, "kirby.gba", null), pinned.getIntent().getStringExtra("extraMarketPath"));
    }

    /**
     * A public static class, so the FragmentManager can recreate it; it forwards results to
     * EmulatorUtil, which is how the JAVA emulator's answer gets back.
     */
    public static class Host extends Fragment {
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            EmulatorUtil.Companion.getInstance().onActivityResult(getContext(), requestCode, resultCode, data);
        }
    }

    /** A local game goes at once; a JAVA game with a link waits for its emulator's OK, which comes back to the fragment. */
    @Test
    public void deleteHandsJavaGamesToTheirEmulatorFirst() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Host host = new Host();
        // commitNow attaches the host before it is handed to deleteEmuGame.
        activity.getSupportFragmentManager().beginTransaction().add(host, "host").commitNow();
        // The local game has no fileLink; the JAVA game is type -1 and has one.
        DownloadEntity local = game(703, "CN:-3,romName:'local.gba'"), java = game(704, "CN:-1,romName:'chess.jar',fileLink:'/roms/chess.jar'");
        File localRom = file(FileLinkUtil.getEmuFileName(-3, "local.gba", null));
        DownloadDao.insert(app, local);
        DownloadDao.insert(app, java);
        // A one-element array, since the lambda can't assign a local.
        int[] done = {0};

        emu.deleteEmuGame(activity, Arrays.asList(local, java), host, () -> {
            done[0]++;
            return Unit.INSTANCE;
        });

        // The local game goes at once: its row is gone and its file deleted.
        assertNull(DownloadManager.findDownload(703, 1));
        assertFalse(localRom.exists());
        // The callback waits for the JAVA game as well, so it hasn't run yet.
        assertEquals(0, done[0]);
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.example.emu.java/com.norvinor.EntryActivity", asked.getComponent().flattenToString());
        assertEquals(2, asked.getIntExtra("extraMarketAction", -1));
        // receiveResult delivers RESULT_OK to the activity, which passes it to the host fragment;
        // only then is the JAVA row dropped and the callback run, once.
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, new Intent());
        assertNull(DownloadManager.findDownload(704, 1));
        assertEquals(1, done[0]);
    }

    /** The emulator APK comes from the stub server; a wrong MD5 drops it, the right one opens the installer. */
    @Test
    public void emulatorDownloadChecksMd5ThenInstalls() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EmuSimulator simulator = emu.findSimulator(3, "com.example.emu.gba");
        // The stub's correct digest, kept to restore after the wrong one.
        String md5 = simulator.getMd5();
        String[] result = {null};
        EmulatorUtil.InstallCallback callback = new EmulatorUtil.InstallCallback() {
            public void onFailure() { result[0] = "failure"; }
            public void onSuccess() { result[0] = "success"; }
        };
        // The APK is expected at this path on external storage.
        File apk = new File(Environment.getExternalStorageDirectory(), "Android/data/com.norvinor.market/emu/gba-player.apk");

        // A digest that can't match the served file.
        simulator.setMd5("00");
        emu.downloadEmulator(simulator, false, activity, callback);
        await(() -> result[0] != null);
        assertEquals("failure", result[0]);
        // The mismatched file is deleted, not left behind.
        assertFalse(apk.exists());

        simulator.setMd5(md5);
        result[0] = null;
        emu.downloadEmulator(simulator, true, activity, callback);
        await(() -> result[0] != null);
        assertEquals("success", result[0]);
        // The saved file holds exactly the text the stub serves for that path.
        assertEquals(StubServer.data("emu").getJSONObject("files").getString("/files/emu/gba-player.apk"), new String(Files.readAllBytes(apk.toPath())));
        // The installer intent carries the APK mime type.
        assertEquals("application/vnd.android.package-archive", shadowOf(app).getNextStartedActivity().getType());
    }
}
