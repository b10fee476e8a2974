/*
 * Draws a horizontal bar that fills the whole view. A grey background goes down first, then a
 * translucent band as wide as first plus second percent, then an opaque band as wide as first
 * percent on top of it. The setters store the two percentages and invalidate, so onDraw repaints
 * with the new widths. The colour is read once, from the layout's attributes.
 */
package com.norvinor.zhushou.util.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.norvinor.zhushou.R;

/** A bar with two parts: the first in the progress colour, the second lighter; the rest grey. */
public class CustomProgressBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Taken from the progressColor attribute when the view is built, with a fixed default; it
     * never changes after that.
     */
    private final int color;
    /**
     * Percent values, stored as given; only onDraw caps them, and only at 100.
     */
    private int first;
    private int second;

    public CustomProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomProgressBar);
        color = a.getColor(R.styleable.CustomProgressBar_progressColor, Color.rgb(0x2e, 0x9b, 0xf0));
        // The TypedArray goes back to the pool once the single value has been read.
        a.recycle();
    }

    public void setProgress(int progress) {
        // A plain progress clears the second part, so only the opaque band shows over the grey.
        setDualProgress(progress, 0);
    }

    /** Percent of the first part and of the second part. */
    public void setDualProgress(int first, int second) {
        this.first = first;
        this.second = second;
        invalidate();
    }

    public int getProgress() {
        return first;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        paint.setColor(Color.rgb(0xdd, 0xdd, 0xdd));
        canvas.drawRect(0, 0, w, h, paint);
        // Same red, green and blue as color with alpha 0x66, which is 102 of 255, so the band
        // shows lighter over the grey.
        paint.setColor(Color.argb(0x66, Color.red(color), Color.green(color), Color.blue(color)));
        // Example: width 200, first 30, second 50 gives 80% and 160 px; first 70 and second 50
        // give 120, which is capped to the full 200 px.
        canvas.drawRect(0, 0, w * Math.min(100, first + second) / 100f, h, paint);
        paint.setColor(color);
        // Drawn last so the opaque part covers the start of the lighter band; with width 200 and
        // first 30 it ends at 60 px.
        canvas.drawRect(0, 0, w * Math.min(100, first) / 100f, h, paint);
    }
}
