package com.norvinor.zhushou.util.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A flat bar in two parts: the done share in the progress colour, the rest in grey.
 */
public class CustomProgressBar extends View {
    private final Paint paint = new Paint();
    private int first;
    private int second = 100;

    public CustomProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgress(int progress) {
        updateProgress(progress, 100 - progress);
    }

    /** Both parts in percent; the first is drawn from the left. */
    public void updateProgress(int first, int second) {
        this.first = first;
        this.second = second;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int total = Math.max(first + second, 1);
        float split = getWidth() * (float) first / total;
        paint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
        canvas.drawRect(0, 0, split, getHeight(), paint);
        paint.setColor(Color.rgb(0xE0, 0xE0, 0xE0));
        canvas.drawRect(split, 0, getWidth(), getHeight(), paint);
    }
}
