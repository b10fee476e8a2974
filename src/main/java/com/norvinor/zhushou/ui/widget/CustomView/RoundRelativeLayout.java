package com.norvinor.zhushou.ui.widget.CustomView;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.norvinor.zhushou.prefs.AppInfoUtil;

/**
 * Layout on a rounded background whose colour and alpha can be changed; by default a dark,
 * half-transparent box.
 */
public class RoundRelativeLayout extends RelativeLayout {
    private final GradientDrawable background = new GradientDrawable();

    public RoundRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        background.setCornerRadius(AppInfoUtil.dp2px(context, 8));
        background.setColor(0xFF333333);
        background.setAlpha(200);
        setBackground(background);
    }

    public void setColor(int color) {
        background.setColor(color);
    }

    /**
     * 0 (transparent) to 255 (opaque).
     */
    public void setAlhpa(int alpha) {
        background.setAlpha(alpha);
    }
}
