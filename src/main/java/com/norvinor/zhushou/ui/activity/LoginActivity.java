package com.norvinor.zhushou.ui.activity;

import com.norvinor.zhushou.util.ui.activity.BaseActivity;

/** The login screen; here only the navigation target of the actions that need a user. */
public class LoginActivity extends BaseActivity {
}
