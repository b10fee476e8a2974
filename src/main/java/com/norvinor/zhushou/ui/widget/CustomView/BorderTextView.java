package com.norvinor.zhushou.ui.widget.CustomView;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

/** A badge text in a round-cornered border, either outlined or filled. */
public class BorderTextView extends TextView {
    private final GradientDrawable background = new GradientDrawable();

    public BorderTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        background.setCornerRadius(100);
        setBackground(background);
    }

    /** Outlined: a border of borderColor, no fill, text in textColor. */
    public void setColors(int borderColor, int textColor) {
        background.setColor(Color.TRANSPARENT);
        background.setStroke(2, borderColor);
        setTextColor(textColor);
    }

    /** Filled: the inside painted from startColor over centerColor to endColor. */
    public void setFillColors(int startColor, int centerColor, int endColor) {
        background.setColors(new int[]{startColor, centerColor, endColor});
    }
}
