package com.norvinor.zhushou.ui.widget.CustomView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** A text button whose label its screen sets. */
public class DownloadButton extends TextView {
    public DownloadButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCurrentText(String text) {
        setText(text);
    }
}
