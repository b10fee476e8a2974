/*
 * Holds the user info layout's avatar, name and info views and its view model for a subclass to
 * fill; no binding logic lives here.
 */
package com.norvinor.zhushou.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvinor.zhushou.ui.viewmodel.UserRankUserInfoViewModel;

public abstract class UserRankUserInfoBinding extends ViewDataBinding {

    @NonNull
    public final ImageView avatarImage;

    @NonNull
    public final TextView nameText;

    @NonNull
    public final TextView infoText;

    /**
     * Nothing in this class assigns it; a subclass sets it.
     */
    protected UserRankUserInfoViewModel viewModel;

    /**
     * Views are stored once in final fields, and localFieldCount goes straight to ViewDataBinding.
     */
    protected UserRankUserInfoBinding(Object bindingComponent, View root, int localFieldCount, ImageView avatarImage, TextView nameText, TextView infoText) {
        super(bindingComponent, root, localFieldCount);
        this.avatarImage = avatarImage;
        this.nameText = nameText;
        this.infoText = infoText;
    }
}
