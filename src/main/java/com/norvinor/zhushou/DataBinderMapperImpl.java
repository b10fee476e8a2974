/*
 * Builds the binding object for a binding layout: the layout id picks the binding class, and a new
 * instance is created over the given view with the given component.
 */
package com.norvinor.zhushou;

import android.databinding.ViewDataBinding;
import android.view.View;

import com.norvinor.zhushou.databinding.TopicRewardRecordBindingImpl;
import com.norvinor.zhushou.databinding.UserRankInfoBindingImpl;
import com.norvinor.zhushou.databinding.UserRankItemBindingImpl;
import com.norvinor.zhushou.databinding.UserRankNoticeBindingImpl;
import com.norvinor.zhushou.databinding.UserRankTaskBindingImpl;
import com.norvinor.zhushou.databinding.UserRankUserInfoBindingImpl;

/**
 * Maps each binding layout to its binding class.
 */
public class DataBinderMapperImpl {

    public ViewDataBinding getDataBinder(android.databinding.DataBindingComponent component, View view, int layoutId) {
        switch (layoutId) {
            // Example: R.layout.user_rank_info gives a new UserRankInfoBindingImpl over the view.
            case R.layout.user_rank_info:
                return new UserRankInfoBindingImpl(component, view);
            case R.layout.user_rank_item:
                return new UserRankItemBindingImpl(component, view);
            case R.layout.user_rank_notice:
                return new UserRankNoticeBindingImpl(component, view);
            case R.layout.user_rank_task:
                return new UserRankTaskBindingImpl(component, view);
            case R.layout.user_rank_user_info:
                return new UserRankUserInfoBindingImpl(component, view);
            case R.layout.topic_reward_record:
                return new TopicRewardRecordBindingImpl(component, view);
        }
        // A layout id with no case here yields null, so callers must handle a missing binding.
        return null;
    }
}
