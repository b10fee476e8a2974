package com.norvinor.zhushou.ui.widget.CustomView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.norvinor.zhushou.R;

/** The action button of a download row: a rounded button in the progress colour with its action text. */
public class ProgressButtonColor extends TextView {
    private final Paint progressPaint = new Paint();
    private int state;
    private float progress;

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

    public String getCurrentText() {
        return getText().toString();
    }

    /** 0 idle, 1 downloading (the progress shows), 2 paused, 3 finished. */
    public void setState(int state) {
        this.state = state;
        invalidate();
    }

    /** The download's percent (0 to 100) as a light fill, with the text, or the percent when the text is empty. */
    public void setProgress(String text, long percent) {
        progress = percent;
        setText(text.isEmpty() ? percent + "%" : text);
        invalidate();
    }

    public void setmBackgroundColor(int color) {
        ((GradientDrawable) getBackground()).setColor(color);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (state == 1) {
            progressPaint.setColor(0x66FFFFFF);
            canvas.drawRect(0, 0, getWidth() * Math.min(100f, progress) / 100f, getHeight(), progressPaint);
        }
        super.onDraw(canvas);
    }
}
