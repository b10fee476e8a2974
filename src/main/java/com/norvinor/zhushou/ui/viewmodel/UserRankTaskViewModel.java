/*
 * Carries a task row's styled title and badge resource id for the layout to read through its
 * getters. Both values are fixed at construction.
 */
package com.norvinor.zhushou.ui.viewmodel;

import android.text.SpannableStringBuilder;

/**
 * One task row: its title and badge picture.
 */
public class UserRankTaskViewModel {
    private final SpannableStringBuilder title;
    private final int badgeRes;

    public UserRankTaskViewModel(SpannableStringBuilder title, int badgeRes) {
        this.title = title;
        this.badgeRes = badgeRes;
    }

    public SpannableStringBuilder getTitle() {
        return title;
    }

    public int getBadgeRes() {
        return badgeRes;
    }
}
