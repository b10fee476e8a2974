/*
 * Holds one reward record and a divider flag for a row, and turns the flag into a View visibility
 * that the layout can use directly.
 */
package com.norvinor.zhushou.ui.viewmodel;

import android.view.View;

import com.norvinor.zhushou.data.entity.TopicRewardRecordEntity;

/**
 * One reward record row: the record and whether a divider follows it.
 */
public class TopicRewardRecordViewModel {
    private final TopicRewardRecordEntity record;
    private final boolean showDivider;

    public TopicRewardRecordViewModel(TopicRewardRecordEntity record, boolean showDivider) {
        this.record = record;
        this.showDivider = showDivider;
    }

    public TopicRewardRecordEntity getRecord() {
        return record;
    }

    public int getDividerVisibility() {
        // GONE rather than INVISIBLE, so a hidden divider takes no space.
        return showDivider ? View.VISIBLE : View.GONE;
    }
}
