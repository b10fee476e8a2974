/*
 * Holds the rank item layout's five view references and a view model of the rank info panel's type
 * for a subclass to fill; no binding logic lives here.
 */
package com.norvinor.zhushou.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvinor.zhushou.ui.viewmodel.UserRankInfoViewModel;

public abstract class UserRankItemBinding extends ViewDataBinding {

    @NonNull
    public final TextView titleText;

    @NonNull
    public final ImageView backgroundImage;

    @NonNull
    public final TextView subtitleText;

    @NonNull
    public final ImageView iconImage;

    @NonNull
    public final TextView valueText;

    /**
     * Uses the same view model type as the rank info panel. It is set through the subclass's
     * setViewModel so that the change is marked dirty and rebound.
     */
    protected UserRankInfoViewModel viewModel;

    /**
     * Views are stored once in final fields, and localFieldCount goes straight to ViewDataBinding.
     */
    protected UserRankItemBinding(Object bindingComponent, View root, int localFieldCount, TextView titleText, ImageView backgroundImage, TextView subtitleText, ImageView iconImage, TextView valueText) {
        super(bindingComponent, root, localFieldCount);
        this.titleText = titleText;
        this.backgroundImage = backgroundImage;
        this.subtitleText = subtitleText;
        this.iconImage = iconImage;
        this.valueText = valueText;
    }

}
