package com.norvinor.zhushou.ui.widget.CustomView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.norvinor.zhushou.R;

/** The action button of a download row: a rounded button in the progress colour with its action text. */
public class ProgressButtonColor extends TextView {
    public ProgressButtonColor(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomProgressBar);
        int color = a.getColor(R.styleable.CustomProgressBar_progressColor, Color.rgb(0x2e, 0x9b, 0xf0));
        a.recycle();
        GradientDrawable background = new GradientDrawable();
        background.setColor(color);
        background.setCornerRadius(8 * getResources().getDisplayMetrics().density);
        setBackground(background);
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
    }

    public void setCurrentText(String text) {
        setText(text);
    }

    private int state;

    /** 0 idle, 1 downloading, 2 paused, 3 finished. */
    public void setState(int state) {
        this.state = state;
    }

    /** Shows the text, or the percent done when the text is empty. */
    public void setProgress(String text, long percent) {
        setText(text == null || text.isEmpty() ? percent + "%" : text);
    }

    public void setmBackgroundColor(int color) {
        ((GradientDrawable) getBackground()).setColor(color);
    }
}
