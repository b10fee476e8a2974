package com.norvinor.zhushou.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.ParserConfig;
import com.norvinor.zhushou.R;
import com.norvinor.zhushou.data.database.AppDataBase;
import com.norvinor.zhushou.data.database.DownloadDao;
import com.norvinor.zhushou.data.entity.DownloadEntity;
import com.norvinor.zhushou.data.entity.MyViewEntity;
import com.norvinor.zhushou.prefs.AppPreferences;
import com.norvinor.zhushou.ui.adapter.SearchResultUiParentAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.lang.reflect.Field;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class NewSearchActivityTest {
    private NewSearchActivity activity;

    @Before
    public void start() throws Exception {
        Field db = AppDataBase.class.getDeclaredField("instance");
        db.setAccessible(true);
        db.set(null, null);
        StubServer.startDefault();
        activity = Robolectric.buildActivity(NewSearchActivity.class).setup().visible().get();
    }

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
            return titles().equals(Arrays.asList(titles)) && list.getAdapter().getItemCount() == titles.length;
        });
        assertEquals(Arrays.asList(titles), titles());
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        for (MyViewEntity module : ((SearchResultUiParentAdapter) list.getAdapter()).getData()) {
            titles.add(module.getApp().getTitle());
        }
        return titles;
    }

    /** Each key shows its matches, each page sorted by the modules' sort value; no match shows the empty text. */
    @Test
    public void searchesShowTheMatchesPageByPageAndTheEmptyText() throws Exception {
        View empty = activity.findViewById(R.id.emptyView);
        search("puzzle", "Puzzle Tower", "Puzzle Bricks", "Puzzle Garden", "Puzzle Island", "Puzzle Colors");
        assertEquals(View.GONE, empty.getVisibility());
        search("RACER", "Racer Night", "Racer Storm", "Racer Drift", "Racer Rally", "Racer Dunes");
        search("zzz");
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("没有找到该信息", ((TextView) empty).getText().toString());
    }

    /** A logged-in user's first search of the day records the task; while today's is stored none is sent. */
    @Test
    public void dailySearchTaskIsStoredOnceADay() throws Exception {
        JSONObject searches = StubServer.data("search").getJSONObject("searches");
        searches.clear();
        AppPreferences.setUserId("1001");
        AppPreferences.setDailySearchGame(LocalDate.now().minusDays(1) + " 10:00:00");
        search("farm", "Farm Days");
        await(() -> AppPreferences.getDailySearchGame().startsWith(LocalDate.now().toString()));
        assertTrue(AppPreferences.getDailySearchGame().startsWith(LocalDate.now().toString()));
        assertEquals(LocalDate.now().toString(), searches.getString("1001"));

        AppPreferences.setUserId("1002");
        AppPreferences.setDailySearchGame(LocalDate.now() + " 00:00:00");
        search("chess", "Chess Master");
        assertEquals(LocalDate.now() + " 00:00:00", AppPreferences.getDailySearchGame());
        assertFalse(searches.containsKey("1002"));
    }

    /** A row's speed text and button follow its download record from tick to tick. */
    @Test
    public void rowFollowsItsDownloadEachSecond() throws Exception {
        DownloadEntity download = JSON.parseObject("{\"appId\":3012,\"versionCode\":1,\"size\":200000,\"status\":1,"
                + "\"apkDownloadSize\":50000}", DownloadEntity.class, new ParserConfig(true), JSON.DEFAULT_PARSER_FEATURE);
        DownloadDao.insert(activity, download);
        search("farm", "Farm Days");
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        View row = list.getChildAt(0);
        TextView speed = row.findViewById(R.id.tv_download_speed);
        assertEquals(View.VISIBLE, speed.getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.tv_detail).getVisibility());
        assertEquals("继续", ((TextView) row.findViewById(R.id.btn_download)).getText().toString());

        download.setStatus(2);
        DownloadDao.update(activity, download);
        await(() -> true);
        assertEquals(View.GONE, speed.getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_detail).getVisibility());
    }

    /** A row that showed a share-code (non-http) link's grey button, reused for an http link, shows the normal colour. */
    @Test
    public void reusedShareCodeRowGetsTheNormalButtonColour() throws Exception {
        JSONObject farm = null;
        for (Object module : StubServer.data("search").getJSONArray("modules")) {
            JSONObject app = ((JSONObject) module).getJSONObject("App");
            if ("Farm Days".equals(app.getString("Title"))) farm = app;
        }
        String link = farm.getString("FileLink");
        farm.put("FileLink", "share-code-7788");
        try {
            search("farm", "Farm Days");
            View button = ((RecyclerView) activity.findViewById(R.id.recyclerview)).getChildAt(0).findViewById(R.id.btn_download);
            assertEquals(Color.GRAY, ((GradientDrawable) button.getBackground()).getColor().getDefaultColor());
            search("chess", "Chess Master");
            assertEquals(0xFF2E9BF0, ((GradientDrawable) button.getBackground()).getColor().getDefaultColor());
        } finally {
            farm.put("FileLink", link);
        }
    }
}
