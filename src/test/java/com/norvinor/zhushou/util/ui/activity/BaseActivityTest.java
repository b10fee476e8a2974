/*
 * Tests BaseActivity's shared screen behaviour through Screen, a small subclass that stacks the
 * loading view over a content view and records its package hooks. Each test builds the activity
 * with Robolectric and drives one feature: the splash view and the single loading dialog, the
 * offline prompt, the half-second repeat-click guard, and the uninstall broadcast that reaches
 * both hooks.
 */
package com.norvinor.zhushou.util.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.norvinor.zhushou.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    /** A screen with the in-layout loading view and the content it covers. */
    public static class Screen extends BaseActivity {
        final List<String> events = new ArrayList<>();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout root = new FrameLayout(this);
            // Inflated without attaching, then given the ids that the splash methods act on and
            // the assertions look up.
            View loading = LayoutInflater.from(this).inflate(R.layout.view_loading_layout, root, false);
            loading.setId(R.id.view_loading_container);
            View content = new View(this);
            content.setId(R.id.relLayout);
            root.addView(content);
            // Added last so it sits above the content it covers.
            root.addView(loading);
            setContentView(root);
        }

        @Override
        protected void onPackageRemoved(String packageName) {
            events.add("removed " + packageName);
        }

        @Override
        protected void onAppListChanged(String packageName) {
            events.add("changed " + packageName);
        }
    }

    @Test
    public void setUpShowsSpinnerThenContentAndKeepsOneLoadingDialog() {
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        // setup runs the lifecycle through resume, by which point BaseActivity has set its
        // presenter and its activity field to the screen itself.
        assertTrue(screen.presenter != null && screen.activity == screen);

        screen.initSplash();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.view_loading_container).getVisibility());
        screen.HiddenSplash(false);
        assertEquals(View.GONE, screen.findViewById(R.id.view_loading_container).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.relLayout).getVisibility());

        // A second showLoadingView replaces the first dialog: the first is dismissed and a new one
        // shows the new message, so only one loading dialog is visible at a time.
        screen.showLoadingView("第一");
        AlertDialog first = (AlertDialog) ShadowDialog.getLatestDialog();
        screen.showLoadingView("第二");
        AlertDialog second = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotSame(first, second);
        assertFalse(first.isShowing());
        assertEquals("第二", ((TextView) second.findViewById(R.id.tv_splash_message)).getText().toString());
        screen.dismissLoadingView();
        assertFalse(second.isShowing());
    }

    @Test
    public void offlinePromptOpensWirelessSettings() {
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        ConnectivityManager cm = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, checkNetwork shows a dialog whose positive button opens wireless
        // settings.
        shadowOf(cm).setActiveNetworkInfo(null);

        screen.checkNetwork();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
    }

    @Test
    public void secondClickWithinHalfASecondIsARepeat() {
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        // Advancing the clock 1000 ms first puts any earlier click time more than half a second
        // back, so the first check passes.
        ShadowLooper.idleMainLooper(1000, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertFalse(screen.checkFastClick());
        assertTrue(screen.checkFastClick());
        // 600 ms is past the half-second window, so the third check is not a repeat, whereas the
        // immediate second one was.
        ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertFalse(screen.checkFastClick());
    }

    @Test
    public void uninstallReachesTheScreenHooks() {
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        // The package name is the data URI's part after package:, and the removed hook runs before
        // the changed hook, as the expected list order shows.
        screen.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.game")));
        ShadowLooper.idleMainLooper();
        assertEquals("[removed com.example.game, changed com.example.game]", screen.events.toString());
    }
}
