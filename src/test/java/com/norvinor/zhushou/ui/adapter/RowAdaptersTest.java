/*
 * Robolectric tests bind the app, article, banner, reply, ads, detail, text-list and favourite
 * adapters inside a visible AppDetailXuanTingActivity built before each test. They check row text,
 * visibility and the intents that taps start. row() puts an adapter into a new RecyclerView, makes
 * it the host's content and lays it out at 720×1280 so view holders exist. next() pops the host's
 * next started intent and checks its target class. apps() yields two entries, a type 1 app and a
 * type 2 album.
 */
package com.norvinor.zhushou.ui.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.ParserConfig;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.norvinor.zhushou.R;
import com.norvinor.zhushou.data.entity.AppEntity;
import com.norvinor.zhushou.data.entity.ReplyEntity;
import com.norvinor.zhushou.data.entity.SubjectEntity;
import com.norvinor.zhushou.ui.MenuItem;
import com.norvinor.zhushou.ui.activity.AppDetailXuanTingActivity;
import com.norvinor.zhushou.ui.activity.SubjectDetailActivity;
import com.norvinor.zhushou.ui.activity.UserInfoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RowAdaptersTest {
    private AppDetailXuanTingActivity host;

    @Before
    public void start() {
        host = Robolectric.buildActivity(AppDetailXuanTingActivity.class).setup().visible().get();
    }

    private static <T> T parse(String json, Class<T> type) {
        // fastjson's default parser features accept the unquoted keys and single-quoted strings
        // used in these test literals.
        return JSON.parseObject(json, type, new ParserConfig(true), JSON.DEFAULT_PARSER_FEATURE);
    }

    private static List<AppEntity> apps() {
        // The first entry has two comma-separated tags and 1048576 bytes; the second has an empty
        // tag and zero size.
        return Arrays.asList(
                parse("{appId:7,type:1,title:'Chess',showTitle:'Chess HD',tag:'热门,棋牌',size:1048576}", AppEntity.class),
                parse("{appId:8,type:2,title:'Best of May',showSubtitle:'new',tag:'',size:0}", AppEntity.class));
    }

    private View layout(ViewGroup list) {
        // The list becomes the host's content and is then measured and laid out at a fixed
        // 720×1280, so its children are created and placed now.
        host.setContentView(list);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        return list;
    }

    private View row(BaseQuickAdapter<?, ?> adapter, int position) {
        RecyclerView list = new RecyclerView(host);
        list.setLayoutManager(new LinearLayoutManager(host));
        adapter.bindToRecyclerView(list);
        layout(list);
        // The holder is null for any position not laid out, and the itemView lookup then throws.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private Intent next(Class<?> target) {
        // If no activity was started the intent is null, and getComponent throws.
        Intent intent = Shadows.shadowOf(host).getNextStartedActivity();
        assertEquals(target.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** App rows, article cards and banner cards bind their rows; an app row opens the app's detail. */
    @Test
    public void appRowsBindAndOpenTheDetail() {
        View row = row(new AppListRecycleViewAdapter(host, apps()), 0);
        assertEquals("Chess HD", text(row, R.id.tv_title));
        // Both tags are joined by a space, followed by " · " and the size; 1048576 bytes shows as
        // 1MB.
        assertEquals("热门 棋牌 · 1MB", text(row, R.id.tv_size));
        assertEquals(2, ((LinearLayout) row.findViewById(R.id.ll_tag)).getChildCount());
        assertNotNull(((android.widget.ImageView) row.findViewById(R.id.iv_tag_icon)).getDrawable());
        // The view found by this raw id is hidden for the first app, which has no showSubtitle,
        // and shows "new" for the second.
        assertEquals(View.GONE, row.findViewById(2131364162).getVisibility());
        assertEquals("下载", text(row, R.id.btn_download));
        row.findViewById(R.id.rl_main).performClick();
        // Tapping rl_main opens the detail with the whole app serialized under extra_app.
        assertEquals(7, ((AppEntity) next(AppDetailXuanTingActivity.class).getSerializableExtra("extra_app")).getAppId());
        View second = row(new AppListRecycleViewAdapter(host, apps()), 1);
        assertEquals("new", text(second, 2131364162));
        assertEquals(View.VISIBLE, second.findViewById(2131364162).getVisibility());

        row = row(new ArticleAppAdapter(apps()), 0);
        // Article rows show the plain title, not showTitle.
        assertEquals("Chess", text(row, 2131363978));
        assertEquals("棋牌", ((TextView) ((LinearLayout) row.findViewById(R.id.ll_tag)).getChildAt(1)).getText().toString());

        BannerAdapter banner = new BannerAdapter(apps());
        // With a container width of 700, the card at position 1 measures 500 wide and 250 high.
        banner.setContainerWidth(700);
        row = row(banner, 1);
        assertEquals("Best of May", text(row, R.id.tv_title));
        assertEquals(500, row.findViewById(R.id.card_view).getWidth());
        assertEquals(250, row.findViewById(R.id.card_view).getHeight());
    }

    /** A reply row shows its user and content; avatar, name and the @nickname open profiles; long press goes to the child listener. */
    @Test
    public void replyRowOpensProfilesAndPassesLongPress() {
        // The HTML content and the toNickname and toUserId fields together make the "@Tom:"
        // prefix.
        DemandReplyAdapter adapter = new DemandReplyAdapter(Arrays.asList(parse(
                "{userId:'42',nickname:'Ann',level:3,honorName:'版主',content:'<b>hi</b>',toNickname:'Tom',toUserId:9}", ReplyEntity.class)));
        int[] longPressed = {-1};
        adapter.setOnItemChildLongClickListener((a, view, position) -> {
            // The listener records the position only when the long press comes from tv_content,
            // and -2 otherwise.
            longPressed[0] = view.getId() == R.id.tv_content ? position : -2;
            return true;
        });
        View row = row(adapter, 0);
        assertEquals("ID:42", text(row, R.id.tv_id));
        assertEquals("Lv.3", text(row, R.id.tv_level));
        assertEquals("版主", text(row, R.id.tv_honor));
        assertEquals(View.GONE, row.findViewById(R.id.tv_rank).getVisibility());
        TextView content = row.findViewById(R.id.tv_content);
        // The <b> markup is dropped from the text, leaving "@Tom:hi".
        assertEquals("@Tom:hi", content.getText().toString());

        row.findViewById(R.id.iv_avatar).performClick();
        assertEquals(42, next(UserInfoActivity.class).getLongExtra("extra_user_id", 0));
        row.findViewById(R.id.tv_name).performClick();
        assertEquals(42, next(UserInfoActivity.class).getLongExtra("extra_user_id", 0));
        // The first four characters, "@Tom", carry a clickable span that opens the profile of
        // toUserId 9, not the author's.
        ClickableSpan[] at = ((Spanned) content.getText()).getSpans(0, 4, ClickableSpan.class);
        at[0].onClick(content);
        assertEquals(9, next(UserInfoActivity.class).getLongExtra("extra_user_id", 0));
        // A long press on the content reaches the adapter's child long-click listener with
        // position 0.
        content.performLongClick();
        assertEquals(0, longPressed[0]);
    }

    /** Banner pages open the app's detail (type 1) or a subject; untitled detail pages have empty titles; text rows show the menu items' names. */
    @Test
    public void bannerPagesOpenTheirTargetsAndTextRowsShowNames() {
        ViewPager pager = new ViewPager(host);
        pager.setAdapter(new AdsAdapter(host, apps()));
        layout(pager);
        // ViewPager's default offscreen limit of one page lets both pages exist at once.
        assertEquals(2, pager.getChildCount());
        // The type 1 entry opens the app detail. The type 2 entry opens a subject whose title is
        // the entry's title and whose album id is its appId, 8.
        pager.getChildAt(0).findViewById(2131362390).performClick();
        assertEquals(7, ((AppEntity) next(AppDetailXuanTingActivity.class).getSerializableExtra("extra_app")).getAppId());
        pager.getChildAt(1).findViewById(2131362390).performClick();
        SubjectEntity subject = (SubjectEntity) next(SubjectDetailActivity.class).getSerializableExtra("extra_subject");
        assertEquals("Best of May", subject.getTitle());
        assertEquals(8, subject.getAlbumId());
        // A page title from DetailAdapter is an empty string, not null.
        assertEquals("", new DetailAdapter(Arrays.asList(new View(host))).getPageTitle(0));

        ListView list = new ListView(host);
        list.setAdapter(new TextListAdapter(host, Arrays.asList(new MenuItem("复制"), new MenuItem("举报"))));
        layout(list);
        assertEquals("举报", text(list.getChildAt(1), R.id.tv));
    }

    /** A favourite row bound outside selection mode shows its check box once selection starts. */
    @Test
    public void favouriteRowShowsItsCheckBoxOnceSelectionStarts() {
        FavAdapter adapter = new FavAdapter(apps(), host);
        // The row's parent is the RecyclerView that row() created.
        RecyclerView list = (RecyclerView) row(adapter, 0).getParent();
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.rl_delete).getVisibility());
        // Setting the listener starts selection mode, but the row was bound before that.
        // notifyDataSetChanged and a new layout are needed to rebind it and show the check box.
        adapter.setListener(() -> { });
        adapter.notifyDataSetChanged();
        layout(list);
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rl_delete).getVisibility());
    }
}
