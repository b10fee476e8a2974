/*
 * Delays loading until the fragment's view is inflated and it is visible to the user.
 * dispatchLazyLoad runs after onActivityCreated and on every visibility change: it calls lazyLoad
 * when the fragment is visible and not yet loaded, marks it loaded unless isLoadPending returns
 * true, and calls onInvisible when it is hidden after loading. onDestroyView resets both flags, so
 * a recreated view loads again.
 */
package com.norvinor.zhushou.util.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 继承BaseFragment
 * 在Fragment对用户可见时才触发加载
 */
public abstract class BaseLazyFragment extends BaseFragment {

    /**
     * 是否初始化视图
     */
    private boolean isViewInflated = false;

    /**
     * 是否已经加载过数据
     */
    private boolean isDataLoaded = false;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        isViewInflated = true;
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The hook runs before the first dispatch, so subclasses can prepare state that lazyLoad
        // uses.
        onActivityReady();
        dispatchLazyLoad();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isViewInflated = false;
        isDataLoaded = false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        dispatchLazyLoad();
    }

    /**
     * 分发懒加载处理
     */
    private void dispatchLazyLoad() {
        // A visibility change can arrive before the view exists; it is ignored here and retried
        // from onActivityCreated.
        if (!isViewInflated) {
            return;
        }

        if (getUserVisibleHint()) {
            if (!isDataLoaded) {
                lazyLoad();
            }
            // If this returns true, isDataLoaded stays false, so the next visible dispatch calls
            // lazyLoad again; a null result would throw on unboxing.
            Boolean loadPending = isLoadPending();
            // 返回false时标记为已加载
            if (!loadPending) {
                isDataLoaded = true;
            }
        } else {
            // onInvisible fires only for a fragment that has already loaded data.
            if (isDataLoaded) {
                onInvisible();
            }
        }
    }

    protected Boolean isLoadPending() {
        return false;
    }

    /**
     * 宿主Activity创建完成后、分发懒加载前调用
     */
    public void onActivityReady() {

    }

    /**
     * 可见且尚未加载过数据时调用
     */
    public abstract void lazyLoad();

    /**
     * 当对用户不可见时调用
     */
    protected void onInvisible() {

    }
}
