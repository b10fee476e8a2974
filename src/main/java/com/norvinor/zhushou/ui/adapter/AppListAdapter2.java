/*
 * Feeds a ListView of installed apps: each row shows the app's icon, name, version and size, with
 * a check box and a row tap. The selection is kept on each AppEntity through isChecked and
 * setChecked, and the host learns of changes through AppListListener. setData copies the list it
 * gets.
 */
package com.norvinor.zhushou.ui.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvinor.zhushou.R;
import com.norvinor.zhushou.data.entity.AppEntity;
import com.norvinor.zhushou.prefs.AppInfoUtil;

import java.util.ArrayList;
import java.util.List;

/** The installed apps: icon, name, version and size, a check box to select the app, a tap to open its detail. */
public class AppListAdapter2 extends BaseAdapter {
    /** Told when a check box changes and when a row asks for the app's detail. */
    public interface AppListListener {
        void onCheckedChanged();

        /**
         * Receives the app of the row that was tapped.
         */
        void onOpenDetail(AppEntity appEntity);
    }

    private final Context context;
    private List<AppEntity> data = new ArrayList<>();
    private AppListListener appListListener;

    public AppListAdapter2(Context context) {
        this.context = context;
    }

    public void setAppListListener(AppListListener appListListener) {
        this.appListListener = appListListener;
    }

    public void setData(List<AppEntity> data) {
        // A null list shows as empty, and the copy means later changes to the caller's list do not
        // reach the adapter.
        this.data = data == null ? new ArrayList<>() : new ArrayList<>(data);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public AppEntity getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.layout_am_installed_item, parent, false);
        // A reused row keeps its old listeners until they are replaced below, so each one is set
        // again for this position.
        AppEntity app = getItem(position);
        ImageView icon = view.findViewById(R.id.iv_icon);
        try {
            // The icon comes from the system by package name; an app that is not installed throws
            // NameNotFoundException and gets the default icon instead.
            icon.setImageDrawable(context.getPackageManager().getApplicationIcon(app.getPackageName()));
        } catch (PackageManager.NameNotFoundException e) {
            icon.setImageResource(R.drawable.default_icon);
        }
        ((TextView) view.findViewById(R.id.tv_title)).setText(app.getTitle());
        ((TextView) view.findViewById(R.id.tv_version)).setText(app.getVersion() + "   " + AppInfoUtil.formatSize(app.getSize()));
        CheckBox checkBox = view.findViewById(R.id.cb_select);
        // The old listener is removed first; otherwise setChecked on a reused row would fire it
        // and change the check state of the app the row showed before.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(app.isChecked());
        checkBox.setOnCheckedChangeListener((button, checked) -> {
            // The state is stored on the entity, so it survives the row being reused for another
            // app.
            app.setChecked(checked);
            if (appListListener != null) appListListener.onCheckedChanged();
        });
        // Every row tap asks for the detail of this row's app; nothing happens when no listener is
        // set.
        view.setOnClickListener(v -> {
            if (appListListener != null) appListListener.onOpenDetail(app);
        });
        return view;
    }
}
