/*
 * Gives an image button the same pressed, selected and disabled backgrounds as the text button,
 * but with square corners and no opt-out of theme updates. It registers with ThemeManager in the
 * constructor and again on every attach, and unregisters on detach. The skin color from
 * AppPreferences is used at construction, and onThemeChanged rebuilds the backgrounds with each
 * new color.
 */
package com.norvinor.zhushou.ui.widget.CustomView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.support.v7.widget.AppCompatImageButton;
import android.util.AttributeSet;

import com.norvinor.zhushou.R;
import com.norvinor.zhushou.prefs.AppPreferences;
import com.norvinor.zhushou.util.theme.ThemeListener;
import com.norvinor.zhushou.util.theme.ThemeManager;

public class ColorPressChangeImageButton extends AppCompatImageButton implements ThemeListener {
    /**
     * Read from the ColorPressChangeButton shape attribute; any value above 0 makes the normal
     * state transparent.
     */
    private int shape = 0;
    private final Context context;
    public ColorPressChangeImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context.getApplicationContext();
        int color = AppPreferences.getSkinColorValue();
        TypedArray a = this.context.getTheme().obtainStyledAttributes(attrs, R.styleable.ColorPressChangeButton, 0, 0);
        shape = a.getInt(R.styleable.ColorPressChangeButton_shape,0);
        a.recycle();
        setDrawable(color);
        setClickable(true);
        ThemeManager.getInstance().register(this);
    }
	
	/**
	 * Fill only, with no corner radius, so every state draws square.
	 */
	private static GradientDrawable createSolidDrawable(int color){
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(color);
		return drawable;
	}
	
    private void setDrawable(int color){
        float[] hsv = new float[3];

        // Pressed shade: saturation goes up 0.1 and value goes down 0.1 in HSV, so S 0.4 and V 0.9
        // become S 0.5 and V 0.8.
        Color.colorToHSV(color,hsv);
        hsv[1] += 0.1f;
        hsv[2] -= 0.1f;
        int colorPressed = Color.HSVToColor(hsv);
        int colorDisable = context.getResources().getColor(2131099820);
        // The derived colors are computed first, so the pressed state keeps the original hue even
        // when the normal state is transparent.
        if (shape > 0) {
            color = Color.TRANSPARENT;
        }
        GradientDrawable drawableNormal = createSolidDrawable(color);
        GradientDrawable drawablePressed = createSolidDrawable(colorPressed);
		GradientDrawable drawableDisabled = createSolidDrawable(colorDisable);
        // The first matching entry wins: pressed and enabled, then enabled and unselected, then
        // enabled and selected with the pressed look, then disabled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            StateListDrawable stateListDrawable = new StateListDrawable();
            stateListDrawable.addState(new int[]{android.R.attr.state_pressed,android.R.attr.state_enabled}, drawablePressed);
            stateListDrawable.addState(new int[]{-android.R.attr.state_selected,android.R.attr.state_enabled}, drawableNormal);
            stateListDrawable.addState(new int[]{android.R.attr.state_selected, android.R.attr.state_enabled}, drawablePressed);
            stateListDrawable.addState(new int[]{-android.R.attr.state_enabled}, drawableDisabled);
            setBackground(stateListDrawable);
        } else {
            setBackgroundColor(color);
        }
    }
    @Override
    public void onThemeChanged(int newColor) {
        setDrawable(newColor);
    }
    
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registers again after a detach unregistered it.
        ThemeManager.getInstance().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ThemeManager.getInstance().unregister(this);
    }
}
