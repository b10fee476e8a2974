package com.norvinor.zhushou.main.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.norvinor.zhushou.R;
import com.norvinor.zhushou.data.entity.AppEntity;
import com.norvinor.zhushou.main.model.ModuleItemGameModel;
import com.norvinor.zhushou.main.model.ModuleItemModel;
import com.norvinor.zhushou.prefs.AppInfoUtil;
import com.norvinor.zhushou.ui.widget.CustomView.ProgressButtonColor;
import com.norvinor.zhushou.util.DownloadButtonBinder;

/**
 * Module rows; a standard row is one game with its download button, which carries the game's
 * AppEntity as its tag for the screen's download-state refresh.
 */
public class ModuleStyleAdapter extends BaseQuickAdapter<ModuleItemModel, BaseViewHolder> {
    public ModuleStyleAdapter() {
        super(R.layout.item_module_game, null);
    }

    @Override
    protected void convert(BaseViewHolder helper, ModuleItemModel item) {
        AppEntity app = ((ModuleItemGameModel) item.getViewData()).getApp();
        helper.setText(R.id.tv_title, app.getTitle())
                .setText(R.id.tv_size, app.getVersion() + " · " + AppInfoUtil.formatSize(app.getSize()));
        ProgressButtonColor button = helper.getView(R.id.gridView_item_download_button);
        button.setTag(app);
        DownloadButtonBinder.bind(app, button, mContext, true);
    }
}
