/*
 * Fills a RelativeLayout with one color: as a plain ColorDrawable with adjustable alpha, or, when
 * a corner radius is set, as a rounded GradientDrawable state list with a disabled color. Every
 * constructor records the color and ends in onThemeChanged, which calls applyColor with full
 * alpha. applyColor picks the path by cornerRadius, and setDrawable builds the rounded one. The
 * one-argument and XML constructors register with ThemeManager unless noRegister is set; the
 * String and int constructors never register.
 */
package com.norvinor.zhushou.ui.widget.CustomView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.RelativeLayout;

import com.norvinor.zhushou.R;
import com.norvinor.zhushou.prefs.AppInfoUtil;
import com.norvinor.zhushou.prefs.AppPreferences;
import com.norvinor.zhushou.util.theme.ThemeListener;
import com.norvinor.zhushou.util.theme.ThemeManager;

public class ColorRelativeLayout extends RelativeLayout implements ThemeListener {
    /**
     * The last color applied; setCornerradius reads it back.
     */
    private int color;
    /**
     * Opacity from 0 to 255, used by both paths; onThemeChanged resets it to 255.
     */
    private int alpha = 255;
    /**
     * In pixels; a value above 0 selects the GradientDrawable path, otherwise the ColorDrawable
     * path is used.
     */
    private int cornerRadius;
    /**
     * 0 rounds all corners, 1 only the top two, and 2 only the bottom two; any other value leaves
     * every corner square even when cornerRadius is set.
     */
    private int cornerMode;
    private final Context context;
    private boolean noRegister;
    public ColorRelativeLayout(Context context) {
        super(context);
        this.context = context.getApplicationContext();
        this.color = AppPreferences.getSkinColorValue();
        // Clears the will-not-draw flag that ViewGroup sets by default, so the framework runs this
        // layout's own draw pass.
        this.setWillNotDraw(false);
        ThemeManager.getInstance().register(this);
        onThemeChanged(AppPreferences.getSkinColorValue());
    }
    /**
     * The String argument is never read. This constructor behaves like the one-argument
     * constructor but never registers with ThemeManager, so its color is fixed at construction.
     */
    public ColorRelativeLayout(Context context, String activityNoRegisterThemeManager){
        super(context);
        this.context = context.getApplicationContext();
        this.color = AppPreferences.getSkinColorValue();
        this.setWillNotDraw(false);
        noRegister = true;
        onThemeChanged(AppPreferences.getSkinColorValue());
    }
    public ColorRelativeLayout(Context context, int cornerRadius){
        super(context);
        this.context = context.getApplicationContext();
        this.color = AppPreferences.getSkinColorValue();
		// A value in dp; positive values are converted to pixels, so this constructor gives a
		// rounded background.
		this.cornerRadius = cornerRadius;
		if (cornerRadius > 0) {
			 this.cornerRadius = AppInfoUtil.dp2px(this.context, cornerRadius);
		}
        noRegister = true;
        this.setWillNotDraw(false);
        onThemeChanged(AppPreferences.getSkinColorValue());
    }
    public ColorRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context.getApplicationContext();
        this.setWillNotDraw(false);
        TypedArray a = this.context.obtainStyledAttributes(attrs, R.styleable.CircleRelativeLayoutLayout);
        // circleColor comes from XML and falls back to the skin color; the first theme change
        // replaces it with the theme color unless noRegister is set.
        color = a.getColor(R.styleable.CircleRelativeLayoutLayout_circleColor,AppPreferences.getSkinColorValue());
        a.getInt(R.styleable.CircleRelativeLayoutLayout_circleType,0);
        cornerMode = a.getInt(R.styleable.CircleRelativeLayoutLayout_cornerMode,0);
        noRegister = a.getBoolean(R.styleable.CircleRelativeLayoutLayout_noRegister,false);
        TypedValue value = new TypedValue();
        // An integer is taken as dp, a dimension is resolved to pixels, and any other type becomes
        // 5dp. When circleRadius is absent the radius stays 0 and the plain ColorDrawable path is
        // used.
        if (a.getValue(R.styleable.CircleRelativeLayoutLayout_circleRadius,value)){
            if (value.type >=TypedValue.TYPE_FIRST_INT && value.type<=TypedValue.TYPE_LAST_INT){
                cornerRadius = AppInfoUtil.dp2px(context,value.data);
            }else if (value.type==TypedValue.TYPE_DIMENSION){
                cornerRadius = TypedValue.complexToDimensionPixelOffset(value.data,getResources().getDisplayMetrics());
            } else {
                cornerRadius = AppInfoUtil.dp2px(context,5.0f);
            }
        }
        if (!noRegister) {
            ThemeManager.getInstance().register(this);
        }
        a.recycle();
        // Applied last, after the radius and corner mode are known, because applyColor branches on
        // them.
        onThemeChanged(color);
    }

    public ColorRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleRelativeLayoutLayout);
        color = a.getColor(R.styleable.CircleRelativeLayoutLayout_circleColor,AppPreferences.getSkinColorValue());
        a.getInt(R.styleable.CircleRelativeLayoutLayout_circleType,0);
        cornerMode = a.getInt(R.styleable.CircleRelativeLayoutLayout_cornerMode,0);
        noRegister = a.getBoolean(R.styleable.CircleRelativeLayoutLayout_noRegister,false);
        TypedValue value = new TypedValue();
        if (a.getValue(R.styleable.CircleRelativeLayoutLayout_circleRadius,value)){
            if (value.type >=TypedValue.TYPE_FIRST_INT && value.type<=TypedValue.TYPE_LAST_INT){
                cornerRadius = AppInfoUtil.dp2px(context,value.data);
            }else if (value.type==TypedValue.TYPE_DIMENSION){
                cornerRadius = TypedValue.complexToDimensionPixelOffset(value.data,getResources().getDisplayMetrics());
            }else {
                cornerRadius = AppInfoUtil.dp2px(context,5.0f);
            }
		}
		if (!noRegister) {
            ThemeManager.getInstance().register(this);
        }
        a.recycle();
        onThemeChanged(color);
    }
    @Override
    public void onThemeChanged(int newColor) {
        applyColor(newColor, 255);
    }
    /**
     * Stores both values before drawing, with alpha from 0 to 255.
     */
    public void applyColor(int newColor,int alpha){
        this.color=newColor;
        this.alpha = alpha;
        if(cornerRadius>0){
			 setDrawable(newColor);
		}else{
			 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                 if (getBackground() instanceof ColorDrawable) {
                     // An existing ColorDrawable is reused; any other background (a shape or state
                     // list) is replaced by a new ColorDrawable below.
                     ColorDrawable drawable = (ColorDrawable) this.getBackground();
                     // Opaque white, 0xFFFFFFFF, is not applied: the drawable keeps its current
                     // color, so a change to white leaves the previous color showing with the new
                     // alpha.
                     if (newColor != 0xFFFFFFFF) {
                         drawable.setColor(newColor);
                     }
                     // ColorDrawable combines this alpha with the color's own alpha, so 128 on an
                     // opaque color draws it about half transparent.
                     drawable.setAlpha(alpha);
                     setBackground(drawable);
                 } else {
                     ColorDrawable drawable = new ColorDrawable();
                     // A new drawable given white keeps the ColorDrawable default color.
                     if (newColor != 0xFFFFFFFF) {
                         drawable.setColor(newColor);
                     }
                     drawable.setAlpha(alpha);
                     setBackground(drawable);
                 }
			 } else {
                 // Before Jelly Bean the alpha is not applied.
                 setBackgroundColor(newColor);
			 }
		}
    }
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registers again after a detach unregistered it.
        if (!noRegister) {
            ThemeManager.getInstance().register(this);
        }
    }
    private GradientDrawable createGradientDrawable(int color){
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        // Alpha is set on each drawable, so the disabled fill fades by the same amount.
        drawable.setAlpha(alpha);
        if(cornerRadius>0) {
            switch (cornerMode){
                case 0:
                    // setCornerRadii takes x and y radii for the top-left, top-right, bottom-right
                    // and bottom-left corners in that order. With a radius of 12, mode 1 rounds
                    // the top two corners by 12 and leaves the bottom two square.
                    drawable.setCornerRadii(new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius});
                    break;
                case 1:
                    drawable.setCornerRadii(new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius, 0, 0, 0, 0});
                    break;
                case 2:
                    drawable.setCornerRadii(new float[]{0, 0, 0, 0, cornerRadius, cornerRadius, cornerRadius, cornerRadius});
                    break;
            }

        }
        return drawable;
    }
    private void setDrawable(int color){
        float[] hsv = new float[3];

        Color.colorToHSV(color,hsv);
        hsv[1] += 0.1f;
        hsv[2] -= 0.1f;
        Color.HSVToColor(hsv);
        // The disabled fill does not depend on the theme color.
        int colorDisable = context.getResources().getColor(2131099820);
        GradientDrawable drawableNormal = createGradientDrawable(color);
        GradientDrawable drawableDisabled = createGradientDrawable(colorDisable);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            StateListDrawable stateListDrawable = new StateListDrawable();
            // There are only two entries: enabled and not selected shows the color, and disabled
            // shows the disabled fill.
            stateListDrawable.addState(new int[]{-android.R.attr.state_selected,android.R.attr.state_enabled}, drawableNormal);
			stateListDrawable.addState(new int[]{-android.R.attr.state_enabled}, drawableDisabled);
            setBackground(stateListDrawable);
        } else {
            // Before Jelly Bean the radius and alpha are dropped in favor of a flat color.
            setBackgroundColor(color);
        }
    }
    
    @Override
    protected void onDetachedFromWindow() {
        // Unregisters before the super call, and does so even when noRegister is set.
        ThemeManager.getInstance().unregister(this);
        super.onDetachedFromWindow();
    }
    
    /**
     * The value is taken as pixels with no dp conversion. The background is rebuilt with the new
     * corners in the current color and alpha.
     */
    public void setCornerradius(int cornerRadius) {
        this.cornerRadius=cornerRadius;
        applyColor(color, alpha);
        invalidate();
    }
}
