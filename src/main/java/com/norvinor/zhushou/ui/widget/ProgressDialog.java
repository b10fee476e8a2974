package com.norvinor.zhushou.ui.widget;

import android.content.Context;

/** A dialog with a title, a message and a progress bar from 0 to 100. */
public class ProgressDialog extends android.app.ProgressDialog {
    public ProgressDialog(Context context) {
        super(context);
        setProgressStyle(STYLE_HORIZONTAL);
        setMax(100);
    }
}
