/*
 * Inflates the rank and reward layouts with data binding in a plain FragmentActivity. Each test
 * checks that the generated Impl class is used and that texts, colours, drawables and visibility
 * come from the view model. It also checks that a LiveData change redraws the header once a
 * lifecycle owner is set, and that click listeners get the clicked view. clicks gathers the views
 * that the listeners receive.
 */
package com.norvinor.zhushou.databinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.databinding.DataBindingUtil;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvinor.zhushou.BR;
import com.norvinor.zhushou.R;
import com.norvinor.zhushou.data.entity.TopicRewardRecordEntity;
import com.norvinor.zhushou.data.entity.UserRankInfoEntity;
import com.norvinor.zhushou.ui.viewmodel.TopicRewardRecordViewModel;
import com.norvinor.zhushou.ui.viewmodel.UserRankInfoViewModel;
import com.norvinor.zhushou.ui.viewmodel.UserRankNoticeViewModel;
import com.norvinor.zhushou.ui.viewmodel.UserRankTaskViewModel;
import com.norvinor.zhushou.ui.viewmodel.UserRankUserInfoViewModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UserRankBindingTest {
    private FragmentActivity activity;
    private LayoutInflater inflater;
    /**
     * JUnit builds a new instance for each test, so the list starts empty every time.
     */
    private final List<View> clicks = new ArrayList<>();

    @Before
    public void setUp() {
        // setup takes the activity to resumed, so it can serve as a lifecycle owner that is
        // active.
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        inflater = activity.getLayoutInflater();
    }

    private static UserRankInfoEntity rank(String name, String explain) {
        UserRankInfoEntity entity = new UserRankInfoEntity();
        entity.setRankName(name);
        entity.setRankExplain(explain);
        return entity;
    }

    /**
     * Runs the pending main-looper tasks, where the binding's rebinds are posted.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void rankHeaderShowsViewModelRedrawsOnRankInfoChangeAndForwardsClick() {
        // Inflated without a parent and not attached to one.
        UserRankInfoBinding binding = DataBindingUtil.inflate(inflater, R.layout.user_rank_info, null, false);
        // Checks that the generated Impl class is the one inflated.
        assertSame(UserRankInfoBindingImpl.class, binding.getClass());
        // Of the five constructor values, the fourth is what the action button shows below.
        UserRankInfoViewModel vm = new UserRankInfoViewModel(null, null, null, "升级", null);
        vm.getRankInfo().setValue(rank("青铜", "发帖 10 篇"));
        vm.setOnActionButtonClickListener(clicks::add);
        binding.setLifecycleOwner(activity);
        // setVariable returns true only when the layout declares that variable.
        assertTrue(binding.setVariable(BR.rankViewModel, vm));
        idle();
        assertEquals("青铜", binding.rankName.getText().toString());
        assertEquals("发帖 10 篇", binding.rankExplain.getText().toString());
        assertEquals("升级", binding.actionButton.getText().toString());
        assertEquals(View.VISIBLE, binding.actionButton.getVisibility());
        // When the action button shows, the hint is GONE.
        assertEquals(View.GONE, binding.actionHint.getVisibility());

        // A new value alone redraws the header, with no second setVariable call.
        vm.getRankInfo().setValue(rank("白银", "发帖 50 篇"));
        idle();
        assertEquals("白银", binding.rankName.getText().toString());
        assertEquals("发帖 50 篇", binding.rankExplain.getText().toString());

        binding.actionButton.performClick();
        assertEquals(1, clicks.size());
        // The listener gets the clicked button itself.
        assertSame(binding.actionButton, clicks.get(0));
    }

    @Test
    public void rankItemShowsViewModelAndForwardsRowClick() {
        UserRankItemBinding binding = DataBindingUtil.inflate(inflater, R.layout.user_rank_item, null, false);
        assertSame(UserRankItemBindingImpl.class, binding.getClass());
        // Here the first three values fill the title, subtitle and value texts.
        UserRankInfoViewModel vm = new UserRankInfoViewModel("黄金", "再得 30 分升级", "120 分", null, null);
        vm.setOnItemClickListener(clicks::add);
        binding.setVariable(BR.rankItemViewModel, vm);
        // Applies the binding right away, with no lifecycle owner and no looper idle needed.
        binding.executePendingBindings();
        assertEquals("黄金", binding.titleText.getText().toString());
        assertEquals("再得 30 分升级", binding.subtitleText.getText().toString());
        assertEquals("120 分", binding.valueText.getText().toString());

        // The click on the root of the row reaches the item listener.
        binding.getRoot().performClick();
        assertEquals(1, clicks.size());
        assertSame(binding.getRoot(), clicks.get(0));
    }

    @Test
    public void noticeTaskUserAndRewardRowsShowTheirViewModels() {
        UserRankNoticeBinding notice = DataBindingUtil.inflate(inflater, R.layout.user_rank_notice, null, false);
        assertSame(UserRankNoticeBindingImpl.class, notice.getClass());
        // The icon, background colour, text, text colour and flag each bind to a view of the
        // notice.
        notice.setVariable(BR.noticeViewModel, new UserRankNoticeViewModel(R.drawable.user_rank_task_icon, Color.YELLOW,
                new SpannableStringBuilder("今日签到 +5"), Color.RED, false));
        notice.executePendingBindings();
        assertEquals("今日签到 +5", notice.noticeText.getText().toString());
        assertEquals(Color.RED, notice.noticeText.getCurrentTextColor());
        assertTrue(notice.noticeText.isSelected());
        assertNotNull(notice.noticeIcon.getDrawable());
        assertEquals(Color.YELLOW, ((ColorDrawable) notice.noticeIcon.getBackground()).getColor());
        // The root's third child, at index 2, is GONE for this view model.
        assertEquals(View.GONE, ((ViewGroup) notice.getRoot()).getChildAt(2).getVisibility());

        UserRankTaskBinding task = DataBindingUtil.inflate(inflater, R.layout.user_rank_task, null, false);
        assertSame(UserRankTaskBindingImpl.class, task.getClass());
        task.setVariable(BR.taskViewModel, new UserRankTaskViewModel(new SpannableStringBuilder("每日分享"), R.drawable.user_rank_task_icon));
        task.executePendingBindings();
        assertEquals("每日分享", task.titleText.getText().toString());
        assertNotNull(task.badgeImage.getDrawable());
        // iconImage is the view with id icon_image; the Binding field comes from that id.
        assertEquals(R.id.icon_image, task.iconImage.getId());

        UserRankUserInfoBinding user = DataBindingUtil.inflate(inflater, R.layout.user_rank_user_info, null, false);
        assertSame(UserRankUserInfoBindingImpl.class, user.getClass());
        user.setVariable(BR.userViewModel, new UserRankUserInfoViewModel(null, "小明", "等级 3"));
        user.executePendingBindings();
        assertEquals("小明", user.nameText.getText().toString());
        assertEquals("等级 3", user.infoText.getText().toString());

        TopicRewardRecordBinding reward = DataBindingUtil.inflate(inflater, R.layout.topic_reward_record, null, false);
        assertSame(TopicRewardRecordBindingImpl.class, reward.getClass());
        TopicRewardRecordEntity record = new TopicRewardRecordEntity();
        record.setNickname("小红");
        record.setHonorName("版主");
        record.setAmount("+20");
        record.setExplain("好帖");
        // The reward row reads its texts from the record that its view model wraps.
        reward.setVariable(BR.viewModel, new TopicRewardRecordViewModel(record, true));
        reward.executePendingBindings();
        assertEquals("小红", reward.nicknameText.getText().toString());
        assertEquals("版主", reward.honorText.getText().toString());
        assertEquals("好帖", reward.explainText.getText().toString());
        // the containers of the nickname and honour texts, found by their own ids
        assertSame(reward.nicknameLayout, reward.nicknameText.getParent());
        assertSame(reward.honorLayout, reward.honorText.getParent());
    }
}
