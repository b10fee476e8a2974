package com.norvinor.zhushou.ui.widget.CustomView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/** The check box of a row in selection mode; its row sets its state. */
public class SmoothCheckBox extends CheckBox {
    public SmoothCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
