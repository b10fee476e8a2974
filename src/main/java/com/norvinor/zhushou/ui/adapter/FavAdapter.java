/*
 * Binds app rows in a favorites list. Setting a listener turns on a selection mode, and each row's
 * checkbox state is kept on the AppEntity. A row tap opens the app detail screen, passing the
 * whole entity as an intent extra. Each row also shows a tag icon, a rounded app icon, the title
 * followed by the version, a download button bound through DownloadButtonBinder, tag chips, and a
 * summary line of the joined tags plus the size for games that are not H5.
 */
package com.norvinor.zhushou.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.norvinor.zhushou.data.entity.AppEntity;
import com.norvinor.zhushou.data.type.GameTypeEnum;
import com.norvinor.zhushou.prefs.AppInfoUtil;
import com.norvinor.zhushou.ui.activity.AppDetailXuanTingActivity;
import com.norvinor.zhushou.ui.widget.CustomView.ProgressButtonColor;
import com.norvinor.zhushou.ui.widget.CustomView.SmoothCheckBox;
import com.norvinor.zhushou.util.DownloadButtonBinder;
import com.norvinor.zhushou.util.ImageLoader;
import com.norvinor.zhushou.util.ui.TagLayoutHelper;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ledong.lib.minigame.R;

import java.util.List;
import java.util.Random;

public class FavAdapter extends BaseQuickAdapter<AppEntity, BaseViewHolder> {

    /**
     * The Activity is used for image loading, for resources in the constructor, for starting the
     * detail screen, and as the download binder's context.
     */
    private final Activity activity;
    private OnSelectionChangedListener listener;
    /**
     * Loaded once per adapter from a string-array resource.
     */
    private final String[] tagNames;

    public FavAdapter(@Nullable List<AppEntity> data, Activity activity) {
        super(R.layout.layout_fav_item, data);
        this.activity = activity;
        tagNames = activity.getResources().getStringArray(R.array.icon_tag_names);
        String newTagName = tagNames[new Random().nextInt(8)];
    }

    public void setListener(OnSelectionChangedListener listener) {
        this.listener = listener;
    }

    public interface OnSelectionChangedListener {
        void onSelectionChanged();
    }

    @Override
    protected void convert(BaseViewHolder helper, final AppEntity app) {
        final SmoothCheckBox ivDelete = helper.getView(R.id.iv_delete);
        RelativeLayout rlDelete = helper.getView(R.id.rl_delete);
        // As in selection mode elsewhere, a non-null listener shows the checkbox area, and the
        // checked state is read back from the entity on every bind.
        if (null != listener) {
            rlDelete.setVisibility(View.VISIBLE);
            ivDelete.setChecked(app.isChecked());
            ivDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The entity is toggled before the view and the callback, so the listener sees
                    // the updated flag.
                    app.setChecked(!app.isChecked());
                    ivDelete.setChecked(app.isChecked());
                    if (null != listener) {
                        listener.onSelectionChanged();
                    }
                }
            });
            // The surrounding area runs the same toggle as the checkbox.
            rlDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    app.setChecked(!app.isChecked());
                    ivDelete.setChecked(app.isChecked());
                    if (null != listener) {
                        listener.onSelectionChanged();
                    }
                }
            });
        } else {
            rlDelete.setVisibility(View.GONE);
        }

        // A resource id of 0 means the tag has no icon. The image is then cleared with a null
        // bitmap, so a recycled row does not keep a previous tag icon.
        int resId = AppInfoUtil.getTagIconRes(app.getTag());
        ImageView ivTag = helper.getView(R.id.iv_tag);
        if (resId != 0) {
            ivTag.setImageResource(resId);
        } else {
            ivTag.setImageBitmap(null);
        }

        ImageView ivIcon = helper.getView(R.id.iv_app_icon);
        ImageLoader.loadRoundImage(activity, app.getIcon(), ivIcon, R.mipmap.ic_default_game_icon, 5);
        // Title and version are joined with no separator, so "Foo" and "1.2" show as "Foo1.2".
        helper.setText(com.leto.game.fcm.R.id.tv_title, app.getTitle() + app.getVersion());

        LinearLayout ll_root = helper.getView(R.id.ll_root);
        ll_root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The entity goes in under the key "extra_app", which putExtra accepts only for
                // Serializable or Parcelable types.
                Intent intent = new Intent(activity, AppDetailXuanTingActivity.class);
                intent.putExtra("extra_app", app);
                activity.startActivity(intent);
            }
        });

        ProgressButtonColor btnDownload = helper.getView(com.leto.game.fcm.R.id.btn_download);
        btnDownload.setTag(app);
        DownloadButtonBinder.bind(app, btnDownload, activity, true);

        LinearLayout tagsLayout = helper.getView(R.id.tags_layout);
        // The tag string is split once. The list fills the chip layout, and its joined form starts
        // the summary line.
        List<String> tags = TagLayoutHelper.helper.splitTags(app.getTag());
        String tagStr = TagLayoutHelper.helper.joinTags(tags);
        TagLayoutHelper.helper.fillTagLayout(tagsLayout, tags, 1);

        // 设置大小
        String desc = tagStr;
        GameTypeEnum gameType = GameTypeEnum.Companion.fromValue(app.getGameClassType());
        // H5 games show only the tags. Other games get the size appended: joined tags "T" and a
        // formatted size "S" give "T · S".
        if (gameType != GameTypeEnum.GAME_TYPE_H5) {
            desc += " · " + AppInfoUtil.formatSize(app.getSize());
        }
        helper.setText(R.id.tv_size, desc);
    }
}
