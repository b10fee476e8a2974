/*
 * Gives a clickable RelativeLayout a background in the skin color that changes when pressed and
 * follows ThemeManager updates, with optional rounded corners and a flat mode. The constructor
 * reads progressRadius and flat from the CustomProgressBar attributes, builds the background
 * through setDrawable and registers. onThemeChanged rebuilds the background with each new color.
 * The ownBackground field lets setDrawable tell its own state list apart from one set in XML.
 */
package com.norvinor.zhushou.ui.widget.CustomView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.norvinor.zhushou.R;
import com.norvinor.zhushou.prefs.AppInfoUtil;
import com.norvinor.zhushou.prefs.AppPreferences;
import com.norvinor.zhushou.util.theme.ThemeListener;
import com.norvinor.zhushou.util.theme.ThemeManager;

public class ColorPressChangeRelativeLayout extends RelativeLayout implements ThemeListener {
    /**
     * When true, the normal state is white and the pressed state is the plain theme color, with no
     * HSV shading.
     */
    private boolean flat;
    /**
     * Read as a whole number of dp and converted to pixels once.
     */
    private int cornerRadius = 0;
    /**
     * The last StateListDrawable this view set, compared by identity so that later theme changes
     * replace it.
     */
    private StateListDrawable ownBackground;

    public ColorPressChangeRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        Context applicationContext = context.getApplicationContext();
        int color = AppPreferences.getSkinColorValue();
        TypedArray a = applicationContext.obtainStyledAttributes(attrs, R.styleable.CustomProgressBar);
        cornerRadius = a.getInt(R.styleable.CustomProgressBar_progressRadius,0);
        flat = a.getBoolean(R.styleable.CustomProgressBar_flat,false);

        // Only positive values are converted; 0 and negative values are kept as read.
        if (cornerRadius >0) {
            cornerRadius = AppInfoUtil.dp2px(applicationContext, cornerRadius);
        }
        a.recycle();
        setDrawable(color);
        setClickable(true);
        ThemeManager.getInstance().register(this);
    }

    private GradientDrawable createCornerDrawable(int color){
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(cornerRadius);
        return drawable;
    }

    private void setDrawable(int color){
        GradientDrawable drawableNormal, drawablePressed;
        if (flat) {
            // -1 is 0xFFFFFFFF, which is opaque white.
            drawableNormal = createCornerDrawable(-1);
            drawablePressed = createCornerDrawable(color);
        } else {
            float[] hsv = new float[3];
            Color.colorToHSV(color,hsv);
            // For example, S 0.5 and V 0.8 become S 0.6 and V 0.7 for the pressed shade.
            hsv[1] += 0.1f;
            hsv[2] -= 0.1f;
            int colorPressed = Color.HSVToColor(hsv);
            drawableNormal = createCornerDrawable(color);
            drawablePressed = createCornerDrawable(colorPressed);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // A StateListDrawable from XML is kept; the one set here is rebuilt for each theme color.
            if (getBackground() != null) {
                // The class is matched by simple name, so any other background type from XML, such
                // as a ColorDrawable, is replaced on the first call. A StateListDrawable set
                // elsewhere stays for the life of the view, through every theme change.
                if (getBackground() == ownBackground || !getBackground().getClass().getSimpleName().equals("StateListDrawable")) {
                    StateListDrawable stateListDrawable = new StateListDrawable();
                    // There is no enabled or disabled entry. A selected view that is not pressed
                    // shows the pressed look, as the buttons do.
                    stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, drawablePressed);
                    stateListDrawable.addState(new int[]{-android.R.attr.state_selected}, drawableNormal);
                    stateListDrawable.addState(new int[]{android.R.attr.state_selected}, drawablePressed);
                    setBackground(ownBackground = stateListDrawable);
                }
            } else {
                // With no background at all, the state list is set directly.
                StateListDrawable stateListDrawable = new StateListDrawable();
                stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, drawablePressed);
                stateListDrawable.addState(new int[]{-android.R.attr.state_selected}, drawableNormal);
                stateListDrawable.addState(new int[]{android.R.attr.state_selected}, drawablePressed);
                setBackground(ownBackground = stateListDrawable);
            }
        } else {
            // Before Jelly Bean a flat color is used, with no pressed state.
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
