package com.norvinor.zhushou.ui.viewmodel;

import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.TextView;

/**
 * One notice row: icon, icon background colour, text and its colour, and whether a divider follows.
 */
public class UserRankNoticeViewModel {
    private final int iconRes;
    private final int iconBackground;
    private final SpannableStringBuilder noticeText;
    private final int textColor;
    private final boolean showDivider;

    public UserRankNoticeViewModel(int iconRes, int iconBackground, SpannableStringBuilder noticeText, int textColor, boolean showDivider) {
        this.iconRes = iconRes;
        this.iconBackground = iconBackground;
        this.noticeText = noticeText;
        this.textColor = textColor;
        this.showDivider = showDivider;
    }

    /** A selected single-line text scrolls (marquee) when it is too long. */
    public static void setTextSelected(TextView view, boolean selected) {
        view.setSelected(selected);
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getIconBackground() {
        return iconBackground;
    }

    public SpannableStringBuilder getNoticeText() {
        return noticeText;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getDividerVisibility() {
        return showDivider ? View.VISIBLE : View.GONE;
    }
}
