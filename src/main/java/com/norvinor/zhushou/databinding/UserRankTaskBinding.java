/*
 * Holds the task row's title, icon and badge views and its view model for a subclass to fill.
 */
package com.norvinor.zhushou.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvinor.zhushou.ui.viewmodel.UserRankTaskViewModel;

public abstract class UserRankTaskBinding extends ViewDataBinding {

    @NonNull
    public final TextView titleText;

    @NonNull
    public final ImageView iconImage;

    @NonNull
    public final ImageView badgeImage;

    /**
     * Set via the subclass's setViewModel, which marks the binding dirty and requests a rebind.
     */
    protected UserRankTaskViewModel viewModel;

    /**
     * Views are stored once in final fields, and localFieldCount goes straight to ViewDataBinding.
     */
    protected UserRankTaskBinding(Object bindingComponent, View root, int localFieldCount, TextView titleText, ImageView iconImage, ImageView badgeImage) {
        super(bindingComponent, root, localFieldCount);
        this.titleText = titleText;
        this.iconImage = iconImage;
        this.badgeImage = badgeImage;
    }
}
