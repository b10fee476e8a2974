/*
 * Binds the rank info panel from a view model. The view model supplies the action button's text,
 * visibility and click target, the hint's text and visibility, and a LiveData of the rank entity
 * whose name, explain text, icon and background fill the other views. Three dirty bits steer
 * executeBindings: a view model change or invalidate-all rewrites every view, while a LiveData
 * change alone refreshes only the four rank views. Each pass re-registers the current LiveData in
 * observed slot 0 so onFieldChange can set bit 0 when its value changes. One lazily created click
 * listener is reused and retargeted on passes driven by bit 1 or 2.
 */
package com.norvinor.zhushou.databinding;

import android.arch.lifecycle.LiveData;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvinor.zhushou.BR;
import com.norvinor.zhushou.data.entity.UserRankInfoEntity;
import com.norvinor.zhushou.ui.viewmodel.ImageBindingAdapter;
import com.norvinor.zhushou.ui.viewmodel.UserRankInfoViewModel;

public class UserRankInfoBindingImpl extends UserRankInfoBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Null because every referenced view is found by tag, none by id alone.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;

    @NonNull
    private final ConstraintLayout rootLayout;
    /**
     * Created on the first pass that has a view model and kept afterwards; later passes only
     * retarget it with bindViewModel.
     */
    private UserRankInfoClickListener mClickListener;
    // bit 0: rank info LiveData changed, bit 1: viewModel changed, bit 2: invalidate all
    private long mDirtyFlags = -1L;

    public UserRankInfoBindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The 7 is the bindings array length: the root at index 0 and the six tagged views at 1 to
        // 6.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }

    private UserRankInfoBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the number of observed slots. Slot 0 is the rank info LiveData handled in
        // onFieldChange(int, Object, int).
        super(bindingComponent, root, 1
                , (ImageView) bindings[1]
                , (TextView) bindings[6]
                , (TextView) bindings[4]
                , (TextView) bindings[5]
                , (ImageView) bindings[2]
                , (TextView) bindings[3]
        );
        this.rankBackground.setTag(null);
        this.actionButton.setTag(null);
        this.actionHint.setTag(null);
        this.rankExplain.setTag(null);
        this.rankIcon.setTag(null);
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.rankName.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // The 4 is bit 2 alone, which passes both the 0x6 and 0x7 masks in executeBindings, so
            // the first pass writes every view.
            mDirtyFlags = 4;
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
        switch (index) {
            case 0:
                return onChangeRankInfo((LiveData<UserRankInfoEntity>) object, fieldId);
        }
        return false;
    }

    private boolean onChangeRankInfo(LiveData<UserRankInfoEntity> RankInfo, int fieldId) {
        switch (fieldId) {
            // Field id 0 is the change a LiveData registration reports when its value changes.
            // Returning true makes the base class schedule a rebind; any other id is ignored.
            case 0: {
                synchronized (this) {
                    mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Only BR.rankViewModel is accepted; any other id returns false and leaves the binding
        // unchanged.
        if (BR.rankViewModel == variableId) {
            setViewModel((UserRankInfoViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setViewModel(@Nullable UserRankInfoViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.rankViewModel);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        String rankInfoRankExplain = null;
        String rankInfoRankIcon = null;
        String rankInfoRankName = null;
        String viewModelActionButtonText = null;
        String viewModelActionHint = null;
        int viewModelActionButtonVisibility = 0;
        LiveData<UserRankInfoEntity> viewModelRankInfo = null;
        int viewModelActionHintVisibility = 0;
        String rankInfoRankBackground = null;
        UserRankInfoEntity rankInfo = null;
        UserRankInfoClickListener viewModelActionButtonClickListener = null;

        UserRankInfoViewModel viewModel = this.viewModel;

        if ((dirtyFlags & 0x7L) != 0) {

            // Example: flags 0x1 from a LiveData change skip these getters and leave the locals
            // null or 0. The 0x6 block below is skipped as well, so the button and hint keep their
            // earlier values.
            if ((dirtyFlags & 0x6L) != 0 && viewModel != null) {
                viewModelActionButtonVisibility = viewModel.getActionButtonVisibility();
                if (mClickListener == null) {
                    mClickListener = new UserRankInfoClickListener();
                }
                // The view model is non-null here, so bindViewModel returns the listener itself;
                // when it is null this block is skipped and the local stays null.
                viewModelActionButtonClickListener = mClickListener.bindViewModel(viewModel);
                viewModelActionHint = viewModel.getActionHint();
                viewModelActionHintVisibility = viewModel.getActionHintVisibility();
                viewModelActionButtonText = viewModel.getActionButtonText();
            }
            if (viewModel != null) {
                // Read on every pass, even one caused by bit 0 alone, so a view model that now
                // returns a different LiveData gets that one registered below.
                viewModelRankInfo = viewModel.getRankInfo();
            }
            // observe the rank info so that its changes set bit 0
            updateLiveDataRegistration(0, viewModelRankInfo);
            if (viewModelRankInfo != null) {
                // Before the LiveData holds a value, getValue gives null and the four rank locals
                // stay null.
                rankInfo = viewModelRankInfo.getValue();
            }

            if (rankInfo != null) {
                rankInfoRankExplain = rankInfo.getRankExplain();
                rankInfoRankIcon = rankInfo.getRankIcon();
                rankInfoRankName = rankInfo.getRankName();
                rankInfoRankBackground = rankInfo.getRankBackground();
            }
        }
        if ((dirtyFlags & 0x6L) != 0) {

            // A null view model leaves the local listener null, so the button's previous handler
            // is removed.
            this.actionButton.setOnClickListener(viewModelActionButtonClickListener);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.actionButton, viewModelActionButtonText);
            this.actionButton.setVisibility(viewModelActionButtonVisibility);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.actionHint, viewModelActionHint);
            this.actionHint.setVisibility(viewModelActionHintVisibility);
        }
        if ((dirtyFlags & 0x7L) != 0) {

            ImageBindingAdapter.loadRoundedImage(this.rankBackground, rankInfoRankBackground, this.rankBackground.getResources().getDimension(2131165718));
            android.databinding.adapters.TextViewBindingAdapter.setText(this.rankExplain, rankInfoRankExplain);
            ImageBindingAdapter.loadImage(this.rankIcon, rankInfoRankIcon);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.rankName, rankInfoRankName);
        }
    }

    public static class UserRankInfoClickListener implements android.view.View.OnClickListener {
        private UserRankInfoViewModel value;

        public UserRankInfoClickListener bindViewModel(UserRankInfoViewModel value) {
            this.value = value;
            // Returning null for a null view model lets the caller clear a view's listener rather
            // than install one with no target.
            return (value == null) ? null : this;
        }

        @Override
        public void onClick(android.view.View arg0) {
            this.value.onActionButtonClick(arg0);
        }
    }
}
