package com.norvinor.zhushou.ui.activity;

import com.norvinor.zhushou.util.ui.activity.BaseActivity;

/** A subject's detail screen (reads the "extra_subject" SubjectEntity); here only the navigation target of the subject lists and banner pages. */
public class SubjectDetailActivity extends BaseActivity {
}
