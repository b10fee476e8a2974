package com.norvinor.zhushou.ui.viewmodel;

import android.arch.lifecycle.MutableLiveData;
import android.text.TextUtils;
import android.view.View;

import com.norvinor.zhushou.data.entity.UserRankInfoEntity;

/**
 * One rank: the rank info (shown by the rank header and by a rank list item), the item's texts and the header's
 * action button and hint, which show only when they have a text. Clicks go to the listeners that the screen sets.
 */
public class UserRankInfoViewModel {
    private final MutableLiveData<UserRankInfoEntity> rankInfo = new MutableLiveData<>();
    private final String title;
    private final String subtitle;
    private final String valueText;
    private final String actionButtonText;
    private final String actionHint;
    private View.OnClickListener actionListener;
    private View.OnClickListener itemListener;

    public UserRankInfoViewModel(String title, String subtitle, String valueText, String actionButtonText, String actionHint) {
        this.title = title;
        this.subtitle = subtitle;
        this.valueText = valueText;
        this.actionButtonText = actionButtonText;
        this.actionHint = actionHint;
    }

    public MutableLiveData<UserRankInfoEntity> getRankInfo() {
        return rankInfo;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getValueText() {
        return valueText;
    }

    public String getActionButtonText() {
        return actionButtonText;
    }

    public int getActionButtonVisibility() {
        return TextUtils.isEmpty(actionButtonText) ? View.GONE : View.VISIBLE;
    }

    public String getActionHint() {
        return actionHint;
    }

    public int getActionHintVisibility() {
        return TextUtils.isEmpty(actionHint) ? View.GONE : View.VISIBLE;
    }

    public void setOnActionButtonClickListener(View.OnClickListener listener) {
        actionListener = listener;
    }

    public void setOnItemClickListener(View.OnClickListener listener) {
        itemListener = listener;
    }

    public void onActionButtonClick(View view) {
        if (actionListener != null) {
            actionListener.onClick(view);
        }
    }

    public void onItemClick(View view) {
        if (itemListener != null) {
            itemListener.onClick(view);
        }
    }
}
