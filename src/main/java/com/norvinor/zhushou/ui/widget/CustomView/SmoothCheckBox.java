package com.norvinor.zhushou.ui.widget.CustomView;

import android.content.Context;
import android.util.AttributeSet;

/** The selection check box of the list rows. */
public class SmoothCheckBox extends android.support.v7.widget.AppCompatCheckBox {
    public SmoothCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
