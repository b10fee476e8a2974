/*
 * Binds one rank list item from the same view model type as the rank info panel. Title, subtitle
 * and value text come from the view model, and the background and icon images come from the entity
 * inside its rank info LiveData. A click on the whole item goes to the view model's onItemClick.
 * Dirty bits 1 and 2 rewrite everything, while a LiveData change (bit 0) refreshes only the two
 * images. Each pass re-registers the current LiveData in slot 0 so later value changes reach
 * onFieldChange and set bit 0.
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

public class UserRankItemBindingImpl extends UserRankItemBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;

    @NonNull
    private final ConstraintLayout rootLayout;
    /**
     * Created lazily on the first pass with a view model, then reused; each such pass retargets it
     * through bindViewModel.
     */
    private UserRankItemClickListener mClickListener;
    // bit 0: rank info LiveData changed, bit 1: viewModel changed, bit 2: invalidate all
    private long mDirtyFlags = -1L;

    public UserRankItemBindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The 6 is the bindings array length, indexes 0 to 5: the root and five tagged views.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }

    private UserRankItemBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One observed slot: the rank info LiveData at index 0.
        super(bindingComponent, root, 1
                , (TextView) bindings[5]
                , (ImageView) bindings[1]
                , (TextView) bindings[4]
                , (ImageView) bindings[3]
                , (TextView) bindings[2]
        );
        this.titleText.setTag(null);
        this.backgroundImage.setTag(null);
        this.subtitleText.setTag(null);
        this.iconImage.setTag(null);
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.valueText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Value 4 is the invalidate-all bit alone, which passes both masks in executeBindings().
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
            // Field id 0 is the value-change report from the LiveData in slot 0. It sets bit 0,
            // and returning true tells the base class to schedule a rebind.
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
        // Unlike the rank info panel, this layout's variable id is BR.rankItemViewModel; other ids
        // return false.
        if (BR.rankItemViewModel == variableId) {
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
        notifyPropertyChanged(BR.rankItemViewModel);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        String rankInfoRankBackground = null;
        String viewModelTitle = null;
        String rankInfoRankIcon = null;
        String viewModelValueText = null;
        String viewModelSubtitle = null;
        UserRankItemClickListener viewModelItemClickListener = null;
        UserRankInfoEntity rankInfo = null;
        LiveData<UserRankInfoEntity> viewModelRankInfo = null;

        UserRankInfoViewModel viewModel = this.viewModel;

        if ((dirtyFlags & 0x7L) != 0) {

            // Flags 0x1 skip this block and leave title, subtitle, value and listener null. The
            // 0x6 write block is skipped too, so those views keep their text and click handler.
            if ((dirtyFlags & 0x6L) != 0 && viewModel != null) {
                viewModelTitle = viewModel.getTitle();
                if (mClickListener == null) {
                    mClickListener = new UserRankItemClickListener();
                }
                viewModelItemClickListener = mClickListener.bindViewModel(viewModel);
                viewModelValueText = viewModel.getValueText();
                viewModelSubtitle = viewModel.getSubtitle();
            }
            if (viewModel != null) {
                // Read on every pass so the registration below always follows the LiveData the
                // view model currently returns.
                viewModelRankInfo = viewModel.getRankInfo();
            }
            // observe the rank info so that its changes set bit 0
            updateLiveDataRegistration(0, viewModelRankInfo);
            if (viewModelRankInfo != null) {
                // A LiveData with no value yet returns null, leaving both image locals null.
                rankInfo = viewModelRankInfo.getValue();
            }

            if (rankInfo != null) {
                rankInfoRankBackground = rankInfo.getRankBackground();
                rankInfoRankIcon = rankInfo.getRankIcon();
            }
        }
        if ((dirtyFlags & 0x6L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.titleText, viewModelTitle);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.subtitleText, viewModelSubtitle);
            // The click target is the root layout, so the whole item is clickable; a null view
            // model sets a null listener and removes the old one.
            this.rootLayout.setOnClickListener(viewModelItemClickListener);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.valueText, viewModelValueText);
        }
        if ((dirtyFlags & 0x7L) != 0) {

            // Runs for every nonzero flag, so a LiveData update reloads both images while leaving
            // the texts alone.
            ImageBindingAdapter.loadRoundedImage(this.backgroundImage, rankInfoRankBackground, this.backgroundImage.getResources().getDimension(2131165718));
            ImageBindingAdapter.loadImage(this.iconImage, rankInfoRankIcon);
        }
    }

    public static class UserRankItemClickListener implements android.view.View.OnClickListener {
        private UserRankInfoViewModel value;

        public UserRankItemClickListener bindViewModel(UserRankInfoViewModel value) {
            this.value = value;
            // Null in, null out, so the root's listener is cleared rather than left pointing at no
            // view model.
            return (value == null) ? null : this;
        }

        @Override
        public void onClick(android.view.View arg0) {
            this.value.onItemClick(arg0);
        }
    }
}
