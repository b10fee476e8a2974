/*
 * Shows a user's profile as two tabs in a pager, with the user id passed in the intent. Both
 * fragments get the id before the pager adds them. The tab strip takes its titles from the
 * adapter's getPageTitle.
 */
package com.norvinor.zhushou.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.norvinor.zhushou.R;
import com.norvinor.zhushou.ui.fragment.UserFavFragment;
import com.norvinor.zhushou.ui.fragment.UserSubjectFragment;
import com.norvinor.zhushou.util.ui.activity.BaseActivity;

/**
 * Another user's profile: the apps they favourited and the subjects they published, one tab each.
 */
public class UserInfoActivity extends BaseActivity {
    private static final String EXTRA_USER_ID = "extra_user_id";

    /**
     * A context that is not an Activity, such as an application context, cannot start an activity
     * without a new task, so the flag is added only then.
     */
    public static void startActivity(Context context, long userId) {
        Intent intent = new Intent(context, UserInfoActivity.class).putExtra(EXTRA_USER_ID, userId);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        // Stays 0 when the extra is absent.
        long userId = getIntent().getLongExtra(EXTRA_USER_ID, 0);
        // The tabs read the user in onViewCreated, so it is set before the pager adds them.
        UserFavFragment favFragment = new UserFavFragment();
        favFragment.setUserId(userId);
        UserSubjectFragment subjectFragment = new UserSubjectFragment();
        subjectFragment.setUserId(userId);
        // The fragments and titles share their indexes: position 0 is the favourites tab and
        // position 1 the subjects tab.
        Fragment[] tabs = {favFragment, subjectFragment};
        String[] titles = {"收藏的应用", "发表的专题"};
        ViewPager pager = findViewById(R.id.user_pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // The fragment manager calls getItem only for a page it does not already hold, so
                // these instances are used the first time each page is shown.
                return tabs[position];
            }

            @Override
            public int getCount() {
                return tabs.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        TabLayout tabLayout = findViewById(R.id.user_tabs);
        // Builds one tab for each page and keeps the tabs and the pager's current page in step.
        tabLayout.setupWithViewPager(pager);
    }
}
