/*
 * Binds the user block's avatar, name and info text from a UserRankUserInfoViewModel. The
 * constructor collects the root and three views, clears their tags and marks everything dirty.
 * setViewModel sets dirty bit 0 and requests a rebind. executeBindings later takes and clears the
 * dirty bits under the object's lock, then pushes the model's avatar, name and info into the
 * views. Passing a null model pushes null into all three.
 */
package com.norvinor.zhushou.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvinor.zhushou.BR;
import com.norvinor.zhushou.ui.viewmodel.ImageBindingAdapter;
import com.norvinor.zhushou.ui.viewmodel.UserRankUserInfoViewModel;

/**
 * Binds the user block: avatar, name and info from the view model.
 */
public class UserRankUserInfoBindingImpl extends UserRankUserInfoBinding {

    /**
     * No included layouts and no extra id-to-index table, so mapBindings finds views only by their
     * binding tags.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;

    /**
     * The layout's root, bindings[0]; the other three entries are the views held by the
     * superclass.
     */
    @NonNull
    private final LinearLayout rootLayout;

    // bit 0: viewModel changed, bit 1: invalidate all
    private long mDirtyFlags = -1L;

    /**
     * Public constructor: collects the views, then hands them to the private one.
     */
    public UserRankUserInfoBindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 4 is the size of the array mapBindings fills: the root plus the avatar, name and info
        // views.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }

    private UserRankUserInfoBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 0 observable fields are watched, which is why onFieldChange always returns false.
        super(bindingComponent, root, 0
                , (ImageView) bindings[1]
                , (TextView) bindings[2]
                , (TextView) bindings[3]
        );
        // Tags that only marked views for mapBindings are cleared once the views are found.
        this.avatarImage.setTag(null);
        this.nameText.setTag(null);
        this.infoText.setTag(null);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        // setRootTag ties this binding to the root view so it can be found from that view later.
        setRootTag(root);
        // Forces the first executeBindings to fill every view, even before a view model is set.
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Bit 1 replaces any pending bits; either bit passes the 0x3 test in executeBindings,
            // so all three views are rebound.
            mDirtyFlags = 2;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // True while any bit is set, that is until executeBindings has run.
            return mDirtyFlags != 0;
        }
    }

    @Override
    protected boolean onFieldChange(int index, Object object, int fieldId) {
        // No observable fields are watched, so no field change ever triggers a rebind.
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Only the userViewModel variable belongs to this layout; for any other id false tells the
        // caller it was not taken. A value of the wrong type throws ClassCastException at the
        // cast.
        if (BR.userViewModel == variableId) {
            setViewModel((UserRankUserInfoViewModel) variable);
            return true;
        }
        return false;
    }

    public void setViewModel(@Nullable UserRankUserInfoViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized (this) {
            // Bit 0 is set under the lock so a concurrent executeBindings cannot clear it unseen.
            mDirtyFlags |= 0x1L;
        }
        // Lets observers of this binding know the variable changed.
        notifyPropertyChanged(BR.userViewModel);
        // Schedules executeBindings; the views update on that later pass, not here.
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        // The bits are copied and cleared together, so a setViewModel during binding sets a new
        // bit and gets another pass rather than being lost.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // A local copy, so the three views below all use the same model even if the field changes
        // meanwhile.
        UserRankUserInfoViewModel viewModel = this.viewModel;
        // For example, flags 1 (model set) or 2 (invalidate all) both give a non-zero result and
        // rebind all three views, while flags 0 skips them.
        if ((dirtyFlags & 0x3L) != 0) {
            ImageBindingAdapter.loadAvatar(this.avatarImage, viewModel == null ? null : viewModel.getAvatar());
            android.databinding.adapters.TextViewBindingAdapter.setText(this.nameText, viewModel == null ? null : viewModel.getName());
            android.databinding.adapters.TextViewBindingAdapter.setText(this.infoText, viewModel == null ? null : viewModel.getInfo());
        }
    }
}
