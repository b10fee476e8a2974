/*
 * Paints a clickable text view's background in the skin color from AppPreferences, with a darker
 * pressed and selected shade and a fixed disabled color, and repaints it when ThemeManager sends a
 * new color. The constructor registers first, reads progressRadius from the CustomProgressBar
 * attributes as dp, and then builds the background through setDrawable. setDrawable keeps a
 * StateListDrawable that came from XML and tracks its own in ownBackground, so that each theme
 * change replaces only its own.
 */
package com.norvinor.zhushou.ui.widget.CustomView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.norvinor.zhushou.R;
import com.norvinor.zhushou.prefs.AppInfoUtil;
import com.norvinor.zhushou.prefs.AppPreferences;
import com.norvinor.zhushou.util.theme.ThemeListener;
import com.norvinor.zhushou.util.theme.ThemeManager;

public class ColorPressChangeTextView extends AppCompatTextView implements ThemeListener {
    private final Context context;
    /**
     * Corner radius in pixels, applied to every state even when it is 0.
     */
    private int cornerRadius;
    /**
     * The state list this view last set; any other StateListDrawable is left in place.
     */
    private StateListDrawable ownBackground;

    public ColorPressChangeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context.getApplicationContext();
        ThemeManager.getInstance().register(this);
        TypedArray a = this.context.obtainStyledAttributes(attrs, R.styleable.CustomProgressBar);
        // An integer count of dp: 6 becomes dp2px(6) pixels, and 0 stays 0.
        cornerRadius = a.getInt(R.styleable.CustomProgressBar_progressRadius,0);
        if (cornerRadius > 0) {
            cornerRadius = AppInfoUtil.dp2px(context, cornerRadius);
        }

        int color = AppPreferences.getSkinColorValue();
        a.recycle();
        setDrawable(color);
        setClickable(true);
    }

    private GradientDrawable createCornerDrawable(int color){
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(cornerRadius);
        return drawable;
    }

    private void setDrawable(int color){
        float[] hsv = new float[3];

        // Pressed shade: saturation goes up 0.1 and value goes down 0.1, so S 0.3 and V 1.0 give S
        // 0.4 and V 0.9.
        Color.colorToHSV(color,hsv);
        hsv[1] += 0.1f;
        hsv[2] -= 0.1f;
        int colorPressed = Color.HSVToColor(hsv);
        // Read by numeric resource id; it is the same for every theme color.
        int colorDisable = context.getResources().getColor(2131099820);
        GradientDrawable drawableNormal = createCornerDrawable(color);
        GradientDrawable drawablePressed = createCornerDrawable(colorPressed);
        GradientDrawable drawableDisabled = createCornerDrawable(colorDisable);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // A StateListDrawable from XML is kept; the one set here is rebuilt for each theme color.
            if (getBackground() != null) {
                // The class is matched by simple name. A background from XML that is not a
                // StateListDrawable is replaced on the first call. A StateListDrawable from XML is
                // kept through every theme change, and this view then shows none of its own
                // colors.
                if (getBackground() == ownBackground || !getBackground().getClass().getSimpleName().equals("StateListDrawable")) {
                    StateListDrawable stateListDrawable = new StateListDrawable();
                    // Order: pressed, then enabled and not selected, then enabled and selected
                    // (the pressed look, as the buttons do), then disabled.
                    stateListDrawable.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, drawablePressed);
                    stateListDrawable.addState(new int[]{-android.R.attr.state_selected, android.R.attr.state_enabled}, drawableNormal);
                    stateListDrawable.addState(new int[]{android.R.attr.state_selected, android.R.attr.state_enabled}, drawablePressed);
                    stateListDrawable.addState(new int[]{-android.R.attr.state_enabled}, drawableDisabled);
                    setBackground(ownBackground = stateListDrawable);
                }
            } else {
                StateListDrawable stateListDrawable = new StateListDrawable();
                // With no prior background the same four entries are set. A view that is pressed
                // but disabled skips the first entry and gets the disabled color.
                stateListDrawable.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, drawablePressed);
                stateListDrawable.addState(new int[]{-android.R.attr.state_selected, android.R.attr.state_enabled}, drawableNormal);
                stateListDrawable.addState(new int[]{android.R.attr.state_selected, android.R.attr.state_enabled}, drawablePressed);
                stateListDrawable.addState(new int[]{-android.R.attr.state_enabled}, drawableDisabled);
                setBackground(ownBackground = stateListDrawable);
            }
        } else {
            // Before Jelly Bean only the normal color is set.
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
