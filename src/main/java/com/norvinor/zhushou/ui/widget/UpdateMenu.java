/*
 * Offers an update row's single ignore action in a PopupMenu. The caller sets the row's app and
 * adapter position before show. A tap records the app id in IgnoreDatabase and then has the
 * hosting AppManagerActivity drop the row at that position.
 */
package com.norvinor.zhushou.ui.widget;

import android.view.View;
import android.widget.PopupMenu;

import com.norvinor.zhushou.data.database.IgnoreDatabase;
import com.norvinor.zhushou.data.entity.AppEntity;
import com.norvinor.zhushou.ui.activity.AppManagerActivity;
import com.norvinor.zhushou.ui.adapter.AmUpdateAdapter;
import com.norvinor.zhushou.util.ui.activity.BaseActivity;

/** The menu of an update row: "忽略" stores the app's update as ignored and moves the row to the ignored list. */
public class UpdateMenu {
    private final BaseActivity activity;
    private AppEntity appEntity;
    private int position;

    public UpdateMenu(BaseActivity activity, AmUpdateAdapter adapter) {
        this.activity = activity;
    }

    public void setAppEntity(AppEntity appEntity) {
        this.appEntity = appEntity;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void show(View anchor) {
        PopupMenu menu = new PopupMenu(activity, anchor);
        menu.getMenu().add("忽略");
        menu.setOnMenuItemClickListener(item -> {
            // appEntity and position are read when the tap happens, so they hold the values from
            // the last setters. A null appEntity throws here, and an activity that is not an
            // AppManagerActivity fails the cast.
            IgnoreDatabase.insert(activity, appEntity.getAppId(), 3);
            ((AppManagerActivity) activity).ignoreItem(position);
            return true;
        });
        menu.show();
    }
}
