/*
 * Shows one company's page as two fragments, games and comments, both built for the cpId from the
 * intent (0 when absent). The activity listens to both. A reply click in the comments shows a
 * toast with the nickname, and the games fragment reports the count that retitles the comments
 * header.
 */
package com.norvinor.zhushou.ui.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.norvinor.zhushou.R;
import com.norvinor.zhushou.ui.fragment.CompanyCommentFragment;
import com.norvinor.zhushou.ui.fragment.CompanyGameFragment;
import com.norvinor.zhushou.util.toast.DialogUtils;
import com.norvinor.zhushou.util.ui.activity.BaseActivity;

/** A company's page: its games above its comments (titled with their count), for the company extra_cp_id. */
public class CpDetailActivity extends BaseActivity implements CompanyCommentFragment.OnReplyClickListener,
        CompanyGameFragment.OnReplyCountListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cp_detail);
        // This runs only on a first start: after a recreation the fragment manager restores both
        // fragments, and adding them again would stack duplicates.
        if (savedInstanceState == null) {
            long cpId = getIntent().getLongExtra("extra_cp_id", 0);
            CompanyGameFragment games = CompanyGameFragment.Companion.newInstance(cpId);
            games.setOnReplyCountListener(this);
            CompanyCommentFragment comments = CompanyCommentFragment.Companion.newInstance(cpId);
            comments.setOnReplyClickListener(this);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.cp_games, games).add(R.id.cp_comments, comments).commit();
        }
    }

    @Override
    public void onReplyTo(String userId, String nickname) {
        DialogUtils.showToast(this, "回复 " + nickname);
    }

    /**
     * For a count of 3 the header reads 评论(3).
     */
    @Override
    public void onReplyCountChanged(int count) {
        ((TextView) findViewById(R.id.cp_comments_title)).setText("评论(" + count + ")");
    }
}
