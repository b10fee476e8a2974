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
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.ParserConfig;
import com.norvinor.zhushou.data.database.AppDataBase;
import com.norvinor.zhushou.data.database.DownloadDao;
import com.norvinor.zhushou.data.entity.DownloadEntity;
import com.norvinor.zhushou.data.entity.EmuSimulator;
import com.norvinor.zhushou.prefs.AppPreferences;
import com.norvinor.zhushou.prefs.DownloadManager;
import com.norvinor.zhushou.util.broadcast.BroadcastActions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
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
    private final EmulatorUtil emu = EmulatorUtil.Companion.getInstance();

    /** The emulator list of the stub backend in the emu_type setting; the GBA and JAVA emulators installed. */
    @Before
    public void start() throws Exception {
        for (Field field : new Field[]{AppDataBase.class.getDeclaredField("instance"), FileProvider.class.getDeclaredField("sCache")}) {
            field.setAccessible(true);
            if (field.getType() == java.util.HashMap.class) ((java.util.Map<?, ?>) field.get(null)).clear(); else field.set(null, null);
        }
        StubServer.startDefault();
        AppPreferences.setEmuType(StubServer.data("emu").getJSONArray("emuTypes").toJSONString());
        emu.loadEmulatorList();
        for (String pkg : new String[]{"com.example.emu.gba", "com.example.emu.java"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            info.versionCode = 2;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = pkg;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
    }

    static DownloadEntity game(int cn, long appId, String rom, String link, String unzipped) {
        String json = String.format("{\"appId\":%d,\"versionCode\":1,\"title\":\"Game %d\",\"packageName\":\"\",\"CN\":%d,"
                + "\"romName\":\"%s\",\"fileLink\":%s,\"unzipFileName\":%s,\"status\":2}", appId, appId, cn, rom,
                link == null ? "null" : "\"" + link + "\"", unzipped == null ? "null" : "\"" + unzipped + "\"");
        return JSON.parseObject(json, DownloadEntity.class, new ParserConfig(true), JSON.DEFAULT_PARSER_FEATURE);
    }

    static void await(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static File file(String path, byte[] bytes) throws Exception {
        File file = new File(path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
        return file;
    }

    @Test
    public void emulatorListNamesTypesAndChoosesEmulators() {
        assertEquals("GBA", emu.getEmuNameByType(-3));
        assertEquals("未知模拟器类型", emu.getEmuNameByType(5));
        assertEquals("com.example.emu.gba.old", emu.findSimulator(-3, "com.example.emu.gba.old").getPackageName());
        EmuSimulator chosen = emu.findSimulator(-3, "other");
        assertEquals("com.example.emu.gba", chosen.getPackageName());
        assertEquals(2, chosen.getVersionCode());
        assertNull(emu.findSimulator(-5, "com.example.emu.gba"));
        assertTrue(emu.isEmulatorInstalled("com.example.emu.gba"));
        assertFalse(emu.isEmulatorInstalled("com.example.emu.gba.old"));
    }

    /** A finished download whose unpacking failed is unpacked again from the download button. */
    @Test
    public void downloadedArchiveIsUnpackedAndAnnounced() throws Exception {
        List<Intent> announced = new ArrayList<>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                announced.add(intent);
            }
        }, new IntentFilter(BroadcastActions.getAction(app, 5)));
        DownloadEntity record = game(-3, 701, "mario.zip", "/files/roms/mario.zip", null);
        record.setmUnzipSize(1);
        record.setCancelZip(true);
        DownloadDao.insert(app, record);
        File archive = new File(FileLinkUtil.getEmuFileName(-3, "mario.zip", null));
        archive.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(archive))) {
            out.putNextEntry(new ZipEntry("mario.gba"));
            out.write(new byte[3000]);
        }

        AppDownloadHelper.checkSdkAndDownload(app, record, false);
        await(() -> !announced.isEmpty());

        DownloadEntity stored = DownloadManager.findDownload(701, 1);
        assertEquals(1, stored.getZipStatus());
        assertEquals(3000, stored.getmUnzipSize());
        assertEquals(FileLinkUtil.getExtractPath(-3, "mario.zip", null) + "/mario.gba", stored.getUnzipFileName());
        assertEquals(3000, new File(stored.getUnzipFileName()).length());
        assertFalse(archive.exists());
        assertEquals(701, ((DownloadEntity) announced.get(0).getSerializableExtra("extra_object")).getAppId());
    }

    /** A game without cheat codes starts its type's default emulator on the unpacked file. */
    @Test
    public void launchStartsTheEmulatorWithTheGame() throws Exception {
        String rom = file(app.getFilesDir() + "/games/zelda.gba", new byte[10]).getPath();
        DownloadEntity game = game(-3, 702, "zelda.zip", "/files/roms/zelda.zip", rom);
        game.setmUnzipSize(10);

        emu.launchGame(app, game);

        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals("com.example.emu.gba/com.norvinor.EntryActivity", intent.getComponent().flattenToString());
        assertEquals(rom, intent.getStringExtra("extraMarketPath"));
        assertEquals(0, intent.getIntExtra("extraMarketAction", -1));
        assertEquals("Game 702", intent.getStringExtra("extraMarketGameName"));
        assertEquals(702, intent.getLongExtra("extraMarketGameId", 0));
        assertTrue(intent.hasExtra("extraMarketCheat"));
        assertNull(intent.getStringExtra("extraMarketCheat"));
    }

    /** The pinned shortcut carries the game's icon and title and opens its emulator on the game file. */
    @Test
    public void shortcutOpensTheEmulatorOnTheGame() throws Exception {
        android.graphics.Bitmap icon = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        icon.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
        StubServer.on("/icons/kirby.png", null, (params, exchange) -> png.toByteArray());
        String rom = FileLinkUtil.getEmuFileName(-3, "kirby.gba", null);
        DownloadEntity game = game(-3, 705, "kirby.gba", null, null);
        Field iconField = com.norvinor.zhushou.data.entity.AppEntity.class.getDeclaredField("icon");
        iconField.setAccessible(true);
        iconField.set(game, StubServer.startDefault() + "/icons/kirby.png");
        android.content.pm.ShortcutManager shortcuts = app.getSystemService(android.content.pm.ShortcutManager.class);

        emu.createShortcut(app, game);
        await(() -> !shortcuts.getPinnedShortcuts().isEmpty());

        android.content.pm.ShortcutInfo pinned = shortcuts.getPinnedShortcuts().get(0);
        assertEquals("Game 705", pinned.getShortLabel());
        Intent intent = pinned.getIntent();
        assertEquals("com.example.emu.gba/com.norvinor.EntryActivity", intent.getComponent().flattenToString());
        assertEquals(rom, intent.getStringExtra("extraMarketPath"));
    }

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
        activity.getSupportFragmentManager().beginTransaction().add(host, "host").commitNow();
        DownloadEntity local = game(-3, 703, "local.gba", null, null);
        File localRom = file(FileLinkUtil.getEmuFileName(-3, "local.gba", null), new byte[5]);
        DownloadEntity java = game(-1, 704, "chess.jar", "/files/roms/chess.jar", null);
        DownloadDao.insert(app, local);
        DownloadDao.insert(app, java);
        int[] done = {0};

        emu.deleteEmuGame(activity, Arrays.asList(local, java), host, () -> {
            done[0]++;
            return Unit.INSTANCE;
        });

        assertNull(DownloadManager.findDownload(703, 1));
        assertFalse(localRom.exists());
        assertEquals(0, done[0]);
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.example.emu.java/com.norvinor.EntryActivity", asked.getComponent().flattenToString());
        assertEquals(2, asked.getIntExtra("extraMarketAction", -1));
        assertEquals(Arrays.asList(FileLinkUtil.getEmuFileName(-1, "chess.jar", null)), asked.getStringArrayListExtra("extraMarketPath"));

        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, new Intent());
        assertNull(DownloadManager.findDownload(704, 1));
        assertEquals(1, done[0]);
    }

    /** The emulator APK is fetched from the stub server; a wrong MD5 drops it, the right one opens the installer. */
    @Test
    public void emulatorDownloadChecksMd5ThenInstalls() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EmuSimulator simulator = emu.findSimulator(3, "com.example.emu.gba");
        String md5 = simulator.getMd5();
        String[] result = {null};
        EmulatorUtil.InstallCallback callback = new EmulatorUtil.InstallCallback() {
            public void onFailure() { result[0] = "failure"; }
            public void onSuccess() { result[0] = "success"; }
        };
        File apk = new File(android.os.Environment.getExternalStorageDirectory(), "Android/data/com.norvinor.market/emu/gba-player.apk");

        simulator.setMd5("00");
        emu.downloadEmulator(simulator, false, activity, callback);
        await(() -> result[0] != null);
        assertEquals("failure", result[0]);
        assertFalse(apk.exists());
        assertEquals("下载模拟器文件校验失败，请重新下载", ShadowToast.getTextOfLatestToast());

        simulator.setMd5(md5);
        result[0] = null;
        emu.downloadEmulator(simulator, true, activity, callback);
        await(() -> result[0] != null);
        assertEquals("success", result[0]);
        assertEquals(StubServer.data("emu").getJSONObject("files").getString("/files/emu/gba-player.apk"), new String(Files.readAllBytes(apk.toPath())));
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
    }
}
