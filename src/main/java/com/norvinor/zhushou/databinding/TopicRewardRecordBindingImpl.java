/*
 * Binds one reward record row. A view model supplies a record entity whose avatar, amount,
 * nickname, honor name and explain text fill the row, plus a divider visibility. setViewModel and
 * invalidateAll set bits in mDirtyFlags under the instance lock and request a rebind.
 * executeBindings later copies and clears those bits under the same lock, then writes every bound
 * view. Nothing is observed, so edits made inside the view model or record after a pass show only
 * after setViewModel or invalidateAll runs again.
 */
package com.norvinor.zhushou.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvinor.zhushou.BR;
import com.norvinor.zhushou.R;
import com.norvinor.zhushou.data.entity.TopicRewardRecordEntity;
import com.norvinor.zhushou.ui.viewmodel.ImageBindingAdapter;
import com.norvinor.zhushou.ui.viewmodel.TopicRewardRecordViewModel;

public class TopicRewardRecordBindingImpl extends TopicRewardRecordBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        // Views found by id rather than by tag go to the given indexes of the bindings array.
        // Indexes 7 and 8 sit after the tagged views 0 to 6 and reach the superclass as its
        // RelativeLayout and LinearLayout arguments, with no data bound to them.
        sViewsWithIds.put(R.id.nickname_layout, 7);
        sViewsWithIds.put(R.id.honor_layout, 8);
    }

    @NonNull
    private final LinearLayout rootLayout;
    @NonNull
    private final View divider;
    @NonNull
    private final TextView amountText;

    // bit 0: viewModel changed, bit 1: invalidate all
    private long mDirtyFlags = -1L;

    public TopicRewardRecordBindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The 9 is the bindings array length, covering indexes 0 to 8.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }

    private TopicRewardRecordBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 0 means there are no observable slots, which is why onFieldChange
        // can return false without checking anything.
        super(bindingComponent, root, 0
                , (ImageView) bindings[2]
                , (LinearLayout) bindings[8]
                , (RelativeLayout) bindings[7]
                , (TextView) bindings[5]
                , (TextView) bindings[4]
                , (TextView) bindings[3]
        );
        this.avatarImage.setTag(null);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.divider = (View) bindings[1];
        this.divider.setTag(null);
        this.amountText = (TextView) bindings[6];
        this.amountText.setTag(null);
        this.explainText.setTag(null);
        this.honorText.setTag(null);
        this.nicknameText.setTag(null);
        setRootTag(root);
        // Runs last, after every view field is assigned, so the first executeBindings has views to
        // write into and binds all of them.
        invalidateAll();
    }

    /**
     * Replaces the -1 start value with only the invalidate-all bit, so the first pass of
     * executeBindings() takes every branch.
     */
    public void invalidateAll() {
        synchronized (this) {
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
        if (BR.viewModel == variableId) {
            setViewModel((TopicRewardRecordViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setViewModel(@Nullable TopicRewardRecordViewModel viewModel) {
        // The field is written outside the lock; executeBindings reads it after taking the flags,
        // so a pass that starts later sees this value.
        this.viewModel = viewModel;
        synchronized (this) {
            // Marks bit 0 under the same lock executeBindings() uses to read and clear the flags.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copying and zeroing in one locked block means a bit set by another thread while the
        // views below are written stays set for the next pass instead of being lost.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        String viewModelAvatar = null;
        TopicRewardRecordViewModel viewModel = this.viewModel;
        int viewModelDividerVisibility = 0;

        String viewModelAmount = null;
        String viewModelNickname = null;
        String viewModelHonorName = null;
        TopicRewardRecordEntity viewModelRecord = null;
        String viewModelExplain = null;

        // Mask 0x3 accepts either bit. For example, flags 0x1 after setViewModel or 0x2 after
        // invalidateAll both rebind every view.
        if ((dirtyFlags & 0x3L) != 0) {

            // With a null view model the record stays null and the divider visibility stays 0,
            // which is View.VISIBLE, so the divider shows while every text receives null.
            if (viewModel != null) {
                viewModelRecord = viewModel.getRecord();
                viewModelDividerVisibility = viewModel.getDividerVisibility();
            }

            if (viewModelRecord != null) {
                viewModelAmount = viewModelRecord.getAmount();
                viewModelNickname = viewModelRecord.getNickname();
                viewModelHonorName = viewModelRecord.getHonorName();
                viewModelAvatar = viewModelRecord.getAvatar();
                viewModelExplain = viewModelRecord.getExplain();
            }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            ImageBindingAdapter.loadAvatar(this.avatarImage, viewModelAvatar);
            this.divider.setVisibility(viewModelDividerVisibility);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.amountText, viewModelAmount);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.explainText, viewModelExplain);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.honorText, viewModelHonorName);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.nicknameText, viewModelNickname);
        }
    }
}
