package com.norvinor.zhushou.ui.widget.CustomView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** The text of a reply or of update notes, shown in full. */
public class ExpandTextView extends TextView {
    public ExpandTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
