/*
 * Holds the notice row's text and icon views and its view model for a subclass to fill.
 */
package com.norvinor.zhushou.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvinor.zhushou.ui.viewmodel.UserRankNoticeViewModel;

public abstract class UserRankNoticeBinding extends ViewDataBinding {

    @NonNull
    public final TextView noticeText;

    @NonNull
    public final ImageView noticeIcon;

    /**
     * Set via the subclass's setViewModel, which marks bit 0 dirty and requests a rebind.
     */
    protected UserRankNoticeViewModel viewModel;

    protected UserRankNoticeBinding(Object bindingComponent, View root, int localFieldCount, TextView noticeText, ImageView noticeIcon) {
        super(bindingComponent, root, localFieldCount);
        this.noticeText = noticeText;
        this.noticeIcon = noticeIcon;
    }

}
