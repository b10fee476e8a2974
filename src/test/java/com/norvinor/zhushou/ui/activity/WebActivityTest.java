/*
 * Robolectric tests drive WebActivity through its web view. Each test opens the activity with URL
 * and title extras and reaches the shadowed system web view, the first child of the wv_ui
 * container. It then fires that view's client and download-listener callbacks by hand and checks
 * the loading dialog, back-key handling, outgoing intents and the failed-download toast. After
 * each test the ThemeManager singleton is cleared by reflection.
 */
package com.norvinor.zhushou.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvinor.zhushou.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The title bar's skin widgets made ThemeManager watch this test's preferences: let the next test start afresh. */
    @After
    public void forgetThemeManager() throws Exception {
        // getDeclaredField throws NoSuchFieldException if no field named instance exists, which
        // fails every test's teardown.
        java.lang.reflect.Field instance = com.norvinor.zhushou.util.theme.ThemeManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private WebActivity open(String url) {
        Intent intent = new Intent(app, WebActivity.class).putExtra(WebActivity.EXTRA_URL, url)
                .putExtra(WebActivity.EXTRA_TITLE, "本地页");
        // setup() runs create, start and resume, so the page load has already been issued when the
        // caller inspects the web view.
        return Robolectric.buildActivity(WebActivity.class, intent).setup().get();
    }

    /** The system web view that the X5 view hands its work to. */
    private static android.webkit.WebView systemView(WebActivity activity) {
        // The cast throws unless the first child of wv_ui is a plain android.webkit.WebView.
        return (android.webkit.WebView) ((ViewGroup) activity.findViewById(R.id.wv_ui)).getChildAt(0);
    }

    @Test
    public void loadsThePageUntilFinishedAndBackClosesWithoutHistory() {
        String url = StubServer.startDefault() + "/page.html";
        WebActivity activity = open(url);
        ShadowWebView web = Shadows.shadowOf(systemView(activity));
        assertEquals(url, web.getLastLoadedUrl());
        assertEquals("本地页", ((TextView) activity.findViewById(R.id.btn_back)).getText().toString());
        // The loading dialog is up while the page loads and must close once the finish callback
        // runs.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Robolectric's web view fetches nothing, so the client's finish callback is called by
        // hand.
        web.getWebViewClient().onPageFinished(systemView(activity), url);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.GONE, activity.findViewById(R.id.view_state).getVisibility());

        // With history, the back key calls goBack once and keeps the activity; with no history it
        // finishes the activity.
        web.setCanGoBack(true);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(activity.isFinishing());
        web.setCanGoBack(false);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void otherSchemesGoOutAndAFailedDownloadSaysSo() {
        WebActivity activity = open("http://127.0.0.1/page.html");
        ShadowWebView web = Shadows.shadowOf(systemView(activity));
        // A market: link is not loaded in place but sent out as an ACTION_VIEW intent carrying the
        // same data string.
        web.getWebViewClient().shouldOverrideUrlLoading(systemView(activity), "market://details?id=com.example.puzzle");
        Intent out = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, out.getAction());
        assertEquals("market://details?id=com.example.puzzle", out.getDataString());

        // From here startActivity throws when no activity resolves the intent, and the test
        // expects the resulting download failure to show as a toast.
        Shadows.shadowOf(app).checkActivities(true);
        // The arguments are URL, user agent, content disposition, MIME type and a content length
        // of 10.
        web.getDownloadListener().onDownloadStart("http://127.0.0.1/game.apk", "", "", "application/octet-stream", 10);
        // The toast is posted to the main looper, so the looper is idled before the toast is read.
        ShadowLooper.idleMainLooper();
        assertEquals("下载文件失败！", ShadowToast.getTextOfLatestToast());
    }
}
