/*
 * Base activity that sets up a title-less, immersive window in onCreate and keeps the activity
 * reference and inflater that the loading helpers need, then releases them and cancels its tagged
 * requests in onDestroy. Loading is shown in two ways: an inline rotating spinner looked up in the
 * current layout, which initSplash prepares and HiddenSplash swaps against the relLayout content;
 * and a separate AlertDialog that showLoadingView builds and dismissLoadingView clears. Message,
 * retry, icon and toast helpers forward to ActivityViews, and startContainerActivity opens a
 * fragment by name inside ContainerEmptyActivity.
 */
package com.norvinor.zhushou.util.ui.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvinor.core.utils.StatusBarUtils;
import com.norvinor.zhushou.R;
import com.norvinor.zhushou.data.entity.UserEntity;
import com.norvinor.zhushou.prefs.AppInfoUtil;
import com.norvinor.zhushou.prefs.AppPreferences;
import com.norvinor.zhushou.ui.activity.ContainerEmptyActivity;
import com.norvinor.zhushou.ui.widget.CustomView.RoundRelativeLayout;
import com.norvinor.zhushou.util.toast.DialogUtils;
import com.norvinor.zhushou.util.toast.NetworkUtils;
import com.norvinor.zhushou.util.ui.ActivityViews;
import com.norvinor.zhushou.util.handler.MessageListener;
import com.norvinor.zhushou.util.handler.WeakHandler;
import com.gyf.immersionbar.ImmersionBar;
import com.norvinor.zhushou.http.MyOkGo;

@SuppressLint("Registered")
public class BaseActivity extends BaseBroadcastActivity {
    protected UserEntity user;
    protected View splashView;
    protected ImageView splashImage;
    protected View splashLayout;
    protected Animation splashAnimation;

    private AlertDialog loadingDialog;
    /**
     * Set to this in onCreate and cleared in onDestroy; it serves as the request tag, the dialog
     * and animation context, the network-check context and the container launcher context, so
     * those calls only work between the two callbacks.
     */
    public BaseActivity activity;
    /**
     * Stays -1 until onCreate reads the real height from StatusBarUtils.
     */
    public int statusBarHeight = -1;
    /**
     * Cleared in onDestroy; showLoadingView returns early when it is null, so no dialog can be
     * built after destruction.
     */
    protected LayoutInflater layoutInflater;

    /**
     * Assigned in onCreate from createHandler().
     */
    protected WeakHandler<MessageListener> presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature has to be requested before any content view is set, so this comes ahead
        // of super.onCreate and any setContentView in a subclass.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        presenter = createHandler();
        initImmersionBar();
        resetContentPadding();
        statusBarHeight = StatusBarUtils.getStatusBarHeight(this);
        // Assigned only after the immersion and padding setup, so helpers that read activity must
        // not run before onCreate has finished.
        activity = this;
        AppInfoUtil.init(this);
        layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    protected void onDestroy() {
        if (activity != null) {
            // The cancel runs while activity still holds this, because the tag is the activity
            // object itself and the next line clears it.
            MyOkGo.getInstance().cancelTag(activity);
        }
        activity = null;
        layoutInflater = null;
        // A dialog that is still showing is dismissed before super.onDestroy, so it is not left
        // attached to a window that is going away.
        dismissLoadingView();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 将内容区的底部padding置为0
     */
    private void resetContentPadding() {
        try {
            // Keeps the left, top and right padding of the content root and forces only the bottom
            // to 0; if the view is missing, the resulting exception is caught and logged, and
            // onCreate carries on.
            View content = getWindow().findViewById(android.R.id.content);
            content.setPadding(content.getPaddingLeft(), content.getPaddingTop(), content.getPaddingRight(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化沉浸式
     */
    protected void initImmersionBar() {
        // Subclasses can override this to change the immersion setup; the base version only turns
        // on ImmersionBar's keyboard handling.
        ImmersionBar.with(this).keyboardEnable(true).init();
    }

    /**
     * 显示默认的加载中状态
     */
    protected void showDefaultLoading() {
        ActivityViews.showLoading(this, "");
    }

    /**
     * 隐藏加载
     */
    protected void hideProgress() {
        ActivityViews.hideLoading(this);
    }

    /**
     * 500毫秒内是否为重复点击
     */
    protected boolean checkFastClick() {
        // A second call within 500 ms of the previous one counts as a repeat click.
        return isFastClick(500);
    }

    /**
     * 指定时间内是否为重复点击
     */
    protected boolean isFastClick(long ms) {
        return com.norvinor.core.manager.click.FastClickManager.isFastClick(ms);
    }

    /**
     * 初始化启动动画
     */
    public void initSplash() {
        // Passing null makes the lookup run against the activity's own content rather than a given
        // root.
        initSplash(null);
    }

    /**
     * 提示网络不可用，确认后打开无线设置
     */
    private void showWirelessDialog() {
        // The confirm button opens the system wireless settings; the cancel button has a null
        // listener, so it only closes the dialog.
        DialogUtils.showDialog(BaseActivity.this, getString(R.string.network_unavailable_title), getString(R.string.network_unavailable_hint), "确认", (dialog, which) -> {
            Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
            startActivity(intent);
        }, "取消", null);
    }

    /**
     * 检测网络状态
     */
    protected void checkNetwork() {
        // Uses the activity field as context, so it is only meaningful after onCreate and before
        // onDestroy.
        if (!NetworkUtils.isNetworkConnected(activity)) {
            showWirelessDialog();
        }
    }

    /**
     * 初始化启动动画
     *
     * @param splashView 传入的根布局
     */
    public void initSplash(View splashView) {
        // With a root given, the views are looked up inside it, for example a layout inflated but
        // not yet attached; otherwise they are looked up in the activity's content.
        if (splashView != null) {
            this.splashView = splashView.findViewById(R.id.view_loading_container);
            this.splashLayout = splashView.findViewById(R.id.relLayout);
        } else {
            this.splashView = findViewById(R.id.view_loading_container);
            this.splashLayout = findViewById(R.id.relLayout);
        }
        // If no view_loading_container is found, splashImage stays null and HiddenSplash leaves
        // the loader alone, although splashLayout may still have been found and will be toggled.
        if (this.splashView != null) {
            splashImage = this.splashView.findViewById(R.id.img_splash);
            this.splashView.setVisibility(View.VISIBLE);
            splashImage.setVisibility(View.VISIBLE);
            splashImage.setColorFilter(AppPreferences.getSkinColorValue());
            // The animation is kept in a field so HiddenSplash(true) can restart the same one.
            splashAnimation = AnimationUtils.loadAnimation(activity, R.anim.animation_rotate);
            splashImage.startAnimation(splashAnimation);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) splashImage.getLayoutParams();
            // The spinner is forced to a 40 dp square; the cast above requires the image's parent
            // to be a LinearLayout.
            int imgWidth = AppInfoUtil.dp2px(activity, 40f);
            layoutParams.width = layoutParams.height = imgWidth;
            splashImage.setLayoutParams(layoutParams);
            RoundRelativeLayout outRoundLayout = this.splashView.findViewById(R.id.view_loading_center);
            // The rounded centre box is made fully transparent, so only the tinted spinner is
            // visible.
            outRoundLayout.setColor(Color.TRANSPARENT);
            outRoundLayout.setAlhpa(0);
            //隐藏主提示文案
            TextView tvMessage = this.splashView.findViewById(R.id.tv_splash_message);
            tvMessage.setVisibility(View.GONE);
        }
    }

    /**
     * 隐藏/显示加载中视图
     */
    public void HiddenSplash(boolean loading) {
        // false hides the spinner and shows relLayout; true restarts the spinner and hides
        // relLayout. The spinner and its container are toggled together because initSplash sets
        // both or neither.
        if (!loading) {
            if (splashImage != null) {
                splashImage.clearAnimation();
                splashImage.setVisibility(View.GONE);
                splashView.setVisibility(View.GONE);
            }
            if (splashLayout != null) {
                splashLayout.setVisibility(View.VISIBLE);
            }
        } else {
            if (splashImage != null) {
                // Reuses the animation stored by initSplash, so initSplash must have run first.
                splashImage.startAnimation(splashAnimation);
                splashImage.setVisibility(View.VISIBLE);
                splashView.setVisibility(View.VISIBLE);
            }
            if (splashLayout != null) {
                splashLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 显示提示文案
     *
     * @param message 内容文字
     */
    protected void showMessage(String message, boolean isShowRetry) {
        ActivityViews.showMessage(this, message, isShowRetry, false);
    }

    /**
     * 显示提示文案
     *
     * @param message             内容文字
     * @param isShowRetry         是否显示重试按钮
     * @param isShowCheckBoxLayout 是否显示 多选框（不再提示）
     */
    protected void showMessage(String message, boolean isShowRetry, boolean isShowCheckBoxLayout) {
        ActivityViews.showMessage(this, message, isShowRetry, isShowCheckBoxLayout);
    }

    /**
     * 设置重试点击事件
     *
     * @param listener
     */
    protected void setOnRetryListener(View.OnClickListener listener) {
        ActivityViews.setRetryListener(this, listener);
    }

    /**
     * 显示提示文案
     *
     * @param iconId
     */
    protected void showIconMessage(@DrawableRes int iconId) {
        ActivityViews.showIconMessage(this, iconId, "");
    }

    /**
     * 显示加载中Dialog
     */
    public void showLoadingView(boolean isOutTouchCancel) {
        // Delegates to the default loader and then applies cancelability; if the inflater is
        // already gone, no dialog exists and the flags are skipped.
        showLoadingView();
        if (loadingDialog != null) {
            loadingDialog.setCancelable(isOutTouchCancel);
            loadingDialog.setCanceledOnTouchOutside(isOutTouchCancel);
        }
    }

    /**
     * 显示加载中Dialog
     *
     * @param msg              加载中说明文字
     * @param isOutTouchCancel 是否可取消
     */
    public void showLoadingView(String msg, boolean isOutTouchCancel) {
        showLoadingView(msg);
        if (loadingDialog != null) {
            loadingDialog.setCancelable(isOutTouchCancel);
            loadingDialog.setCanceledOnTouchOutside(isOutTouchCancel);
        }
    }

    /**
     * 显示加载中Dialog
     */
    public void showLoadingView() {
        // Default caption is "加载中".
        showLoadingView("加载中");
    }

    /**
     * 显示加载中Dialog
     *
     * @param msg 加载中说明文字
     */
    public void showLoadingView(String msg) {
        // Any existing dialog is dismissed first so at most one loading dialog exists; the field
        // is then replaced with the new one.
        if (loadingDialog != null) {
            dismissLoadingView();
        }
        if (layoutInflater == null) {
            return;
        }
        View content = layoutInflater.inflate(R.layout.view_loading_layout, null);
        TextView txtView = content.findViewById(R.id.tv_splash_message);
        if (txtView != null) {
            txtView.setText(msg);
        }

        RelativeLayout container = content.findViewById(R.id.loading_root);
        container.setBackgroundColor(Color.TRANSPARENT);
        container.setVisibility(View.VISIBLE);

        ImageView imageView = content.findViewById(R.id.img_splash);
        imageView.setVisibility(View.VISIBLE);
        Animation animationStart = AnimationUtils.loadAnimation(this,
                R.anim.animation_rotate);
        imageView.startAnimation(animationStart);

        // show() comes before setting the window content because AlertDialog installs its own
        // layout when it is first shown; setting the content afterwards replaces that layout with
        // the loading container.
        loadingDialog = new AlertDialog.Builder(activity, R.style.WhiteDialogStyle).create();
        loadingDialog.show();
        Window window = loadingDialog.getWindow();
        if (window != null) {
            window.setContentView(container);
            // 背景不变暗
            window.setDimAmount(0.0f);
            // 清除该标志，使窗口可以与输入法交互
            window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        }
    }

    /**
     * 隐藏加载中
     */
    public void dismissLoadingView() {
        // Dismisses only if showing, but always clears the field, so the next show builds a fresh
        // dialog.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog = null;
    }

    /**
     * 显示提示
     *
     * @param message 提示说明文字
     */
    protected void showTip(String message) {
        // Icon id 0 with text shows a text-only tip through the icon-message view.
        ActivityViews.showIconMessage(this, 0, message);
    }

    /**
     * 显示提示
     *
     * @param message 提示说明文字
     */
    protected void showToast(String message) {
        ActivityViews.showText(this, message, false);
    }

    /**
     * Container单个Activity打开Fragment
     *
     * @param fragmentName fragment 完整名称
     * @param bundle       携带的参数
     */
    public void startContainerActivity(String fragmentName, @Nullable Bundle bundle) {
        ContainerEmptyActivity.Companion.start(activity, fragmentName, bundle);
    }

    /**
     * Container单个Activity打开Fragment
     *
     * @param fragment fragment 的类
     * @param bundle       携带的参数
     */
    public void startContainerActivity(Class<? extends BaseFragment> fragment, @Nullable Bundle bundle) {
        // getCanonicalName gives the fully dotted name that the container expects; it is null for
        // anonymous or local classes.
        startContainerActivity(fragment.getCanonicalName(), bundle);
    }
}
