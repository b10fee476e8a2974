package com.norvinor.zhushou.ui.activity;

import com.norvinor.zhushou.util.ui.activity.BaseActivity;

/** An app's detail screen (reads the "extra_app" AppEntity); here only the navigation target of the download list. */
public class AppDetailXuanTingActivity extends BaseActivity {
}
