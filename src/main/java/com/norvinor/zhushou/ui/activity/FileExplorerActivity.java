package com.norvinor.zhushou.ui.activity;

import android.content.Context;
import android.content.Intent;

import com.norvinor.zhushou.util.ui.activity.BaseActivity;

/** The storage browser; here only the navigation target of the app manager's "more" button. */
public class FileExplorerActivity extends BaseActivity {
    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, FileExplorerActivity.class));
    }
}
