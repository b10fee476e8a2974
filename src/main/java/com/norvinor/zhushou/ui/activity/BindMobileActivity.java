package com.norvinor.zhushou.ui.activity;

import com.norvinor.zhushou.util.ui.activity.BaseActivity;

/** Binds a mobile number to the account (extra "extra_ismobile"); here only the navigation target. */
public class BindMobileActivity extends BaseActivity {
}
