/*
 * Declares the reward record row's binding: its avatar image, honour and nickname layouts, and
 * explain, honour and nickname texts. It also holds the view model that fills them. Subclasses map
 * the views and supply the binding logic.
 */
package com.norvinor.zhushou.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvinor.zhushou.ui.viewmodel.TopicRewardRecordViewModel;

/**
 * Holds the reward record row's views and its view model. The constructor stores each view as passed and
 * forwards localFieldCount.
 */
public abstract class TopicRewardRecordBinding extends ViewDataBinding {

    @NonNull
    public final ImageView avatarImage;

    @NonNull
    public final LinearLayout honorLayout;

    @NonNull
    public final RelativeLayout nicknameLayout;

    @NonNull
    public final TextView explainText;

    @NonNull
    public final TextView honorText;

    @NonNull
    public final TextView nicknameText;

    /**
     * Protected and with no setter here, so only subclasses assign it.
     */
    protected TopicRewardRecordViewModel viewModel;

    /**
     * localFieldCount is the number of observable fields the binding watches, passed straight to
     * ViewDataBinding.
     */
    protected TopicRewardRecordBinding(Object bindingComponent, View root, int localFieldCount, ImageView avatarImage, LinearLayout honorLayout, RelativeLayout nicknameLayout, TextView explainText, TextView honorText, TextView nicknameText) {
        // Java requires the super call first, so the views are assigned only after ViewDataBinding
        // is set up.
        super(bindingComponent, root, localFieldCount);
        this.avatarImage = avatarImage;
        this.honorLayout = honorLayout;
        this.nicknameLayout = nicknameLayout;
        this.explainText = explainText;
        this.honorText = honorText;
        this.nicknameText = nicknameText;
    }
}
