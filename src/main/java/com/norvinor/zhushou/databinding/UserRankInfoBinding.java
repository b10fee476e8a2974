/*
 * Holds the rank info layout's six view references and its view model for a subclass to fill; it
 * writes no data into the views itself.
 */
package com.norvinor.zhushou.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvinor.zhushou.ui.viewmodel.UserRankInfoViewModel;

public abstract class UserRankInfoBinding extends ViewDataBinding {

    @NonNull
    public final ImageView rankBackground;

    @NonNull
    public final TextView actionButton;

    @NonNull
    public final TextView actionHint;

    @NonNull
    public final TextView rankExplain;

    @NonNull
    public final ImageView rankIcon;

    @NonNull
    public final TextView rankName;

    /**
     * Set through the subclass's setViewModel, which also marks the binding dirty; writing this
     * field directly schedules no rebind.
     */
    protected UserRankInfoViewModel viewModel;

    /**
     * Each view argument is stored once in a final field, and localFieldCount goes straight to
     * ViewDataBinding.
     */
    protected UserRankInfoBinding(Object bindingComponent, View root, int localFieldCount, ImageView rankBackground, TextView actionButton, TextView actionHint, TextView rankExplain, ImageView rankIcon, TextView rankName) {
        super(bindingComponent, root, localFieldCount);
        this.rankBackground = rankBackground;
        this.actionButton = actionButton;
        this.actionHint = actionHint;
        this.rankExplain = rankExplain;
        this.rankIcon = rankIcon;
        this.rankName = rankName;
    }
}
