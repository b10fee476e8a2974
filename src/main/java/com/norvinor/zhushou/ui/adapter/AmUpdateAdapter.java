/*
 * Binds pending app updates to list rows: icon, title, an old-to-new version line, size, update
 * notes and a progress button whose label follows the download state. In ignore mode the button
 * reads a cancel-ignore label and the menu icon is hidden. Otherwise the menu icon opens one
 * shared UpdateMenu popup, which receives the row's entity and position before it shows. Button
 * taps go to the child-click listener that the owner registers on the adapter.
 */
package com.norvinor.zhushou.ui.adapter;

import android.graphics.Color;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvinor.zhushou.data.entity.AppEntity;
import com.norvinor.zhushou.data.entity.DownloadEntity;
import com.norvinor.zhushou.prefs.AppInfoUtil;
import com.norvinor.zhushou.prefs.AppPreferences;
import com.norvinor.zhushou.prefs.DownloadManager;
import com.norvinor.zhushou.ui.widget.CustomView.ProgressButton;
import com.norvinor.zhushou.ui.widget.UpdateMenu;
import com.norvinor.zhushou.util.ImageLoader;
import com.norvinor.zhushou.util.ui.activity.BaseActivity;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.leto.game.fcm.R;

import java.util.List;

public class AmUpdateAdapter extends BaseQuickAdapter<AppEntity, BaseViewHolder> {
    private final BaseActivity                activity;
    /**
     * The skin color is read once at construction, so later skin changes need a new adapter.
     */
    private final int secondColor;
    private UpdateMenu popMenu;
    private boolean ignoreMode;


    public AmUpdateAdapter(@Nullable List<AppEntity> data, BaseActivity activity, boolean ignoreMode) {
        super(R.layout.aw_am_update_item, data);
        this.activity = activity;
        this.secondColor = AppPreferences.getSkinColorValue();
        // One popup serves every row; it gets a reference to this adapter.
        popMenu = new UpdateMenu(activity, AmUpdateAdapter.this);
        this.ignoreMode = ignoreMode;
    }

    @Override
    protected void convert(BaseViewHolder helper, AppEntity item) {
        ImageView iconIV = helper.getView(2131362391);
        ImageLoader.loadRoundImage(activity, item.getIcon(), iconIV, R.drawable.aw_default_game_icon, 5);

        ProgressButton downloadBT = helper.getView(2131364105);
        downloadBT.setmBackgroundSecondColor(secondColor);
        downloadBT.setTextColor(Color.WHITE);
        if (ignoreMode) {
            downloadBT.setCurrentText("取消忽略");
        }else{
            // The lookup uses both the app id and the version code, so a download of another
            // version is not reflected here.
            DownloadEntity downloadEntity = DownloadManager.findDownload(item.getAppId(), item.getVersionCode());
            // Status mapping: no record or status -1 shows the start label, 0 shows the pause
            // label, and 1 shows the continue label. For any other status, the label is unzip
            // progress if the unzip size is above 0, the zip status is not 1 and unzipping was not
            // cancelled; otherwise it is install.
            if (downloadEntity == null || downloadEntity.getStatus() == -1) {
                downloadBT.setCurrentText(activity.getString(R.string.download_start));
            } else {
                if (downloadEntity.getStatus() == 0) {
                    downloadBT.setCurrentText(activity.getString(R.string.download_pause));
                } else if (downloadEntity.getStatus() == 1) {
                    downloadBT.setCurrentText("继续");
                } else if (downloadEntity.getmUnzipSize() > 0 && downloadEntity.getZipStatus() != 1 && !downloadEntity.isCancelZip()) {
                    downloadBT.setCurrentText(activity.getString(R.string.download_adj_progress));
                } else {
                    downloadBT.setCurrentText(activity.getString(R.string.download_install));
                }
            }
        }

        // The entity is stored as the update layout's tag, and the button is registered for the
        // adapter's child-click callback.
        helper.setText(R.id.tv_title, item.getTitle())
                .setText(R.id.tv_version, item.getOldVersion() + activity.getString(R.string.to) + item.getVersion())
                .setText(R.id.tv_size, AppInfoUtil.formatSize(item.getSize()))
                .setTag(R.id.ll_layout_update,item)
                .addOnClickListener(2131364105);

        TextView updateTV = helper.getView(2131364190);
        // TextUtils.isEmpty also treats null as empty, so the notes view is hidden when there is
        // no update text.
        if (TextUtils.isEmpty(item.getUpdateInfo())) {
            updateTV.setVisibility(View.GONE);
        } else {
            updateTV.setText(item.getUpdateInfo());
            updateTV.setVisibility(View.VISIBLE);
        }
        ImageView menuIV = helper.getView(R.id.iv_menu);
        if (ignoreMode) {
            menuIV.setVisibility(View.GONE);
        }else{
            menuIV.setColorFilter(activity.getResources().getColor(R.color.delte_color));
            menuIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popMenu.setAppEntity(item);
                    // The position is read at tap time, so it stays correct after rows above it
                    // are added or removed.
                    popMenu.setPosition(helper.getLayoutPosition());
                    popMenu.show(v);
                }
            });
        }
    }

}
