/*
 * Hosts a subject list built by SubjectListHelper from the activity and this fragment's view,
 * paints the tab container white when the layout has one, and refreshes the list on every resume.
 */
package com.norvinor.zhushou.ui.fragment;

import android.graphics.Color;
import android.view.View;

import com.norvinor.zhushou.ui.helper.SubjectListHelper;
import com.norvinor.zhushou.util.ui.activity.BaseActivity;
import com.norvinor.zhushou.util.ui.activity.BaseFragment;
import com.leto.game.fcm.R;

public class FavSubjectFragment extends BaseFragment {

    private SubjectListHelper listHelper;
    private BaseActivity activity;

    @Override
    public void initView(View view) {
        // The host activity must be a BaseActivity or this cast throws.
        activity = (BaseActivity) getActivity();
        View tabContainer = view.findViewById(R.id.container_tab);
        if (tabContainer != null)
            tabContainer.setBackgroundColor(Color.WHITE);
        listHelper = new SubjectListHelper(activity, view);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_fav_subject;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skipped while initView has not yet created the helper.
        if (listHelper != null){
            listHelper.refresh();
        }
    }
}
