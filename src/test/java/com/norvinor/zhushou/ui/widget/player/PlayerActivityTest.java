/*
 * Robolectric tests of PlayerActivity: a local trailer's playback, fullscreen and back; the
 * mobile-data prompt with its probed size; and the download button tracking a running download.
 * reset() runs before each test, restarting the download engine and stub server, clearing Jzvd's
 * static WIFI_TIP_DIALOG_SHOWED so the prompt can show again, and giving every shadow media source
 * a 3000 ms duration. open() builds the activity from a URL, a title and the app JSON in APP, and
 * await() moves the main looper's clock in fixed steps until a condition holds.
 */
package com.norvinor.zhushou.ui.widget.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.norvinor.zhushou.R;
import com.norvinor.zhushou.data.entity.AppEntity;
import com.norvinor.zhushou.data.entity.DownloadEntity;
import com.norvinor.zhushou.prefs.AppPreferences;
import com.norvinor.zhushou.prefs.DownloadManager;
import com.norvinor.zhushou.ui.activity.PlayerActivity;
import com.norvinor.zhushou.ui.widget.CustomView.ProgressButtonColor;
import com.norvinor.zhushou.util.thread.DownloadEngineTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import cn.jzvd.JZMediaManager;
import cn.jzvd.JZMediaSystem;
import cn.jzvd.JZUtils;
import cn.jzvd.Jzvd;
import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {
    /**
     * The same app JSON is handed to the activity and parsed in the download test; its size is
     * 200000 bytes.
     */
    private static final String APP = "{\"appId\":9001,\"versionCode\":1,\"packageName\":\"com.example.demogame\",\"title\":\"Demo Game\","
            + "\"version\":\"1.0\",\"size\":200000,\"fileLink\":\"https://d.appcdn.example/files/demo-game.apk\"}";

    @Before
    public void reset() throws Exception {
        DownloadEngineTest.newStart();
        StubServer.startDefault();
        Jzvd.WIFI_TIP_DIALOG_SHOWED = false;
        // MediaInfo(3000, 0) is a 3000 ms duration with no preparation delay, so preparing
        // completes at once and playback reaches its end as the clock moves.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    private static PlayerActivity open(String url) {
        Intent intent = new Intent().putExtra(PlayerActivity.EXTRA_URL, url).putExtra(PlayerActivity.EXTRA_TITLE, "预告片")
                .putExtra(PlayerActivity.EXTRA_APP, APP);
        return Robolectric.buildActivity(PlayerActivity.class, intent).setup().visible().get();
    }

    /** Runs the main looper, moving its clock on by step ms a turn, until done. */
    private static void await(long step, BooleanSupplier done) throws InterruptedException {
        // Up to 1000 turns; it neither asserts nor idles afterwards, so callers assert, and a step
        // of 0 runs only tasks already due.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(step));
            Thread.sleep(10);
        }
    }

    /** A local trailer plays at once to its end, which clears its saved place; fullscreen leaves and comes back; back closes the screen. */
    @Test
    public void playsALocalTrailer() throws Exception {
        // A saved place of 1234 for this path, which playing to the end must clear.
        JZUtils.saveProgress(RuntimeEnvironment.getApplication(), "/sdcard/trailer.mp4", 1234);
        PlayerActivity activity = open("/sdcard/trailer.mp4");
        CustomPlayer player = activity.findViewById(R.id.videoplayer);
        assertEquals("预告片", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        // The shared texture view's listener is called directly with a 720x1280 surface, as the
        // platform would once the view is drawn.
        JZMediaManager.textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 720, 1280);
        // Read anew on each call because the media player may be null until the surface is ready,
        // which the wait below checks.
        Supplier<MediaPlayer> media = () -> ((JZMediaSystem) JZMediaManager.instance().jzMediaInterface).mediaPlayer;
        await(10, () -> media.get() != null && media.get().isPlaying());
        // the first frame: Robolectric has no video renderer to report it
        Shadows.shadowOf(media.get()).invokeInfoListener(MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        // A step of 0 runs the listener's posted work without moving the clock.
        await(0, () -> player.currentState == Jzvd.CURRENT_STATE_PLAYING);
        assertEquals(Jzvd.CURRENT_STATE_PLAYING, player.currentState);

        activity.findViewById(R.id.fullscreen).performClick();
        // The player opens at full height, so this first click leaves fullscreen; its height
        // becomes width times 9 / 16 in integer maths, e.g. 1080 px wide gives 607.
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels * 9 / 16, player.getLayoutParams().height);
        activity.findViewById(R.id.fullscreen).performClick();
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, player.getLayoutParams().height);

        // 100 ms steps carry the clock through the 3000 ms duration.
        await(100, () -> player.currentState == Jzvd.CURRENT_STATE_AUTO_COMPLETE);
        assertEquals(Jzvd.CURRENT_STATE_AUTO_COMPLETE, player.currentState);
        // The finished trailer's saved place is back to 0.
        assertEquals(0, JZUtils.getSavedProgress(activity, "/sdcard/trailer.mp4"));
        activity.findViewById(R.id.back).performClick();
        assertTrue(activity.isFinishing());
    }

    /** On mobile data the player probes the trailer's size and asks first; 不再提醒 turns the prompt off. */
    @Test
    public void mobileDataPromptShowsTheProbedSize() throws Exception {
        // Turns the mobile-data play prompt on.
        AppPreferences.setPlayWifi(true);
        PlayerActivity activity = open("https://video.appmedia.example/files/trailer.mp4");
        CustomPlayer player = activity.findViewById(R.id.videoplayer);
        await(100, () -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("您当前正在使用移动网络，继续播放将消耗3MB流量",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Nothing starts while the prompt is open.
        assertEquals(Jzvd.CURRENT_STATE_NORMAL, player.currentState);

        // The neutral button turns the setting off; the same dialog object is still used for the
        // press below.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AppPreferences.isPlayWifi());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // Continuing moves the player into preparing.
        assertEquals(Jzvd.CURRENT_STATE_PREPARING, player.currentState);
    }

    /** A download that runs when the screen opens keeps running, and the button shows its percent, then its end. */
    @Test
    public void downloadButtonFollowsTheDownload() throws Exception {
        // Both prompts off, so neither the download nor the player waits on a dialog.
        AppPreferences.setWifiRemind(false);
        AppPreferences.setPlayWifi(false);
        AppEntity app = JSON.parseObject(APP, AppEntity.class, new com.alibaba.fastjson.parser.ParserConfig(true), JSON.DEFAULT_PARSER_FEATURE);
        // Started before the screen opens, so the activity finds a download already running.
        DownloadManager.startAppDownload(RuntimeEnvironment.getApplication(), app);
        PlayerActivity activity = open("/sdcard/trailer.mp4");
        // The same entity is read in the waits below, so its status changes are seen there.
        DownloadEntity download = DownloadManager.findDownload(app.getAppId(), app.getVersionCode());
        ProgressButtonColor button = activity.findViewById(R.id.download_button);
        // The pattern needs a percent of 1 or more, so a 0% label doesn't end the wait.
        await(100, () -> button.getText().toString().matches("[1-9]\\d*%"));
        // Status 0 is running, as for the row stored in the favourites test.
        assertEquals(0, download.getStatus());
        // Status 2 is finished; the emulator tests also build finished rows with status 2.
        await(100, () -> download.getStatus() == 2);
        // A second on the clock lets the button's next refresh show 安装.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals("安装", button.getText().toString());
    }
}
