/*
 * Robolectric tests load company tabs inside ContainerEmptyActivity, plus the CP detail page,
 * against the stub server, whose answers arrive asynchronously. tab() passes the fragment's class
 * name and a bundle holding the company id, then returns the fragment in fragment_container.
 * await() idles the main looper in 10 ms rounds until a condition holds or 500 rounds pass;
 * scrollUntil() and status() build on it. The footer-retry test swaps in its own CpReply handler
 * and registers the company handlers again in finally.
 */
package com.norvinor.zhushou.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvinor.zhushou.R;
import com.norvinor.zhushou.prefs.AppPreferences;
import com.norvinor.zhushou.prefs.DownloadManager;
import com.norvinor.zhushou.ui.activity.ContainerEmptyActivity;
import com.norvinor.zhushou.ui.activity.CpDetailActivity;
import com.norvinor.zhushou.util.thread.DownloadEngineTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stub.DownloadCalls;
import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CompanyTabsTest {
    @Before
    public void startServer() throws Exception {
        DownloadEngineTest.newStart();
        StubServer.startDefault();
    }

    /**
     * The wait lasts at most 500 rounds of 10 ms, about 5 s. It never fails on timeout, leaving
     * that to the caller's assertions.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // A final idle runs anything posted after the last check.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    private static Fragment tab(String fragment, long companyId) {
        Bundle args = new Bundle();
        args.putLong("arg.param.company.id.name", companyId);
        // The host is told which fragment to show by its full class name and receives the argument
        // bundle.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContainerEmptyActivity.class)
                .putExtra("fragment_name", "com.norvinor.zhushou.ui.fragment." + fragment).putExtra("fragment_bundle", args);
        return Robolectric.buildActivity(ContainerEmptyActivity.class, intent).setup().visible().get()
                .getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** The list's rows, scrolled to its end until the count holds. */
    private static void scrollUntil(RecyclerView list, int rows) throws InterruptedException {
        await(() -> {
            // Each round scrolls to the last item, so the list keeps reaching its end until the
            // adapter holds at least the given number of rows.
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return list.getChildCount() > 0 && list.getAdapter().getItemCount() >= rows;
        });
    }

    /** The page status text once the first answer is in. */
    private static String status(Fragment tab) throws InterruptedException {
        // The status text is taken to be the first child of swipeRefreshLayout.
        TextView status = (TextView) ((ViewGroup) tab.getView().findViewById(R.id.swipeRefreshLayout)).getChildAt(0);
        await(() -> !status.getText().toString().equals("加载中..."));
        return status.getText().toString();
    }

    @Test
    public void commentTabPagesRepliesAndReportsOne() throws Exception {
        CompanyCommentFragment tab = (CompanyCommentFragment) tab("CompanyCommentFragment", 1);
        List<String> replyTo = new ArrayList<>();
        tab.setOnReplyClickListener((id, name) -> replyTo.add(id + " " + name));
        RecyclerView list = tab.getView().findViewById(R.id.recyclerView);
        // The 13 rows are 12 replies plus the footer.
        scrollUntil(list, 13); // 12 replies and the footer
        assertEquals(13, list.getAdapter().getItemCount());

        list.scrollToPosition(0);
        // A condition that never holds makes this a full 5 s idle, so the rows at the top are
        // bound again after the scroll.
        await(() -> false);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        row.performClick();
        row.findViewById(R.id.ll_reply_container).performClick();
        // The row tap and the reply-container tap each report the same author id and name.
        assertEquals("[2001 小明, 2001 小明]", replyTo.toString());
        assertTrue(row.findViewById(R.id.tv_content).performLongClick());
        // The long press opens a popup, and its report item is found by the TYPE_REPORT tag.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewWithTag(com.norvinor.zhushou.ui.widget.MessagePop.MessageType.TYPE_REPORT).performClick();
        await(() -> "举报成功，等待处理".equals(ShadowToast.getTextOfLatestToast()));
        // The stub server appends each report to its company data under replyReports.
        assertEquals(1, StubServer.data("company").getJSONArray("replyReports").size());

        // Company 2 has no replies, so the status shows the empty-reply tip.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.list_empty_tip_reply),
                status(tab("CompanyCommentFragment", 2)));
    }

    @Test
    public void failedPageIsAskedAgainFromTheFooter() throws Exception {
        // This handler serves the stub's replies ten per page, following the request parameters.
        StubServer.Answer pages = (params, exchange) -> StubServer.page(
                StubServer.data("company").getJSONArray("replies"), params, 10);
        int[] calls = {0};
        // Only the first request for page 2 gets error code 1; the && keeps the counter unchanged
        // for other pages, so the retry gets a real page.
        StubServer.on("/v99/Method/Get.aspx", "CpReply", (params, exchange) ->
                "2".equals(params.get("Page")) && calls[0]++ == 0 ? StubServer.answer(1, "忙") : pages.answer(params, exchange));
        try {
            RecyclerView list = tab("CompanyCommentFragment", 1).getView().findViewById(R.id.recyclerView);
            // The 11 rows are page 1's ten replies plus the footer.
            scrollUntil(list, 11);
            await(() -> "加载失败，点击重试".equals(footer(list)));
            // The footer sits at position 10, and tapping it asks for page 2 again.
            list.findViewHolderForAdapterPosition(10).itemView.performClick();
            // After the retry, the list holds 12 replies plus the footer.
            await(() -> list.getAdapter().getItemCount() == 13);
            assertEquals(13, list.getAdapter().getItemCount());
        } finally {
            stub.CompanyCalls.register();
        }
    }

    private static String footer(RecyclerView list) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 1);
        // Returns null while the footer is not laid out; its itemView is assumed to be a TextView.
        return holder == null ? null : ((TextView) holder.itemView).getText().toString();
    }

    @Test
    public void gameTabPagesGamesCountsRepliesAndDownloads() throws Exception {
        CompanyGameFragment tab = (CompanyGameFragment) tab("CompanyGameFragment", 1);
        int[] count = {-1};
        tab.setOnReplyCountListener(c -> count[0] = c);
        RecyclerView list = tab.getView().findViewById(R.id.recyclerView);
        scrollUntil(list, 13);
        assertEquals(13, list.getAdapter().getItemCount());
        // The reply-count listener receives 12 once the list is loaded.
        assertEquals(12, count[0]);

        AppPreferences.setWifiRemind(false);
        list.scrollToPosition(0);
        await(() -> false);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.gridView_item_download_button).performClick();
        // The game button's tap creates a download record for app id 8001.
        await(() -> DownloadManager.findDownload(8001, 1) != null);
        // The stored MD5 must equal the stub's checksum for the same file path.
        assertEquals(DownloadCalls.md5("/files/demo-game.apk"), DownloadManager.findDownload(8001, 1).getMD5());

        // Company 2 has no games, so its status reads the no-match text.
        assertEquals("未匹配到游戏", status(tab("CompanyGameFragment", 2)));
    }

    @Test
    public void cpPageTitlesTheCommentCountAndRepliesFromARow() throws Exception {
        CpDetailActivity page = Robolectric.buildActivity(CpDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CpDetailActivity.class).putExtra("extra_cp_id", 1L)).setup().visible().get();
        TextView title = page.findViewById(R.id.cp_comments_title);
        RecyclerView replies = page.findViewById(R.id.cp_comments).findViewById(R.id.recyclerView);
        // The wait needs both the title showing the count of 12 and the second reply row being
        // bound.
        await(() -> "评论(12)".equals(title.getText().toString()) && replies.findViewHolderForAdapterPosition(1) != null);
        assertEquals("评论(12)", title.getText().toString());
        replies.findViewHolderForAdapterPosition(0).itemView.performClick();
        // On the CP page, a row tap shows a reply toast naming the author.
        assertEquals("回复 小明", ShadowToast.getTextOfLatestToast());
    }
}
