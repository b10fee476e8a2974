/*
 * Robolectric tests build one favourite row from EmuGameFavAdapter by hand, calling
 * createViewHolder and then bindViewHolder on a throwaway FrameLayout parent, and check its
 * bindings and clicks. The first test stores emulator types from the stub data so type 3 binds as
 * GBA. It also shows that setting a listener puts the row into selection mode on the next bind.
 * The second test installs a fake emulator package and taps the download button. It then polls the
 * main looper until the application starts an activity and checks the stored download record and
 * the written file.
 */
package com.norvinor.zhushou.ui.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.ParserConfig;
import com.chad.library.adapter.base.BaseViewHolder;
import com.norvinor.zhushou.R;
import com.norvinor.zhushou.data.entity.DownloadEntity;
import com.norvinor.zhushou.data.entity.EmuGameEntity;
import com.norvinor.zhushou.prefs.AppInfoUtil;
import com.norvinor.zhushou.prefs.AppPreferences;
import com.norvinor.zhushou.prefs.DownloadManager;
import com.norvinor.zhushou.ui.activity.EmuGameDetailActivity;
import com.norvinor.zhushou.util.EmulatorUtil;
import com.norvinor.zhushou.util.FileLinkUtil;
import com.norvinor.zhushou.util.thread.DownloadEngineTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Collections;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class EmuGameFavAdapterTest {
    /**
     * A favourite GBA game's row: type name, size and rating; its check box, shown once selection mode starts, selects
     * it, a tap opens its detail.
     */
    @Test
    public void rowShowsTheGameAndSelectsOrOpensIt() throws Exception {
        // The types must be in preferences before binding, since the row's type label is resolved
        // from them during bind.
        AppPreferences.setEmuType(StubServer.data("emu").getJSONArray("emuTypes").toJSONString());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The JSON uses an empty language string, which the test later expects to hide the
        // language layout.
        EmuGameEntity game = JSON.parseObject("{\"id\":801,\"gameName\":\"Metroid\",\"emuType\":3,\"fileSize\":4194304,"
                + "\"rateName\":\"S\",\"language\":\"\"}", EmuGameEntity.class, new ParserConfig(true), JSON.DEFAULT_PARSER_FEATURE);
        EmuGameFavAdapter adapter = new EmuGameFavAdapter(Collections.singletonList(game), activity);
        // The view type is taken from position 0 so the holder matches what the adapter would
        // create for that row.
        BaseViewHolder row = adapter.createViewHolder(new FrameLayout(activity), adapter.getItemViewType(0));
        adapter.bindViewHolder(row, 0);
        View view = row.itemView;
        assertEquals(View.GONE, view.findViewById(R.id.rl_delete).getVisibility());
        // A one-element array lets the lambda count listener calls.
        int[] changes = {0};
        adapter.setListener(() -> changes[0]++);
        // Visibility only changes on bind, so the row is bound again after the listener is set.
        adapter.bindViewHolder(row, 0);
        assertEquals(View.VISIBLE, view.findViewById(R.id.rl_delete).getVisibility());

        assertEquals("Metroid", ((TextView) view.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("GBA", ((TextView) view.findViewById(R.id.tv_type1)).getText().toString());
        // The expected size comes from AppInfoUtil.formatSize, so the assertion follows that
        // formatter rather than a fixed string.
        assertEquals(AppInfoUtil.formatSize(4194304), ((TextView) view.findViewById(R.id.tv_size)).getText().toString());
        assertEquals("S", ((TextView) view.findViewById(R.id.tv_tag)).getText().toString());
        assertEquals(View.VISIBLE, view.findViewById(R.id.tv_rate).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.layout_language).getVisibility());

        // One click on the container sets the game's checked flag and ticks the CheckBox, and the
        // listener fires exactly once.
        view.findViewById(R.id.rl_delete).performClick();
        assertTrue(game.isChecked());
        assertTrue(((CheckBox) view.findViewById(R.id.iv_delete)).isChecked());
        assertEquals(1, changes[0]);

        // Tapping the root opens the detail activity, with the game id passed as the long extra
        // extra_id (801).
        view.findViewById(R.id.ll_root).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(EmuGameDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(801, detail.getLongExtra("extra_id", 0));
    }

    /**
     * A game with no download yet: its row's button makes its record from the game and downloads its file; the ready
     * game opens in its type's default emulator.
     */
    @Test
    public void rowButtonMakesTheGamesRecordAndDownloadsIt() throws Exception {
        // The download engine is restarted before anything downloads, because the later get(0)
        // expects this game's record to be the first download.
        DownloadEngineTest.newStart();
        StubServer.startDefault();
        AppPreferences.setWifiRemind(false);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // fileSize 169 matches the byte length checked at the end, and fileLink is a path on the
        // stub server.
        EmuGameEntity game = JSON.parseObject("{\"id\":802,\"gameName\":\"Castle Quest\",\"emuType\":3,\"fileSize\":169,"
                + "\"fileLink\":\"/files/roms/castle-quest.zip\"}", EmuGameEntity.class, new ParserConfig(true), JSON.DEFAULT_PARSER_FEATURE);
        EmuGameFavAdapter adapter = new EmuGameFavAdapter(Collections.singletonList(game), activity);
        BaseViewHolder row = adapter.createViewHolder(new FrameLayout(activity), adapter.getItemViewType(0));
        adapter.bindViewHolder(row, 0);
        // The emulator types are stored only after binding but before the tap, and EmulatorUtil's
        // list is reloaded from them.
        AppPreferences.setEmuType(StubServer.data("emu").getJSONArray("emuTypes").toJSONString());
        EmulatorUtil.Companion.getInstance().loadEmulatorList();
        // A PackageInfo with a package name, version code 2 and an empty ApplicationInfo is
        // registered with the shadow package manager so the emulator counts as installed.
        PackageInfo emulator = new PackageInfo();
        emulator.packageName = "com.example.emu.gba";
        emulator.versionCode = 2;
        emulator.applicationInfo = new ApplicationInfo();
        shadowOf(activity.getPackageManager()).installPackage(emulator);
        row.itemView.findViewById(R.id.btn_download).performClick();

        // The record is read before any looper idling, so it must exist as soon as the click
        // returns.
        DownloadEntity download = DownloadManager.getDownloads().get(0);
        Intent launch = null; // the ready game opens in the type's default emulator
        // The loop polls up to 1000 times at 10 ms each, about 10 s, idling the main looper so
        // posted download callbacks run. If no start appears, launch stays null and the next
        // assertion throws.
        for (int i = 0; i < 1000 && launch == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            // The launch is read from the application's shadow, not the activity's.
            launch = shadowOf(activity.getApplication()).getNextStartedActivity();
        }
        assertEquals("com.example.emu.gba", launch.getComponent().getPackageName());
        assertEquals(2, download.getStatus());
        assertEquals(802, download.getAppId());
        assertEquals(-3, download.getCN());
        // The path is built with the same -3 as the record's CN and the same link. A length of 169
        // equals fileSize, so the whole file was written.
        assertEquals(169, new File(FileLinkUtil.getEmuFileName(-3, null, "/files/roms/castle-quest.zip")).length());
    }
}
