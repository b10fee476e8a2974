/*
 * Abstract fragment base. onCreateView applies the ImmersionBar status bar when enabled and
 * inflates getLayoutId(); onViewCreated then records the host, marks the view ready, registers the
 * broadcast helper once and calls initView. The view-ready flag, together with isAdded, lets
 * setUserVisibleHint reapply the status bar only when a view exists. The broadcast helper is
 * unregistered in onDestroy, and a host that implements FragmentBackPressedListener is captured in
 * onAttach and released in onDetach.
 */
package com.norvinor.zhushou.util.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvinor.zhushou.ui.activity.ContainerEmptyActivity;
import com.norvinor.zhushou.util.ui.ActivityViews;
import com.norvinor.zhushou.util.broadcast.BroadcastActions;
import com.norvinor.zhushou.util.broadcast.BroadcastListener;
import com.gyf.immersionbar.ImmersionBar;

public abstract class BaseFragment extends Fragment implements BroadcastListener {

    protected View rootView;
    protected FragmentBackPressedListener backPressedListener;
    private BroadcastActions broadcastHelper;
    /**
     * Set in onViewCreated and never cleared; startContainer uses it, so calling it earlier passes
     * null.
     */
    public Context hostActivity;
    /**
     * True only between onViewCreated and onDestroyView.
     */
    private boolean viewReady = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        initStatusBar();
        rootView = inflater.inflate(getLayoutId(), container, false);
        return rootView;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Registration happens once per instance because registerBroadcast skips when the helper
        // already exists, so a view recreated after onDestroyView keeps the same receiver until
        // this point.
        unregisterBroadcast();
    }


    @Override
    public void onDestroyView() {
        viewReady = false;
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        backPressedListener = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        hostActivity = getActivity();
        viewReady = true;
        registerBroadcast();
        // initView runs after the broadcast helper is registered and before super.onViewCreated.
        initView(view);
        super.onViewCreated(view, savedInstanceState);
    }


    /**
     * 初始化状态栏
     */
    private void initStatusBar() {
        if (isImmersionEnabled()) {
            // The font colour comes from isStatusBarDarkFont, which subclasses override.
            ImmersionBar.with(getActivity()).statusBarDarkFont(isStatusBarDarkFont()).init();
        }
    }

    protected void showErrorView(String message, boolean isShowRetry, View.OnClickListener listener) {
        // Does nothing when the view has not been created or has been destroyed.
        if (getView() == null) {
            return;
        }
        ActivityViews.showViewMessage(getView(), message, isShowRetry, false);
        ActivityViews.setViewRetryListener(getView(), listener);
    }

    /**
     * 初始化视图
     *
     * @param view 主布局
     */
    public abstract void initView(View view);

    /**
     * 设置布局ID
     **/
    public abstract int getLayoutId();

    /**
     * 状态栏字体图标是否是深色
     * 默认返回false
     **/
    protected boolean isStatusBarDarkFont() {
        return false;
    }

    protected boolean isImmersionEnabled() {
        return false;
    }

    public boolean isViewReady() {
        return isAdded() && viewReady;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reapplies the status bar each time the fragment becomes visible, but only once its view
        // exists, since visibility can change before onCreateView.
        if (isViewReady() && isVisibleToUser) {
            initStatusBar();
        }
    }

    public boolean isNeedBackPressed() {
        return false;
    }

    /**
     * 显示提示文案
     *
     * @param iconId
     */
    protected void showErrorIconView(@DrawableRes int iconId, View.OnClickListener onClick) {
        ActivityViews.showViewIcon(getView(), iconId);
        ActivityViews.setViewIconListener(getView(), onClick);
    }

    /**
     * Container单个Activity打开Fragment
     *
     * @param fragment fragment 的类
     * @param bundle       携带的参数
     */
    public void startContainerFragment(Class<? extends Fragment> fragment, @Nullable Bundle bundle) {
        startContainer(fragment.getCanonicalName(), bundle);
    }

    /**
     * Container单个Activity打开Fragment
     *
     * @param fragment fragment 的类
     */
    public void startContainerFragment(Class<? extends Fragment> fragment) {
        startContainerFragment(fragment, null);
    }

    /**
     * Container单个Activity打开Fragment
     *
     * @param fragmentName fragment 完整名称
     * @param bundle       携带的参数
     */
    public void startContainer(String fragmentName, @Nullable Bundle bundle) {
        ContainerEmptyActivity.Companion.start(hostActivity, fragmentName, bundle);
    }

    /**
     * 注册广播
     */
    public void registerBroadcast() {
        if (broadcastHelper == null) {
            // Built with the host activity and a fixed int array; register(this) passes this
            // fragment as the BroadcastListener that notifyBroadcast serves.
            broadcastHelper = new BroadcastActions(getActivity(), new int[]{1, 2, 5, 7, 8, 10, 11, 12, 13, 14, 15, 16});
            broadcastHelper.register(this);
        }
    }

    /**
     * 取消广播
     */
    private void unregisterBroadcast() {
        if (broadcastHelper != null) {
            broadcastHelper.unregister();
        }
    }

    @Override
    public void notifyBroadcast(Message message) {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a host implementing the interface is kept, so backPressedListener stays null
        // otherwise.
        if (context instanceof FragmentBackPressedListener) {
            backPressedListener = (FragmentBackPressedListener) context;
        }
    }

    public interface FragmentBackPressedListener {
        void onFragmentBackPressed();
    }

    public static <T extends Fragment> T createFragment(Class fragment, Bundle args) {
        T instance = null;
        try {
            // Reflection needs an accessible no-argument constructor; on InstantiationException or
            // IllegalAccessException the error is printed and null is returned, so callers must
            // check the result.
            instance = (T) fragment.newInstance();
            instance.setArguments(args);
        } catch (java.lang.InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return instance;
    }
}
