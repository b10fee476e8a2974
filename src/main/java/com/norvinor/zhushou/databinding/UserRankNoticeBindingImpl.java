/*
 * Pushes a notice view model's styled text, text colour, icon resource, icon background colour and
 * divider visibility into one row. setViewModel and invalidateAll set dirty bits under the
 * instance lock and request a rebind. executeBindings copies and clears them, then rewrites every
 * view when either bit is set. Invalidate-all also marks the notice text as selected through the
 * view model's static setTextSelected.
 */
package com.norvinor.zhushou.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.text.SpannableStringBuilder;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvinor.zhushou.BR;
import com.norvinor.zhushou.ui.viewmodel.ImageBindingAdapter;
import com.norvinor.zhushou.ui.viewmodel.UserRankNoticeViewModel;

/**
 * Binds one notice row. It has no observed fields, so only setViewModel and invalidateAll mark it
 * dirty.
 */
public class UserRankNoticeBindingImpl extends UserRankNoticeBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;

    @NonNull
    private final ConstraintLayout rootLayout;
    @NonNull
    private final View divider;

    // bit 0: viewModel changed, bit 1: invalidate all
    private long mDirtyFlags = -1L;

    public UserRankNoticeBindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The 4 is the bindings array length: root 0, divider 1, icon 2 and text 3, all found by
        // tag.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }

    private UserRankNoticeBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 0 means nothing is observed, matching an onFieldChange that
        // returns false.
        super(bindingComponent, root, 0
                , (TextView) bindings[3]
                , (ImageView) bindings[2]
        );
        this.noticeText.setTag(null);
        this.noticeIcon.setTag(null);
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.divider = (View) bindings[1];
        this.divider.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // This is the only place bit 1 is set, and that bit gates setTextSelected in executeBindings().
            mDirtyFlags = 2;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    protected boolean onFieldChange(int index, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        if (BR.noticeViewModel == variableId) {
            setViewModel((UserRankNoticeViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setViewModel(@Nullable UserRankNoticeViewModel viewModel) {
        // Stored before the flag is set; executeBindings takes the flags first and reads the field
        // afterwards.
        this.viewModel = viewModel;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.noticeViewModel);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int viewModelTextColor = 0;
        int viewModelDivider = 0;
        int viewModelIconBackground = 0;
        UserRankNoticeViewModel viewModel = this.viewModel;
        int viewModelIconRes = 0;

        SpannableStringBuilder viewModelNoticeText = null;

        // Mask 0x3 accepts either bit, so flags 0x1 after setViewModel or 0x2 after invalidateAll
        // both read the view model.
        if ((dirtyFlags & 0x3L) != 0) {

            // With a null view model every int stays 0 and the text stays null. Colour 0 is fully
            // transparent, and 0 as a visibility is View.VISIBLE, so the divider shows.
            if (viewModel != null) {
                viewModelIconRes = viewModel.getIconRes();
                viewModelNoticeText = viewModel.getNoticeText();
                viewModelDivider = viewModel.getDividerVisibility();
                viewModelIconBackground = viewModel.getIconBackground();
                viewModelTextColor = viewModel.getTextColor();
            }
        }
        // applied only on the first binding after invalidation
        if ((dirtyFlags & 0x2L) != 0) {

            // A setViewModel alone (flags 0x1) skips this, so swapping the view model does not
            // repeat the call.
            UserRankNoticeViewModel.setTextSelected(this.noticeText, true);
        }
        if ((dirtyFlags & 0x3L) != 0) {

            // Every view is rewritten together, so a change to any one view model value needs a
            // full setViewModel or invalidateAll to appear.
            android.databinding.adapters.TextViewBindingAdapter.setText(this.noticeText, viewModelNoticeText);
            this.noticeText.setTextColor(viewModelTextColor);
            ImageBindingAdapter.setImageResource(this.noticeIcon, viewModelIconRes);
            // Converters wraps the colour int in a ColorDrawable before it is applied, so 0 gives
            // a transparent background.
            android.databinding.adapters.ViewBindingAdapter.setBackground(this.noticeIcon, android.databinding.adapters.Converters.convertColorToDrawable(viewModelIconBackground));
            this.divider.setVisibility(viewModelDivider);
        }
    }
}
