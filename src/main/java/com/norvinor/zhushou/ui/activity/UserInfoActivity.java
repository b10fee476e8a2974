package com.norvinor.zhushou.ui.activity;

import android.content.Context;
import android.content.Intent;

import com.norvinor.zhushou.util.ui.activity.BaseActivity;

/** A user's profile screen (reads the "extra_user_id" long); here only the navigation target of the reply rows. */
public class UserInfoActivity extends BaseActivity {
    public static void startActivity(Context context, long userId) {
        Intent intent = new Intent(context, UserInfoActivity.class);
        intent.putExtra("extra_user_id", userId);
        context.startActivity(intent);
    }
}
