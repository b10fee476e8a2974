/*
 * Binds a list of AppEntity to rows of a RecyclerView, each with its rank, title, version and
 * size, and a download button whose state DownloadButtonBinder manages. The list is filled with
 * clearApps and addApps, and rows are bound from it by position.
 */
package com.norvinor.zhushou.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvinor.zhushou.R;
import com.norvinor.zhushou.data.entity.AppEntity;
import com.norvinor.zhushou.prefs.AppInfoUtil;
import com.norvinor.zhushou.ui.widget.CustomView.ProgressButtonColor;
import com.norvinor.zhushou.util.DownloadButtonBinder;
import com.norvinor.zhushou.util.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of apps: rank, title, version and size, and the download button (tagged with its app).
 * The rows have no developer column (AppEntity carries no developer), so setShowDeveloper only keeps
 * the setting.
 */
public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.Holder> {
    private final BaseActivity activity;
    /**
     * Owned by the adapter; callers only change it through clearApps and addApps.
     */
    private final List<AppEntity> apps = new ArrayList<>();
    private boolean showDeveloper = true;
    private boolean showRanking = true;

    public AppListAdapter(BaseActivity activity) {
        this.activity = activity;
    }

    public void setShowDeveloper(boolean showDeveloper) {
        this.showDeveloper = showDeveloper;
    }

    public void setShowRanking(boolean showRanking) {
        this.showRanking = showRanking;
    }

    /**
     * Neither this nor addApps notifies the RecyclerView, so after changing the list the caller
     * must call a notify method itself.
     */
    public void clearApps() {
        apps.clear();
    }

    public void addApps(List<AppEntity> list) {
        apps.addAll(list);
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(activity).inflate(R.layout.item_app_list, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        AppEntity app = apps.get(position);
        holder.rank.setVisibility(showRanking ? View.VISIBLE : View.GONE);
        // The rank comes from the row's position and starts at 1, so the third row shows "3"; it
        // is set even while hidden.
        holder.rank.setText(String.valueOf(position + 1));
        holder.title.setText(app.getTitle());
        // Shows the version and the formatted size on one line, joined by " · ".
        holder.size.setText(app.getVersion() + " · " + AppInfoUtil.formatSize(app.getSize()));
        // The tag gives the button's handlers the app of the row it is currently bound to, which
        // changes as rows are reused.
        holder.button.setTag(app);
        DownloadButtonBinder.bind(app, holder.button, activity, true);
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    /**
     * Looks up the row's views once, when the row is created, so binding does not search the row
     * again.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final TextView rank, title, size;
        final ProgressButtonColor button;

        Holder(View view) {
            super(view);
            rank = view.findViewById(R.id.tv_rank);
            title = view.findViewById(R.id.tv_title);
            size = view.findViewById(R.id.tv_size);
            button = view.findViewById(R.id.btn_download);
        }
    }
}
