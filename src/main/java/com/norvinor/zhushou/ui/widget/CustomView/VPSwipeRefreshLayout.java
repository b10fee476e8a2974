/*
 * Adds nothing to SwipeRefreshLayout; its constructor with an attribute set lets layout XML
 * inflate it as the app's pull-to-refresh container.
 */
package com.norvinor.zhushou.ui.widget.CustomView;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * The app's pull-to-refresh layout.
 */
public class VPSwipeRefreshLayout extends SwipeRefreshLayout {
    public VPSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
