/*
 * Tests the topic detail screen under Robolectric against the stub topic data. Helpers open a
 * topic and wait for comments or an error dialog, add back-dated comments to the stub, and
 * long-press a comment to read and pick the popup menu's labels. Other helpers press dialog
 * buttons. The tests cover what a topic shows, the moderator panels, likes, the comment menu's
 * delete, ban, copy and report for authors and moderators, the author's manage dialog and the
 * links to the board. Menu items and panels depend on the logged-in user id, the moderator
 * authority in preferences and a comment's age, so tests that need these set them before opening.
 * The stub is restarted before every test.
 */
package com.norvinor.zhushou.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.norvinor.zhushou.R;
import com.norvinor.zhushou.data.entity.CommentEntity;
import com.norvinor.zhushou.prefs.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class TopicDetailTest {
    /**
     * Milliseconds in an hour, used to back-date comments.
     */
    private static final long HOUR = 3600_000L;

    @Before
    public void startServer() {
        StubServer.startDefault();
    }

    /**
     * Up to 500 polls with a 10 ms sleep and a main looper idle each. A last idle runs whatever
     * the change posted.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    private static TopicDetailActivity open(long topicId) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopicDetailActivity.class).putExtra("topic_id", topicId);
        TopicDetailActivity activity = Robolectric.buildActivity(TopicDetailActivity.class, intent).setup().visible().get();
        // The comment page index moves past 1 once comments have loaded; an alert dialog ends the
        // wait for topics the server rejects.
        await(() -> activity.getCommentPageIndex() > 1 || ShadowAlertDialog.getLatestAlertDialog() != null);
        return activity;
    }

    /** A comment on topic 101 by the user, posted hours ago, put on the stub server. */
    private static void addComment(long id, long userId, double hours) throws Exception {
        JSONObject comment = new JSONObject();
        comment.put("CommentId", id);
        comment.put("TopicId", 101);
        comment.put("UserId", userId);
        comment.put("Nickname", "用户" + userId);
        comment.put("Level", 1);
        comment.put("Content", "评论" + id);
        // Back-dated by the given hours; fractions work because the cast comes after the
        // multiplication, so 0.5 gives 1800000 ms.
        comment.put("PostDate", System.currentTimeMillis() - (long) (hours * HOUR));
        comment.put("ReplyCount", 0);
        // Added to the live stub data, so it shows when the topic is opened afterwards.
        StubServer.data("topic").getJSONArray("comments").add(comment);
    }

    private static boolean onServer(long commentId) throws Exception {
        for (Object comment : StubServer.data("topic").getJSONArray("comments")) {
            if (((JSONObject) comment).getLongValue("CommentId") == commentId) return true;
        }
        return false;
    }

    private static boolean shown(TopicDetailActivity activity, long commentId) {
        for (Object row : activity.getCommentAdapter().getData()) {
            // Skips rows that are not comments, since the adapter holds other kinds too.
            if (row instanceof CommentEntity && ((CommentEntity) row).getCommentId() == commentId) return true;
        }
        return false;
    }

    /** Long-presses the comment's content and returns the menu's labels. */
    private static List<String> longPress(TopicDetailActivity activity, long commentId) {
        RecyclerView list = activity.findViewById(R.id.rv_comment);
        List<Object> data = activity.getCommentAdapter().getData();
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i) instanceof CommentEntity && ((CommentEntity) data.get(i)).getCommentId() == commentId) {
                // A view holder exists only for laid-out rows; performLongClick must report the
                // press as handled.
                assertTrue(list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tv_content).performLongClick());
                List<String> labels = new ArrayList<>();
                // The latest popup's content view holds one TextView per menu item, in menu order.
                ViewGroup row = (ViewGroup) popup().getContentView();
                for (int c = 0; c < row.getChildCount(); c++) labels.add(((TextView) row.getChildAt(c)).getText().toString());
                return labels;
            }
        }
        // Reached when the comment is not in the adapter.
        throw new AssertionError("no comment " + commentId);
    }

    private static PopupWindow popup() {
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static void pick(String label) {
        ViewGroup row = (ViewGroup) popup().getContentView();
        for (int c = 0; c < row.getChildCount(); c++) {
            if (((TextView) row.getChildAt(c)).getText().toString().equals(label)) {
                row.getChildAt(c).performClick();
                return;
            }
        }
        throw new AssertionError("no " + label);
    }

    /** Presses a button of the latest dialog; the dialog runs its listener through the main looper. */
    private static void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Runs the listener that the click posted.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    private static void login(String userId) {
        AppPreferences.setUserId(userId);
    }

    @Test
    public void topicOpensWithItsBoardBodyLikesAndComments() throws Exception {
        TopicDetailActivity activity = open(101);
        // The like text fills in only after the topic's own data arrives, so the test waits for
        // it.
        await(() -> ((TextView) activity.findViewById(R.id.tv_like)).getText().length() > 0);
        assertEquals("怀旧游戏", ((TextView) activity.findViewById(R.id.title_bar_text)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.title_bar_right).getVisibility());
        assertEquals("整理了一些小时候玩过的街机游戏。\n欢迎补充！", ((TextView) activity.findViewById(R.id.topic_content_view)).getText().toString());
        assertEquals("本帖共获打赏 20 金币", ((TextView) activity.findViewById(R.id.tv_reward)).getText().toString());
        // Without moderator authority the report panel stays hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.ll_report).getVisibility());
        assertEquals("赞 1", ((TextView) activity.findViewById(R.id.tv_like)).getText().toString());
        // Item 0 is the first comment. Position 1 is read through its view holder to check the
        // content text shown there.
        CommentEntity first = (CommentEntity) activity.getCommentAdapter().getItem(0);
        assertEquals("阿强", first.getNickname());
        assertEquals("小明：已经加上了", ((TextView) ((RecyclerView) activity.findViewById(R.id.rv_comment))
                .findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_content)).getText().toString());
    }

    @Test
    public void unknownTopicShowsTheServerMessageAndItsButtonClosesTheScreen() throws Exception {
        TopicDetailActivity activity = open(999);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("帖子不存在或已被删除", Shadows.shadowOf(dialog).getMessage().toString());
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void reportAndFeaturedPanelsShowOnlyWithTheModeratorRight() throws Exception {
        login("2002");
        // User 2002 has no moderator authority, so even the reported topic 102 hides the panel.
        assertEquals(View.GONE, open(102).findViewById(R.id.ll_report).getVisibility());
        login("3001");
        // Stored before the topic is opened, so it is in place when the topic loads.
        AppPreferences.setModeratorAuthority("7", 1);
        TopicDetailActivity reported = open(102);
        // The panel turns visible only after the reports arrive.
        await(() -> reported.findViewById(R.id.ll_report).getVisibility() == View.VISIBLE);
        assertEquals("本帖被举报 1 次\n小明：广告", ((TextView) reported.findViewById(R.id.tv_report)).getText().toString());
        // For the same moderator, topic 103 shows the featured panel.
        assertEquals(View.VISIBLE, open(103).findViewById(R.id.rl_good).getVisibility());
    }

    @Test
    public void likeTogglesForTheUser() throws Exception {
        login("2003");
        TopicDetailActivity activity = open(101);
        TextView like = activity.findViewById(R.id.tv_like);
        await(() -> like.getText().length() > 0);
        like.performClick();
        await(() -> like.getText().toString().startsWith("已赞"));
        // Liking raises the count from 1 to 2 and switches the label; the second tap brings back
        // the original text.
        assertEquals("已赞 2", like.getText().toString());
        like.performClick();
        await(() -> like.getText().toString().equals("赞 1"));
        assertEquals("赞 1", like.getText().toString());
    }

    @Test
    public void authorDeletesOwnRecentCommentOnly() throws Exception {
        login("2004");
        // Both comments are by the logged-in user: 40 is one hour old and 41 seven hours old, and
        // only the younger one offers delete.
        addComment(40, 2004, 1);
        addComment(41, 2004, 7);
        TopicDetailActivity activity = open(101);
        assertEquals(List.of("复制", "举报"), longPress(activity, 41));
        // Closes the first menu before the next long press opens another.
        popup().dismiss();
        assertEquals(List.of("复制", "举报", "删除"), longPress(activity, 40));
        pick("删除");
        press(AlertDialog.BUTTON_POSITIVE);
        // The result toast comes after the stub answers.
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertFalse(onServer(40));
        assertFalse(shown(activity, 40));
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void moderatorCannotBanSelfButBansAndDeletesOthers() throws Exception {
        login("3001");
        AppPreferences.setModeratorAuthority("7", 1);
        addComment(50, 3001, 1);
        // The other user's comment is 30 hours old, yet the moderator still gets delete on it.
        addComment(51, 2005, 30);
        TopicDetailActivity activity = open(101);
        assertEquals(List.of("复制", "举报", "封禁", "删除"), longPress(activity, 51));
        pick("封禁");
        // The ban starts the moderator ban screen with the author's id and the comment text.
        Intent ban = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(ModeratorForbiddenActivity.class.getName(), ban.getComponent().getClassName());
        assertEquals("2005", ban.getStringExtra("user_id"));
        assertEquals("评论51", ban.getStringExtra("content"));

        // Own comment: the menu swaps the moderator delete for the own delete, and the ban is refused.
        assertEquals(List.of("复制", "举报", "封禁", "删除"), longPress(activity, 50));
        pick("封禁");
        // Banning one's own account is refused with a toast; the menu closes and nothing is
        // started.
        assertEquals("不能封禁本人账号", ShadowToast.getTextOfLatestToast());
        assertFalse(popup().isShowing());
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());

        // Opens the menu on 51 again to delete it as moderator.
        longPress(activity, 51);
        pick("删除");
        press(AlertDialog.BUTTON_POSITIVE);
        // The row leaves the list once the delete succeeds.
        await(() -> !shown(activity, 51));
        assertFalse(onServer(51));
    }

    @Test
    public void copyAndReportRunOnTheComment() throws Exception {
        login("2006");
        TopicDetailActivity activity = open(101);
        // Comment 1 comes from the stub's default data.
        longPress(activity, 1);
        pick("复制");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy puts the comment's content on the clipboard.
        assertEquals("还有合金弹头！", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        longPress(activity, 1);
        pick("举报");
        await(() -> "举报成功，等待版主处理".equals(ShadowToast.getTextOfLatestToast()));
        JSONArray reports = StubServer.data("topic").getJSONArray("commentReports");
        // The last report the stub stored carries the reporter's user id.
        assertEquals(2006, reports.getJSONObject(reports.size() - 1).getLongValue("UserId"));
    }

    @Test
    public void authorEditsTheTopicAndClosesAndOpensItsReplies() throws Exception {
        // User 2001 is the topic's author, so the manage button offers both editing and closing
        // replies.
        login("2001");
        TopicDetailActivity activity = open(101);
        ShadowActivity shadow = Shadows.shadowOf(activity);
        activity.findViewById(R.id.tv_manage).performClick();
        press(AlertDialog.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult edit = shadow.getNextStartedActivityForResult();
        // The positive button starts the edit screen for a result, passing the current title.
        assertEquals(19, edit.requestCode);
        assertEquals(EditTopicActivity.class.getName(), edit.intent.getComponent().getClassName());
        assertEquals("街机老游戏合集推荐", edit.intent.getStringExtra("title"));
        // An OK result from the edit screen makes this screen set its own result with the action
        // edit.
        shadow.receiveResult(edit.intent, Activity.RESULT_OK, null);
        await(() -> shadow.getResultIntent() != null);
        assertEquals("edit", shadow.getResultIntent().getStringExtra("action"));

        TextView count = activity.findViewById(R.id.tv_comment_count);
        activity.findViewById(R.id.tv_manage).performClick();
        // The neutral button toggles replies: first closed, then open again, as the comment count
        // text shows.
        press(AlertDialog.BUTTON_NEUTRAL);
        await(() -> count.getText().toString().equals("回复已关闭"));
        assertEquals("回复已关闭", count.getText().toString());
        activity.findViewById(R.id.tv_manage).performClick();
        press(AlertDialog.BUTTON_NEUTRAL);
        await(() -> count.getText().toString().startsWith("评论"));
        assertTrue(count.getText().toString().startsWith("评论"));
    }

    @Test
    public void titleAndBoardIconOpenTheBoard() throws Exception {
        TopicDetailActivity activity = open(101);
        activity.findViewById(R.id.title_bar_text).performClick();
        activity.findViewById(R.id.title_bar_right).performClick();
        // One start is queued per tap, and both open board 7.
        for (int i = 0; i < 2; i++) {
            Intent board = Shadows.shadowOf(activity).getNextStartedActivity();
            assertEquals(SessionDetailActivity.class.getName(), board.getComponent().getClassName());
            assertEquals(7, board.getLongExtra("session_id", 0));
        }
    }
}
