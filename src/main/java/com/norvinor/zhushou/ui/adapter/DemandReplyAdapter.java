/*
 * Fills one reply row for each ReplyEntity: the avatar, nickname, ID, post time, level, an
 * optional phone badge, an optional honor title, and the reply text. Tapping the avatar or the
 * name opens the author's profile. When the reply is addressed to another user, the text starts
 * with a tinted, clickable "@nickname:" that opens that user's profile instead. Long-presses on
 * the text go to the adapter's item-child long-click listener.
 */
package com.norvinor.zhushou.ui.adapter;

import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvinor.zhushou.data.entity.ReplyEntity;
import com.norvinor.zhushou.prefs.AppPreferences;
import com.norvinor.zhushou.ui.activity.UserInfoActivity;
import com.norvinor.zhushou.ui.widget.CustomView.ExpandTextView;
import com.norvinor.zhushou.util.ImageLoader;
import com.norvinor.zhushou.util.StringUtils;
import com.norvinor.zhushou.util.DateUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ledong.lib.minigame.R;

import java.util.List;

public class DemandReplyAdapter extends BaseQuickAdapter<ReplyEntity, BaseViewHolder> {

    /**
     * Every row inflates the same fixed layout, and the base adapter then calls convert once for
     * each item it binds.
     */
    public DemandReplyAdapter(@Nullable List<ReplyEntity> data) {
        super(R.layout.layout_game_need_reply_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ReplyEntity item) {
        ImageView ivIcon = helper.getView(R.id.iv_avatar);
        ImageLoader.loadImage(mContext, item.getAvatar(), ivIcon, R.mipmap.icon_big_default_avatar, 0);
        ivIcon.setOnClickListener(e -> UserInfoActivity.startActivity(mContext, Long.valueOf(item.getUserId())));

        final TextView tvName = helper.getView(R.id.tv_name);
        tvName.setText(item.getNickname());
        tvName.setOnClickListener(v -> UserInfoActivity
                .startActivity(mContext, Long.valueOf(item.getUserId())));
        // The post time is formatted to minute precision, so two replies in the same minute show
        // the same stamp.
        helper.setText(R.id.tv_id, "ID:" + item.getUserId() + "")
                .setText(com.leto.game.fcm.R.id.tv_time, DateUtils.formatTime(item.getPostDate(), "yyyy-MM-dd HH:mm"))
                .setText(R.id.tv_level, "Lv." + item.getLevel());
        // Rows are recycled, so each branch sets the visibility of both views. A row that last
        // showed a reply with a phone would otherwise keep the old badge. tv_rank and tv_rankTip
        // are always shown or hidden together.
        if (TextUtils.isEmpty(item.getPhone())) {
            helper.setGone(R.id.tv_rank, false);
            helper.setGone(R.id.tv_rankTip, false);
        } else {
            helper.setText(R.id.tv_rank, item.getPhone())
                    .setGone(R.id.tv_rank, true)
                    .setGone(R.id.tv_rankTip, true);
        }
        String honorName = item.getHonorName();
        // The honor view is hidden when the name is null or empty and shown otherwise, and each
        // branch sets it for the same recycling reason.
        if (TextUtils.isEmpty(honorName)) {
            helper.setGone(R.id.tv_honor, false);
        } else {
            helper.setGone(R.id.tv_honor, true)
                    .setText(R.id.tv_honor, honorName);
        }
        ExpandTextView tvContent = helper.getView(R.id.tv_content);
        // Registers the content view as a child long-click source, so the adapter's item-child
        // long-click listener gets the press together with the row position.
        helper.addOnLongClickListener(R.id.tv_content);
        Spanned spanned = item.getContentSpanned(tvContent.getContext());
        if (!StringUtils.isEmpty(item.getToNickname())) {
            int skinColor = AppPreferences.getSkinColorValue();
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            ssb.append("@").append(item.getToNickname());
            // Both spans cover 0 to ssb.length() while the builder holds only "@" and the
            // nickname. For nickname "Ann" that range is 0..4.
            ssb.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    UserInfoActivity.startActivity(mContext, item.getToUserId());
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // The underline is turned off, and super is not called, so the tint comes from
                    // the ForegroundColorSpan set next.
                    ds.setUnderlineText(false);
                }
            }, 0, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.setSpan(new ForegroundColorSpan(skinColor), 0, ssb.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // SPAN_EXCLUSIVE_EXCLUSIVE spans do not grow at their end. The ":" and the content
            // appended here stay outside both spans, so in "@Ann:hello" only "@Ann" is tinted and
            // clickable.
            ssb.append(":").append(spanned);
            tvContent.setText(ssb);
            // Without LinkMovementMethod, the TextView does not pass taps to the ClickableSpan.
            tvContent.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            tvContent.setText(spanned);
        }
    }
}
