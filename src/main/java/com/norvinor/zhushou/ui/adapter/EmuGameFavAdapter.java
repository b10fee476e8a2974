/*
 * Binds emulator-game rows in a favorites list. A selection mode is turned on by setting a
 * listener. In that mode each row shows a checkbox whose checked state lives on the EmuGameEntity
 * itself, and every toggle calls the listener. Tapping the row opens the game's detail screen, and
 * the download button is handed to DownloadButtonBinder. The language, emulator type, rating and
 * edition views are hidden when their values are empty.
 */
package com.norvinor.zhushou.ui.adapter;

import android.app.Activity;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvinor.core.widget.EllipsizeTextView;
import com.norvinor.zhushou.data.entity.EmuGameEntity;
import com.norvinor.zhushou.prefs.AppInfoUtil;
import com.norvinor.zhushou.prefs.AppPreferences;
import com.norvinor.zhushou.ui.activity.EmuGameDetailActivity;
import com.norvinor.zhushou.ui.widget.CustomView.ProgressButtonColor;
import com.norvinor.zhushou.ui.widget.CustomView.SmoothCheckBox;
import com.norvinor.zhushou.util.DownloadButtonBinder;
import com.norvinor.zhushou.util.EmulatorUtil;
import com.norvinor.zhushou.util.ImageLoader;
import com.norvinor.zhushou.util.StringUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ledong.lib.minigame.R;

import java.util.List;

public class EmuGameFavAdapter extends BaseQuickAdapter<EmuGameEntity, BaseViewHolder> {

    /**
     * A non-null listener is also the selection-mode switch: convert shows the delete checkbox
     * only while one is set.
     */
    private OnSelectionChangedListener listener;

    public EmuGameFavAdapter(@Nullable List<EmuGameEntity> data, Activity activity) {
        super(R.layout.layout_emu_game_item, data);
        mContext = activity;
    }

    /**
     * Only rows bound after this call pick up the change, because the mode is read inside convert.
     */
    public void setListener(OnSelectionChangedListener listener) {
        this.listener = listener;
    }

    public interface OnSelectionChangedListener {
        void onSelectionChanged();
    }

    @Override
    protected void convert(BaseViewHolder helper, final EmuGameEntity game) {
        final SmoothCheckBox ivDelete = helper.getView(R.id.iv_delete);
        RelativeLayout rlDelete = helper.getView(R.id.rl_delete);
        // The checkbox is refreshed from game.isChecked() on every bind, so a recycled holder
        // shows the state of its current item and not the previous one.
        if (null != listener) {
            rlDelete.setVisibility(View.VISIBLE);
            ivDelete.setChecked(game.isChecked());
            ivDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The entity is flipped first and the checkbox mirrored second, so the
                    // listener already sees the new state. If it counts checked games, that count
                    // is up to date.
                    game.setChecked(!game.isChecked());
                    ivDelete.setChecked(game.isChecked());
                    if (null != listener) {
                        listener.onSelectionChanged();
                    }
                }
            });
            // Tapping the area around the checkbox toggles the same way, so either target gives
            // the same result.
            rlDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    game.setChecked(!game.isChecked());
                    ivDelete.setChecked(game.isChecked());
                    if (null != listener) {
                        listener.onSelectionChanged();
                    }
                }
            });
        } else {
            rlDelete.setVisibility(View.GONE);
        }

        ImageView ivIcon = helper.getView(com.leto.game.fcm.R.id.iv_icon);
        ImageLoader.loadImage(mContext, game.getIcon(), ivIcon, R.mipmap.ic_default_game_icon, 10);
        helper.setText(R.id.tv_category, game.getCategory())
                .setText(R.id.tv_size, AppInfoUtil.formatSize(game.getFileSize()))
                .setTextColor(R.id.tv_size, AppPreferences.getSkinColorValue());

        // 点击事件
        LinearLayout ll_root = helper.getView(R.id.ll_root);
        ll_root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EmuGameDetailActivity.Companion.startActivity(mContext, game.getId());
            }
        });

        String language = game.getLanguage();
        // The language container is shown only for a non-null, non-empty language. The text is set
        // in both cases.
        helper.setGone(R.id.layout_language, language != null && !language.isEmpty())
                .setText(R.id.tv_language, language);


        // The emulator name is looked up from the game's emulator type, and its non-emptiness
        // decides whether tv_type is shown.
        EmulatorUtil emulatorUtil = new EmulatorUtil();
        String emulName = emulatorUtil.getEmuNameByType(game.getEmuType());
        helper.setGone(R.id.tv_type, emulName != null && !emulName.isEmpty())
                .setText(R.id.tv_type1, emulName);


        String rateName = game.getRateName(); //rateName 评级
        // The rating text is always set, and the tv_rate view is shown only when the rating is
        // non-empty.
        helper.setText(R.id.tv_tag, rateName)
                .setGone(R.id.tv_rate, rateName != null && !rateName.isEmpty());

        final ProgressButtonColor btnDownload = helper.getView(com.leto.game.fcm.R.id.btn_download);
        // The entity is stored as the button's tag before the binder attaches this game's download
        // state to the button.
        btnDownload.setTag(game);
        DownloadButtonBinder.bindEmuGame(game, btnDownload, mContext);


        // 主标题 the main title
        final EllipsizeTextView tvTitle = helper.getView(com.leto.game.fcm.R.id.tv_title);
        final TextView tvExTitle = helper.getView(R.id.tv_ex_title);
        tvTitle.setText(game.getGameName());
        // 副标题 the deputy title
        String edition = game.getEdition();
        // An empty edition hides the subtitle view, and the text is still set either way.
        if (StringUtils.isEmpty(edition)) {
            helper.setGone(R.id.tv_ex_title, false);
        } else {
            helper.setGone(R.id.tv_ex_title, true);
        }
        tvExTitle.setText(edition);

    }
}
