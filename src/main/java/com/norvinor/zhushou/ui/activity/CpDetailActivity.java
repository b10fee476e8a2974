package com.norvinor.zhushou.ui.activity;

import android.os.Bundle;

import com.norvinor.zhushou.R;
import com.norvinor.zhushou.ui.ReplyClickListener;
import com.norvinor.zhushou.ui.fragment.CpCommentFragment;
import com.norvinor.zhushou.ui.fragment.CppGameListFragment;
import com.norvinor.zhushou.util.toast.DialogUtils;
import com.norvinor.zhushou.util.ui.activity.BaseActivity;

/** A company's page: its games above its comments, for the company extra_cp_id. */
public class CpDetailActivity extends BaseActivity implements ReplyClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cp_detail);
        if (savedInstanceState == null) {
            long cpId = getIntent().getLongExtra("extra_cp_id", 0);
            CppGameListFragment games = new CppGameListFragment();
            games.setCpId(cpId);
            CpCommentFragment comments = new CpCommentFragment();
            comments.setCpId(cpId, this);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.cp_games, games).add(R.id.cp_comments, comments).commit();
        }
    }

    @Override
    public void onReplyClick(String userId, String nickname) {
        DialogUtils.showToast(this, "回复 " + nickname);
    }
}
