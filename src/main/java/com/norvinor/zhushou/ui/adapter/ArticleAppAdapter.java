/*
 * Binds AppEntity items to compact app cards that show a title, an icon with the default game icon
 * as placeholder, and a row of tag chips.
 */
package com.norvinor.zhushou.ui.adapter;

import android.support.annotation.Nullable;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norvinor.zhushou.AppApplication;
import com.norvinor.zhushou.data.entity.AppEntity;
import com.norvinor.zhushou.util.ImageLoader;
import com.norvinor.zhushou.util.ui.TagLayoutHelper;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.leto.game.fcm.R;

import java.util.List;
import java.util.Random;

public class ArticleAppAdapter extends BaseQuickAdapter<AppEntity, BaseViewHolder> {

    private final String[] placeholderTexts;

    public ArticleAppAdapter(@Nullable List<AppEntity> data) {
        super(R.layout.aw_article_app_item, data);
        // The placeholder array comes from the application context, because this adapter receives
        // no context of its own.
        placeholderTexts = AppApplication.getmApplicationContext().getResources().getStringArray(R.array.placeholder_desc);
        String desc = placeholderTexts[new Random().nextInt(8)];
    }

    @Override
    protected void convert(BaseViewHolder helper, AppEntity item) {
        helper.setText(2131363978, item.getTitle());
        ImageView iconIV = helper.getView(2131362622);
        // mContext is the adapter's context, available once it is attached to a RecyclerView.
        ImageLoader.loadImage(mContext, item.getIcon(), iconIV, R.drawable.aw_default_game_icon, 5);
        LinearLayout tagLayout = helper.getView(R.id.ll_tag);
        List<String> tags       = TagLayoutHelper.helper.splitTags(item.getTag());
        TagLayoutHelper.helper.fillTagLayout(tagLayout, tags, 0);
    }
}
