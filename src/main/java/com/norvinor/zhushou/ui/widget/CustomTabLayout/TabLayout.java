package com.norvinor.zhushou.ui.widget.CustomTabLayout;

import android.content.Context;
import android.util.AttributeSet;

/** The app's tab bar: the design library's TabLayout (its Tab and OnTabSelectedListener too). */
public class TabLayout extends android.support.design.widget.TabLayout {
    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
