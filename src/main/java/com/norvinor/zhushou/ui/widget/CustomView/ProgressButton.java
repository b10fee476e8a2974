/*
 * Paints its own background in onDraw before the TextView draws the centred text on top. Outside
 * state 1 the background is a full bar of the first colour. In state 1 it is the second colour,
 * with the first colour filling from the left in proportion to progress. An optional outline in
 * the first colour comes after the fill and before the text.
 */
package com.norvinor.zhushou.ui.widget.CustomView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.norvinor.zhushou.R;

/**
 * A button with its text over a progress fill. State 0 is a plain button, 1 shows the progress (0 to 100)
 * in the second colour over the first.
 */
public class ProgressButton extends TextView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int color;
    private int secondColor = Color.rgb(0xbb, 0xde, 0xfb);
    private boolean showBorder = true;
    private int state;
    private float progress;

    public ProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomProgressBar);
        // The first colour comes from the progressColor attribute, with a built-in default when
        // the attribute is absent.
        color = a.getColor(R.styleable.CustomProgressBar_progressColor, Color.rgb(0x2e, 0x9b, 0xf0));
        a.recycle();
        setGravity(Gravity.CENTER);
    }

    public void setCurrentText(String text) {
        setText(text);
    }

    public void setShowBorder(boolean showBorder) {
        this.showBorder = showBorder;
        invalidate();
    }

    public void setState(int state) {
        this.state = state;
        invalidate();
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    public void setmBackgroundSecondColor(int color) {
        this.secondColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setStyle(Paint.Style.FILL);
        if (state == 1) {
            paint.setColor(secondColor);
            canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
            paint.setColor(color);
            // Progress above 100 is capped, so the fill never passes the right edge. For a width
            // of 200 and progress 45 the fill reaches 90 pixels.
            canvas.drawRect(0, 0, getWidth() * Math.min(100f, progress) / 100f, getHeight(), paint);
        } else {
            paint.setColor(color);
            canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        }
        if (showBorder) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(color);
            // One pixel is taken off the width and height so the right and bottom stroke lines
            // fall inside the view.
            canvas.drawRect(0, 0, getWidth() - 1, getHeight() - 1, paint);
        }
        // Called last so the text is drawn over the fill and the border.
        super.onDraw(canvas);
    }
}
