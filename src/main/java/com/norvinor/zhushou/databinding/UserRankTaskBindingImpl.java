/*
 * Writes a task view model's styled title and badge resource into one row. setViewModel and
 * invalidateAll set bits in mDirtyFlags under the instance lock and request a rebind.
 * executeBindings copies and clears the bits, then writes both views when either bit is set.
 * Nothing is observed, so later changes inside the view model appear only after another
 * setViewModel or invalidateAll.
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
import com.norvinor.zhushou.R;
import com.norvinor.zhushou.ui.viewmodel.ImageBindingAdapter;
import com.norvinor.zhushou.ui.viewmodel.UserRankTaskViewModel;

/**
 * Binds one task row. Only the title and the badge are written in executeBindings(); the icon is never set here.
 */
public class UserRankTaskBindingImpl extends UserRankTaskBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        // icon_image is found by id, not by tag, at index 3 of the bindings array and reaches the
        // superclass as iconImage; the constructor clears no tag on it.
        sViewsWithIds.put(R.id.icon_image, 3);
    }

    @NonNull
    private final ConstraintLayout rootLayout;

    // bit 0: viewModel changed, bit 1: invalidate all
    private long mDirtyFlags = -1L;

    public UserRankTaskBindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The 4 is the bindings array length: root 0, title 1, badge 2 and the id-found icon 3.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }

    private UserRankTaskBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Count 0 means there are no observed slots, so onFieldChange returns false.
        super(bindingComponent, root, 0
                , (TextView) bindings[1]
                , (ImageView) bindings[3]
                , (ImageView) bindings[2]
        );
        this.titleText.setTag(null);
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.badgeImage.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Sets the invalidate-all bit alone; any nonzero value makes hasPendingBindings() report pending work.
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
        if (BR.taskViewModel == variableId) {
            setViewModel((UserRankTaskViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setViewModel(@Nullable UserRankTaskViewModel viewModel) {
        // Stored before the dirty bit is set; executeBindings takes the flags first and reads this
        // field afterwards.
        this.viewModel = viewModel;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.taskViewModel);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Copy and zero happen in one locked block, so a bit set while the views are being
            // written survives for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        SpannableStringBuilder viewModelTitle = null;
        int viewModelBadgeRes = 0;
        UserRankTaskViewModel viewModel = this.viewModel;

        if ((dirtyFlags & 0x3L) != 0) {

            // A null view model leaves the title null and the badge resource 0, and both are still
            // passed to the setters below.
            if (viewModel != null) {
                viewModelTitle = viewModel.getTitle();
                viewModelBadgeRes = viewModel.getBadgeRes();
            }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.titleText, viewModelTitle);
            ImageBindingAdapter.setImageResource(this.badgeImage, viewModelBadgeRes);
        }
    }
}
