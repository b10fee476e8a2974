package com.norvinor.zhushou.ui.activity;

import com.norvinor.zhushou.util.ui.activity.BaseActivity;

/** The net-disk link check before a download (reads the "extra_app" AppEntity); here only the navigation target. */
public class DTCheckActivity extends BaseActivity {
}
