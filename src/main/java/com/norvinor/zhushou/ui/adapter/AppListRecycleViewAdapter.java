/*
 * Binds AppEntity rows in a game list: a tag badge, icon, title, optional subtitle, tag chips, a
 * tags-and-size line, and a download button wired by DownloadButtonBinder. When clicks are
 * enabled, tapping a row opens the app detail screen with its entity.
 */
package com.norvinor.zhushou.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvinor.zhushou.data.entity.AppEntity;
import com.norvinor.zhushou.data.type.GameTypeEnum;
import com.norvinor.zhushou.prefs.AppInfoUtil;
import com.norvinor.zhushou.ui.activity.AppDetailXuanTingActivity;
import com.norvinor.zhushou.ui.widget.CustomView.ProgressButtonColor;
import com.norvinor.zhushou.util.DownloadButtonBinder;
import com.norvinor.zhushou.util.ImageLoader;
import com.norvinor.zhushou.util.StringUtils;
import com.norvinor.zhushou.util.ui.TagLayoutHelper;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.leto.game.fcm.R;

import java.util.List;
import java.util.Random;

public class AppListRecycleViewAdapter extends BaseQuickAdapter<AppEntity, BaseViewHolder> {
    private Context context;
    private       String[] placeholderTexts;
    /**
     * Read only in convert, so a change affects rows bound after it; call notifyDataSetChanged to
     * apply it to visible rows.
     */
    private       boolean clickEnabled = true;

    public AppListRecycleViewAdapter(Context context, @Nullable List<AppEntity> data) {
        super(R.layout.aw_list_item, data);
        this.context = context;
        placeholderTexts = context.getResources().getStringArray(R.array.placeholder_desc);
        String desc = placeholderTexts[new Random().nextInt(8)];
    }

    public void setClickEnabled(boolean clickEnabled) {
        this.clickEnabled = clickEnabled;
    }

    @Override
    protected void convert(BaseViewHolder helper, AppEntity entity) {
        ImageView tagIconIV = helper.getView(R.id.iv_tag_icon);
        int tagIconId = AppInfoUtil.getTagIconRes(entity.getTag());
        // A resource id of 0 means the tag has no icon; the image is cleared so a recycled row
        // does not keep an earlier badge.
        if (tagIconId != 0) {
            tagIconIV.setImageResource(tagIconId);
        } else {
            tagIconIV.setImageBitmap(null);
        }
        ImageView iconIV = helper.getView(2131362391);
        ImageLoader.loadImage(context, entity.getIcon(), iconIV, R.drawable.aw_default_game_icon, 5);
        if (clickEnabled) {
            RelativeLayout relativeLayout = helper.getView(R.id.rl_main);
            relativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, AppDetailXuanTingActivity.class);
                    intent.putExtra("extra_app", entity);
                    context.startActivity(intent);
                }
            });
        }

        ProgressButtonColor downloadBT = helper.getView(R.id.btn_download);
        // The button carries its entity as a tag before the binder wires its download state.
        downloadBT.setTag(entity);
        DownloadButtonBinder.bind(entity, downloadBT, context, true);

        LinearLayout tagLayout = helper.getView(R.id.ll_tag);
        List<String> tags = TagLayoutHelper.helper.splitTags(entity.getTag());
        String tagsStr = TagLayoutHelper.helper.joinTags(tags);
        TagLayoutHelper.helper.fillTagLayout(tagLayout, tags, 1);
        // H5 games show only their tags; other games get the size appended, so a joined tag string
        // "X" becomes "X · " followed by the formatted size.
        if (GameTypeEnum.Companion.fromValue(entity.getGameClassType()) != GameTypeEnum.GAME_TYPE_H5) {
            tagsStr = tagsStr + " · " + AppInfoUtil.formatSize(entity.getSize());
        }
        // setGone with false hides the tag text view, and the combined tags-and-size string goes
        // into the size view.
        helper.setGone(R.id.tv_tag,false).setText(R.id.tv_size,tagsStr);
        TextView          nameTV          = helper.getView(R.id.tv_title);
        TextView          marqueeTextView = helper.getView(2131364162);
        nameTV.setText(entity.getShowTitle());
        String subTitle = entity.getShowSubtitle();
        // The subtitle view is hidden when the subtitle is empty; its text is set in both cases.
        if (StringUtils.isEmpty(subTitle)) {
            helper.setGone(2131364162, false);
        } else {
            helper.setGone(2131364162, true);
        }
        marqueeTextView.setText(subTitle);
    }
}
