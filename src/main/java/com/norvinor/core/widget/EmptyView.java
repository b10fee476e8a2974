package com.norvinor.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** The text a list shows in its place when it has nothing to show. */
public class EmptyView extends TextView {
    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
