/*
 * Draws a button background in the app's skin color that turns a deeper, darker shade while
 * pressed or selected and uses a fixed disabled color, and repaints it when ThemeManager reports a
 * new color. The constructor reads shape, noRegister and buttonRadius from XML and then builds the
 * state backgrounds through setDrawable. onThemeChanged reruns setDrawable with the new color.
 * Registration follows the window: attaching registers unless noRegister is set, and detaching
 * always unregisters.
 */
package com.norvinor.zhushou.ui.widget.CustomView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.norvinor.zhushou.R;
import com.norvinor.zhushou.prefs.AppInfoUtil;
import com.norvinor.zhushou.prefs.AppPreferences;
import com.norvinor.zhushou.util.theme.ThemeListener;
import com.norvinor.zhushou.util.theme.ThemeManager;

public class ColorPressChangeButton extends AppCompatButton implements ThemeListener {
    /**
     * A value of 1 makes the normal state transparent, so only the pressed and selected states
     * show color; any other value keeps the normal state filled.
     */
    private int shape = 0;
    /**
     * Corner radius in pixels; 0 means square corners, and it stays 0 when buttonRadius is absent.
     */
    private int cornerRadius = 0;
    /**
     * From the noRegister attribute; when true, neither the constructor nor onAttachedToWindow
     * registers with ThemeManager.
     */
    private boolean noRegister;
    private final Context context;
    public ColorPressChangeButton(Context context, AttributeSet attrs) {
        super(context.getApplicationContext(),attrs);
        this.context = context.getApplicationContext();
        int color = AppPreferences.getSkinColorValue();
        TypedArray a = this.context.getTheme().obtainStyledAttributes(attrs, R.styleable.ColorPressChangeButton, 0, 0);
        shape = a.getInt(R.styleable.ColorPressChangeButton_shape,0);
        noRegister = a.getBoolean(R.styleable.ColorPressChangeButton_noRegister, false);
        if(!noRegister){
            ThemeManager.getInstance().register(this);
        }
        TypedValue value=new TypedValue();
        // A plain integer is taken as dp and converted, a dimension such as 8dp is resolved to
        // pixels with the display metrics, and any other value type gives square corners.
        if (a.getValue(R.styleable.ColorPressChangeButton_buttonRadius,value)){
            if (value.type >=TypedValue.TYPE_FIRST_INT && value.type<=TypedValue.TYPE_LAST_INT){
                cornerRadius=AppInfoUtil.dp2px(context,value.data);
            }else if (value.type==TypedValue.TYPE_DIMENSION){
                cornerRadius=TypedValue.complexToDimensionPixelOffset(value.data,getResources().getDisplayMetrics());
            }else {
                cornerRadius=0;
            }
		}
        // Recycled before setDrawable, which reads only the fields filled above and not the array.
        a.recycle();
        setDrawable(color);
        setClickable(true);
    }
	
	private GradientDrawable createCornerDrawable(int color){
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(color);
		if(cornerRadius > 0) {
		    drawable.setCornerRadius(cornerRadius);
        }
		return drawable;
	}
	
 	private void setDrawable(int color){
        float[] hsv = new float[3];

        // The pressed shade raises saturation by 0.1 and lowers value by 0.1 in HSV, so a color at
        // S 0.5 and V 0.8 is pressed at S 0.6 and V 0.7.
        Color.colorToHSV(color,hsv);
        hsv[1] += 0.1f;
        hsv[2] -= 0.1f;
        int colorPressed = Color.HSVToColor(hsv);
        int colorDisable = context.getResources().getColor(2131099820);
        // This check comes after the pressed color is derived, so a transparent button still
        // presses to a shade of the real skin color.
        if (shape == 1) {
            color = Color.TRANSPARENT;
        }
        GradientDrawable drawableNormal = createCornerDrawable(color);
        GradientDrawable drawablePressed = createCornerDrawable(colorPressed);
		GradientDrawable drawableDisabled = createCornerDrawable(colorDisable);
        // StateListDrawable takes the first entry whose states all match, so pressed wins over
        // selected, and a disabled view skips every enabled entry and reaches the last one. Before
        // Jelly Bean only a flat color is set, with no pressed look.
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
        if (!noRegister) {
            ThemeManager.getInstance().register(this);
        }
    }
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // This runs even when noRegister is set.
        ThemeManager.getInstance().unregister(this);
    }
}
