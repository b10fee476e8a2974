package com.norvinor.zhushou.ui.widget.CustomView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** A text that shows a few lines and all of them after a tap, and a few again after the next. */
public class ExpandTextView extends TextView {
    private static final int COLLAPSED_LINES = 3;

    public ExpandTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMaxLines(COLLAPSED_LINES);
        setOnClickListener(v -> setMaxLines(getMaxLines() == COLLAPSED_LINES ? Integer.MAX_VALUE : COLLAPSED_LINES));
    }
}
