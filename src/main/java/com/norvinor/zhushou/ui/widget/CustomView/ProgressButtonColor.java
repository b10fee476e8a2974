package com.norvinor.zhushou.ui.widget.CustomView;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The skin-coloured action button of list rows; its label follows the row's state.
 */
public class ProgressButtonColor extends ColorPressChangeTextView {
    public ProgressButtonColor(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCurrentText(String text) {
        setText(text);
    }
}
