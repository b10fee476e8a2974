/*
 * Shows a URL from the launching intent in a Tencent X5 WebView. The title bar's back text closes
 * the screen, and a row opens the same URL in an outside browser. A floating panel holds back and
 * reload buttons and can be dragged around the screen. Links using http, https and ftp stay in the
 * WebView, while other schemes and downloads go to outside apps through ACTION_VIEW intents.
 * onCreate sets the layout and a loading view, then initViews wires everything and loads the page;
 * onPageFinished hides the loading view again.
 */
package com.norvinor.zhushou.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.norvinor.zhushou.prefs.AppInfoUtil;
import com.norvinor.zhushou.ui.widget.CustomView.ColorPressChangeRelativeLayout;
import com.norvinor.zhushou.ui.widget.CustomView.ColorPressChangeTextView;
import com.norvinor.zhushou.util.display.DisplayUtils;
import com.norvinor.zhushou.util.toast.DialogUtils;
import com.norvinor.zhushou.util.ui.activity.BaseActivity;
import com.leto.game.fcm.R;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class WebActivity extends BaseActivity {
    /**
     * Intent extra keys: EXTRA_URL is the page to load and to open in a browser, and EXTRA_TITLE
     * is the text shown on the back button.
     */
    public static final  String EXTRA_URL         = "extra_url";
    public static final  String EXTRA_TITLE       = "extra_title";
    private              WebView webView;
    private              String  url;
    /**
     * Becomes true when a press lasted over 150 ms, and the touch listener returns it, so a long
     * press is consumed as a drag instead of firing a click.
     */
    private              boolean dragged       = false;
    // 存放控件的ViewGroup
    private              LinearLayout dragView;
    /**
     * Largest left and top margins the panel may take, which keep it on screen: the screen size
     * minus 120 dp horizontally and 140 dp vertically, set in initViews.
     */
    private              int          maxX, maxY;
    // 相对于控件左上角的xy坐标
    private              int          touchOffsetX;
    private              int          touchOffsetY;
    /**
     * Time of the last ACTION_DOWN in milliseconds; a move or release within 150 ms of it counts
     * as a tap, not a drag.
     */
    private              long         touchDownTime = 0;
    // 触摸事件
    private final        View.OnTouchListener dragTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Raw coordinates are relative to the screen, so they stay stable while the panel
            // moves; view-relative coordinates would shift along with it.
            int eventX = (int) event.getRawX();
            int eventY = (int) event.getRawY();
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    // The cast requires the panel's parent to be a RelativeLayout, because its
                    // margins serve as its position.
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) dragView.getLayoutParams();
                    touchOffsetX = eventX - params.leftMargin;
                    touchOffsetY = eventY - params.topMargin;
                    dragged = false;
                    touchDownTime = System.currentTimeMillis();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Example: a press at (500, 900) with margins (300, 800) gives offsets (200,
                    // 100); a later move to (50, 2000) gives x = -150, clamped to 0, and y = 1900,
                    // clamped to maxY.
                    if (System.currentTimeMillis() - touchDownTime > 150) {
                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) dragView.getLayoutParams();
                        int                         x  = eventX - touchOffsetX;
                        int                         y  = eventY - touchOffsetY;
                        if (x < 0) {
                            x = 0;
                        }
                        if (x > maxX) {
                            x = maxX;
                        }
                        if (y < 0) {
                            y = 0;
                        }
                        if (y > maxY) {
                            y = maxY;
                        }
                        lp.leftMargin = x;
                        lp.topMargin = y;
                        dragView.setLayoutParams(lp);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // Decided at release, so a long press that never moved still counts as a drag
                    // and suppresses the click.
                    dragged = System.currentTimeMillis() - touchDownTime > 150;
                    break;
            }
            // Returning true consumes the event, so the buttons' click listeners run only after
            // short taps.
            return dragged;
        }
    };

    private final         WebViewClient  webViewClient         = new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Both the loading view and the progress indicator are hidden once the page finishes
            // loading.
            dismissLoadingView();
            hideProgress();
        }

        @Override
        public void onPageStarted(WebView view, String url,
                                  Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            try {
                // The method always returns true, so the WebView never navigates by itself and
                // every link goes through this branch.
                if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("ftp://")) {
                    view.loadUrl(url);
                } else {
                    // Other schemes go to whichever app handles them; the component and selector
                    // are cleared so the system resolves the target by action, category and data
                    // alone. If no app matches, the exception is caught and the tap does nothing.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    startActivity(intent);
                }
            } catch (Exception e) {
            }
            return true;
        }
    };
    /**
     * Registered in initViews as the JavaScript object named Android; it declares no methods.
     */
    class JsBridge {
    }

    private void close() {
        WebActivity.this.finish();
    }

    private final View.OnClickListener            backClickListener  = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The listener is shared, so it acts only when the tapped view is the back-title view.
            if (v.getId() == R.id.btn_back) {
                close();
            }
        }
    };
    @SuppressLint("SetJavaScriptEnabled")
    private void initViews() {
        ColorPressChangeTextView titleTV = findViewById(R.id.btn_back);
        titleTV.setOnClickListener(backClickListener);
        titleTV.setText(getIntent().getStringExtra(EXTRA_TITLE));

        int windowWidth = DisplayUtils.getScreenWidth(activity);
        // Example: on a 1080 px wide screen with 120 dp equal to 360 px, maxX is 720.
        maxX = windowWidth - AppInfoUtil.dp2px(activity, 120.0F);
        maxY = DisplayUtils.getScreenHeight(activity) - AppInfoUtil.dp2px(activity, 140.0F);
        ImageButton backBT   = findViewById(R.id.ib_back);
        ImageButton flashBT  = findViewById(R.id.ib_flash);
        dragView = findViewById(R.id.ll_web_drag);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) dragView.getLayoutParams();
        // The panel starts at its lowest allowed position, and its left margin comes from the
        // layout.
        params.topMargin = maxY;
        dragView.setLayoutParams(params);
        dragView.setOnTouchListener(dragTouchListener);


        //init webView
        webView = findViewById(R.id.wv_ui);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setSavePassword(false);
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setAllowFileAccess(true);//开启文件访问
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);//允许js打开新窗口
        webView.setWebViewClient(webViewClient);//表名设置关联的webviewclient
        // Removes any JavaScript interfaces registered under these names before the app adds its
        // own.
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        webView.addJavascriptInterface(new JsBridge(), "Android");
        // 下载
        webView.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> openDownloadUrl(url));

        backBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The floating back button walks back through the page history first, and closes
                // the screen only when there is no history left.
                if (webView.canGoBack()) {
                    webView.goBack();
                }else {
                    close();
                }
            }
        });
        // Both panel buttons share the drag listener, so a press on either one can also move the
        // panel.
        backBT.setOnTouchListener(dragTouchListener);
        flashBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.reload();
            }
        });
        flashBT.setOnTouchListener(dragTouchListener);
        //加载网页
        url = getIntent().getStringExtra(EXTRA_URL);
        //用浏览器打开
        ((ColorPressChangeRelativeLayout)findViewById(R.id.related_layout)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the URL from the launching intent, not the page currently shown.
                Uri            uri    = Uri.parse(url);
                Intent         intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setData(uri);
                startActivity(intent);
            }
        });
        // The page is loaded only after the settings and the client are in place, so the first
        // navigation already goes through webViewClient.
        webView.loadUrl(url);
        showLoadingView();
    }

    @Override
    public void onBackPressed() {
        // Closes directly, without walking the page history the way the back key does.
        close();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the window's pixel format before the content view is attached.
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        setContentView(R.layout.aw_share_main);
        showDefaultLoading();
        initViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key mirrors the floating back button and returns true, so the key counts as
        // handled here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                close();
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Hands a download link to any app that can view browsable URLs; if starting it fails, the
     * stack trace is printed and a toast reports the failure.
     */
    private void openDownloadUrl(String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            DialogUtils.showToast(this, "下载文件失败！");
        }
    }
}
