/*
 * Robolectric tests that drive the favourites fragments and another user's profile tabs against a
 * stub server, running the main looper while background loads finish. setUp starts the stub and
 * signs in user 1001 before every test, so each test reads the same follow lists unless it clears
 * the user or edits the data. The helpers host a fragment in ContainerEmptyActivity, set the
 * reported network type, poll until an adapter holds an expected row count, and raise the
 * mobile-data reminder for a stored download. The one test that edits the stub's follow list in
 * place puts the full list back in a finally block.
 */
package com.norvinor.zhushou.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.parser.ParserConfig;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.norvinor.zhushou.R;
import com.norvinor.zhushou.data.database.DownloadDao;
import com.norvinor.zhushou.data.entity.AppEntity;
import com.norvinor.zhushou.data.entity.DownloadEntity;
import com.norvinor.zhushou.prefs.AppPreferences;
import com.norvinor.zhushou.ui.activity.ContainerEmptyActivity;
import com.norvinor.zhushou.ui.activity.UserInfoActivity;
import com.norvinor.zhushou.util.thread.DownloadEngineTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import stub.StubServer;

/** My favourite games and subjects, and another user's profile tabs, against the stub server's fav.json (10 a page). */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {
    @Before
    public void setUp() {
        // Runs before each test; every page below is served from the stub's fav data.
        StubServer.startDefault();
        // User 1001's follows are the ones the server keeps at follows.1001, which the unfollow
        // test reads back; the signed-out test clears this id.
        AppPreferences.setUserId("1001");
    }

    /**
     * Polls up to 300 turns, about 3 seconds at 10 ms sleeps, running pending main-looper work
     * each turn so replies posted from background threads reach the adapter; it returns quietly on
     * timeout, so callers assert afterwards.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // A last idle flushes work posted by the turn that made the condition true, or by the
        // final attempt.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for page 1, scrolls to the end so load-more asks for page 2, and returns the rows loaded. */
    private static List<?> loadTwoPages(RecyclerView list) throws InterruptedException {
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) list.getAdapter();
        // Page 1 holds exactly 10 rows, the stub's page size.
        waitFor(() -> adapter.getData().size() == 10);
        // Showing the last item triggers the adapter's load-more, which requests page 2.
        list.scrollToPosition(adapter.getItemCount() - 1);
        // Waiting for more than 10 rather than a fixed total lets each caller assert its own
        // count: 12 for my games and subjects, 11 for the other user's games.
        waitFor(() -> adapter.getData().size() > 10);
        return adapter.getData();
    }

    /**
     * The fragment is named by class name in the extra; setup().visible() runs create, start and
     * resume and attaches the window, so the list lays out and binds rows.
     */
    private static ContainerEmptyActivity open(Class<?> fragment) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContainerEmptyActivity.class)
                .putExtra(ContainerEmptyActivity.EXTRA_FRAGMENT_NAME, fragment.getName());
        return Robolectric.buildActivity(ContainerEmptyActivity.class, intent).setup().visible().get();
    }

    /** The device's network: ConnectivityManager.TYPE_WIFI or TYPE_MOBILE. */
    private static void network(int type) {
        // Replaces the shadow ConnectivityManager's active network with a connected, available one
        // of the given type and subtype 0.
        Shadows.shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** The app's download runs on wifi; on mobile data the reminder asks, and is returned. */
    private static AlertDialog remindOverMobileData(AppEntity app) throws Exception {
        // Wifi reminding is switched on, so a download on mobile data prompts instead of running.
        AppPreferences.setWifiRemind(true);
        // A status-0 download row for the app is written straight to the database, parsed from
        // JSON into DownloadEntity.
        DownloadDao.insert(RuntimeEnvironment.getApplication(), JSON.parseObject("{\"appId\":" + app.getAppId()
                + ",\"versionCode\":1,\"size\":200000,\"status\":0}", DownloadEntity.class, new ParserConfig(true), JSON.DEFAULT_PARSER_FEATURE));
        // The switch to mobile comes after the row exists, so the refresh sees both together.
        network(ConnectivityManager.TYPE_MOBILE);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the next row refresh
        // If no dialog appeared, the cast or the isShowing call below fails the test.
        AlertDialog reminder = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(reminder.isShowing());
        return reminder;
    }

    /** 继续, pressed after a search shows fewer of my favourites, reads the rows shown then. */
    @Test
    public void mobileDataReminderContinuesOverMyFavouritesShownWhenPressed() throws Exception {
        // Every test in these files that starts downloads calls DownloadEngineTest.newStart first.
        DownloadEngineTest.newStart();
        // Wifi while the list loads, so nothing prompts until the switch to mobile.
        network(ConnectivityManager.TYPE_WIFI);
        ContainerEmptyActivity activity = open(FavGameFragment.class);
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) ((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter();
        waitFor(() -> adapter.getData().size() == 10);
        // The reminder is raised for the first row's app while all 10 rows are shown.
        AlertDialog reminder = remindOverMobileData((AppEntity) adapter.getData().get(0));
        ((FavGameFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container)).search("像素农场");
        // The search narrows the adapter to one row before the reminder is answered, so the press
        // below happens against one row rather than the 10 shown when it opened.
        waitFor(() -> adapter.getData().size() == 1);
        // The positive button is 继续; the test passes if pressing it dismisses the dialog without
        // failing.
        reminder.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertFalse(reminder.isShowing());
    }

    /** 继续, pressed after another user's favourites are pulled down to fewer rows, reads the rows shown then. */
    @Test
    public void mobileDataReminderContinuesOverAnotherUsersFavouritesShownWhenPressed() throws Exception {
        DownloadEngineTest.newStart();
        network(ConnectivityManager.TYPE_WIFI);
        // The user id extra is a long, so 2002L and not 2002.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserInfoActivity.class).putExtra("extra_user_id", 2002L);
        UserInfoActivity activity = Robolectric.buildActivity(UserInfoActivity.class, intent).setup().visible().get();
        // The pager's first child is the games tab; its list sits inside a SwipeRefreshLayout,
        // which the refresh below relies on.
        RecyclerView list = ((ViewPager) activity.findViewById(R.id.user_pager)).getChildAt(0).findViewById(R.id.recycler_view);
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) list.getAdapter();
        waitFor(() -> adapter.getData().size() == 10);
        AlertDialog reminder = remindOverMobileData((AppEntity) adapter.getData().get(0));
        // This JSONArray is the stub's live follow list for user 2002, so editing it changes what
        // the next refresh returns.
        JSONArray apps = StubServer.data("fav").getJSONObject("follows").getJSONObject("2002").getJSONArray("apps");
        // A copy of the full list, put back in finally whether the wait succeeds or not.
        List<Object> all = new ArrayList<>(apps);
        // The singleton holds the Integer 107, so retainAll keeps only array entries equal to that
        // Integer.
        apps.retainAll(Collections.singleton(107)); // the user unfollows all but one
        try {
            // Reading the private mListener by reflection lets the test call the same refresh a
            // pull-down gesture would, without simulating touches.
            Field pulled = SwipeRefreshLayout.class.getDeclaredField("mListener");
            pulled.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) pulled.get(list.getParent())).onRefresh(); // the list pulled down
            // The refreshed page shows the one follow left.
            waitFor(() -> adapter.getData().size() == 1);
        } finally {
            apps.clear();
            apps.addAll(all);
        }
        // As in the test above, 继续 now runs against one row, not the 10 shown when the reminder
        // opened.
        reminder.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertFalse(reminder.isShowing());
    }

    /**
     * Marks two favourites for unfollow, confirms, then checks both the stub's follow list and the
     * reloaded adapter.
     */
    @Test
    public void unfollowingTwoGamesRemovesThemOnTheServerAndFromTheList() throws Exception {
        ContainerEmptyActivity activity = open(FavGameFragment.class);
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Two pages: 10 plus 2.
        List<?> apps = loadTwoPages(list);
        assertEquals(12, apps.size());
        // Back at the top so the first two rows have views; getChildAt(0) and getChildAt(1) are
        // then positions 0 and 1.
        list.scrollToPosition(0);
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        // The ids are kept before the list changes, since the rows are replaced by the reload.
        long first = ((AppEntity) apps.get(0)).getAppId(), second = ((AppEntity) apps.get(1)).getAppId();
        // Clicking a row's delete icon selects it; with a selection the bottom bar is shown.
        list.getChildAt(0).findViewById(R.id.iv_delete).performClick();
        list.getChildAt(1).findViewById(R.id.iv_delete).performClick();
        View bar = activity.findViewById(R.id.bottomBar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // The bar's download button starts the removal, which asks for confirmation first.
        activity.findViewById(R.id.download).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) list.getAdapter();
        // The reload gives a full first page of 10 whose first row is no longer the removed first
        // game, which tells it apart from the old page.
        waitFor(() -> adapter.getData().size() == 10 && ((AppEntity) adapter.getData().get(0)).getAppId() != first);
        // getString gives the array's JSON text, so contains looks for each id's digits in it.
        String follows = StubServer.data("fav").getJSONObject("follows").getJSONObject("1001").getString("apps");
        assertFalse(follows.contains("" + first) || follows.contains("" + second));
        for (Object app : adapter.getData()) {
            assertTrue(((AppEntity) app).getAppId() != first && ((AppEntity) app).getAppId() != second);
        }
        // With nothing selected the bar hides again.
        assertEquals(View.GONE, bar.getVisibility());
    }

    /** Signed out, the server's 请先登录 (code 1) takes the page's refusal path: no "暂无内容" empty page. */
    @Test
    public void signedOutFavouritesAreRefusedNotEmpty() throws Exception {
        // A null user id means signed out.
        AppPreferences.setUserId(null);
        ContainerEmptyActivity activity = open(FavGameFragment.class);
        // A condition that is never true makes waitFor run all 300 turns, about 3 seconds, so the
        // request and its reply settle before the check.
        waitFor(() -> false);
        // Only visibility is checked: a refused load leaves the recycler view shown.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.recyclerView).getVisibility());
    }

    @Test
    public void favouriteSubjectsLoadPageByPage() throws Exception {
        ContainerEmptyActivity activity = open(FavSubjectFragment.class);
        // Subjects page the same way as games: 10 plus 2.
        assertEquals(12, loadTwoPages(activity.findViewById(R.id.recycler_view)).size());
    }

    @Test
    public void userProfileTabsPageAndRetryTheFailedPage() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserInfoActivity.class).putExtra("extra_user_id", 2002L);
        UserInfoActivity activity = Robolectric.buildActivity(UserInfoActivity.class, intent).setup().visible().get();
        ViewPager pager = activity.findViewById(R.id.user_pager);
        // User 2002's games tab holds 11 rows over two pages.
        assertEquals(11, loadTwoPages(pager.getChildAt(0).findViewById(R.id.recycler_view)).size());
        // The subjects' page 2 fails once: load-more's retry asks for page 2 again.
        RecyclerView subjects = pager.getChildAt(1).findViewById(R.id.recycler_view);
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) subjects.getAdapter();
        // Page 1 of the subjects must be in before page 2 is made to fail.
        waitFor(() -> adapter.getData().size() == 10);
        // The handler for this path and OtherUserAlbum returns null, so the next subjects page
        // gets no usable reply.
        StubServer.on("/v99/Info/AlbumList.aspx", "OtherUserAlbum", (params, exchange) -> null);
        subjects.scrollToPosition(adapter.getItemCount() - 1);
        // The footer is the adapter's last item; the holder is null while it is off screen, so
        // that is checked before its text is read.
        BooleanSupplier failed = () -> subjects.findViewHolderForAdapterPosition(adapter.getItemCount() - 1) != null
                && "加载失败，点击重试".equals(((TextView) subjects.findViewHolderForAdapterPosition(adapter.getItemCount() - 1).itemView).getText().toString());
        waitFor(failed);
        // waitFor doesn't fail on timeout, so the footer's failure text is asserted here.
        assertTrue(failed.getAsBoolean());
        // Registering the favourites handlers again replaces the failing one, so the retried page
        // 2 gets a reply.
        stub.FavCalls.register();
        // Clicking the failed footer retries the same page.
        subjects.findViewHolderForAdapterPosition(adapter.getItemCount() - 1).itemView.performClick();
        waitFor(() -> adapter.getData().size() == 11);
        assertEquals(11, adapter.getData().size());
        // Index 10 is the single subject page 2 adds.
        assertEquals("剧情神作", ((com.norvinor.zhushou.data.entity.SubjectEntity) adapter.getData().get(10)).getTitle());
    }
}
