/*
 * Binds each MyViewEntity through the AppEntity it wraps. The row's texts and download button come
 * from that app, and a row tap sends the same app to the detail screen under the extra_app key.
 * The activity passed in is kept only to hand to DownloadButtonBinder while binding.
 */
package com.norvinor.zhushou.ui.adapter;

import android.content.Intent;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.norvinor.zhushou.R;
import com.norvinor.zhushou.data.entity.AppEntity;
import com.norvinor.zhushou.data.entity.MyViewEntity;
import com.norvinor.zhushou.prefs.AppInfoUtil;
import com.norvinor.zhushou.ui.activity.AppDetailXuanTingActivity;
import com.norvinor.zhushou.ui.activity.NewSearchActivity;
import com.norvinor.zhushou.ui.widget.CustomView.ProgressButtonColor;
import com.norvinor.zhushou.util.DownloadButtonBinder;

import java.util.List;

/**
 * The search results' UI modules, one app row each: title, version and size, and the download button
 * tagged with its app (the fragment's poll refreshes it). A row opens the app's detail screen.
 */
public class SearchResultUiParentAdapter extends BaseQuickAdapter<MyViewEntity, BaseViewHolder> {
    private final NewSearchActivity activity;

    public SearchResultUiParentAdapter(NewSearchActivity activity, List<MyViewEntity> data) {
        super(R.layout.item_search_result, data);
        this.activity = activity;
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(view.getContext(), AppDetailXuanTingActivity.class);
                // Java's putExtra overloads accept an object like this only if it is Serializable
                // or Parcelable, so AppEntity must be one of these.
                intent.putExtra("extra_app", getItem(position).getApp());
                view.getContext().startActivity(intent);
            }
        });
    }

    @Override
    protected void convert(BaseViewHolder helper, MyViewEntity item) {
        AppEntity app = item.getApp();
        helper.setText(R.id.tv_title, app.getTitle())
                .setText(R.id.tv_size, app.getVersion() + " · " + AppInfoUtil.formatSize(app.getSize()));
        ProgressButtonColor button = helper.getView(R.id.btn_download);
        // Set on every bind, since a recycled button would otherwise still carry the app of the
        // row it showed before.
        button.setTag(app);
        DownloadButtonBinder.bind(app, button, activity, true);
    }
}
