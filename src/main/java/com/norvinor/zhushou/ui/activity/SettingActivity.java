package com.norvinor.zhushou.ui.activity;

import com.norvinor.zhushou.util.ui.activity.BaseActivity;

/** The settings screen (silent install and the other switches); here only the navigation target. */
public class SettingActivity extends BaseActivity {
}
