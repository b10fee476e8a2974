/*
 * Drives the gift detail screen under Robolectric against the stub server. The play helper builds
 * the screen for a given user id, taps play and polls until the tap has an answer. Each test then
 * reads what that tap produced. A bound user (1001) gets an H5GameActivity intent with the page
 * URL and the ids and name passed in. An unbound user (1002) gets a dialog whose positive button
 * starts BindMobileActivity.
 */
package com.norvinor.zhushou.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.norvinor.zhushou.R;
import com.norvinor.zhushou.prefs.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class GiftDetailActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Opens the gift of H5 game 501 as the user, taps play and waits for the screen it starts or the dialog. */
    private GiftDetailActivity play(String userId) throws Exception {
        // Set before the activity is built, so the screen sees this stub and this user from its
        // creation on.
        StubServer.startDefault();
        AppPreferences.setUserId(userId);
        Intent intent = new Intent(app, GiftDetailActivity.class).putExtra(GiftDetailActivity.EXTRA_APP_ID, 2001L)
                .putExtra(GiftDetailActivity.EXTRA_H5_GAME_ID, 501L).putExtra(GiftDetailActivity.EXTRA_NAME, "消消乐礼包")
                .putExtra(GiftDetailActivity.EXTRA_ICON, "http://p.appcdn.example/501.png");
        GiftDetailActivity activity = Robolectric.buildActivity(GiftDetailActivity.class, intent).setup().get();
        // Confirms the name extra reached the title view before anything is tapped.
        assertEquals("消消乐礼包", ((TextView) activity.findViewById(R.id.tv_gift_name)).getText().toString());
        activity.findViewById(R.id.btn_gift_play).performClick();
        ShadowApplication shadowApp = Shadows.shadowOf(app);
        // The answer to the tap comes from another thread, so each round idles the main looper and
        // then sleeps. It runs at most 500 rounds, about five seconds of sleep, and stops once an
        // activity start or an alert dialog appears.
        for (int i = 0; i < 500 && shadowApp.peekNextStartedActivity() == null
                && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return activity;
    }

    @Test
    public void boundUserGetsTheH5Game() throws Exception {
        play("1001");
        // getNextStartedActivity consumes the intent that play only peeked at.
        Intent game = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(H5GameActivity.class.getName(), game.getComponent().getClassName());
        assertEquals("http://h5.game.example/501/index.html", game.getStringExtra("extra_url"));
        assertEquals(2001L, game.getLongExtra("extra_app_id", 0));
        assertEquals(501L, game.getLongExtra("extra_h5_game_id", 0));
        assertEquals("消消乐礼包", game.getStringExtra("extra_name"));
    }

    @Test
    public void unboundUserIsAskedToBindMobile() throws Exception {
        play("1002");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("领取礼包前请先绑定手机号", Shadows.shadowOf(dialog).getMessage().toString());
        // The click posts the dialog's listener to the main looper, so the looper is idled before
        // the started activity is read.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        Intent bind = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(BindMobileActivity.class.getName(), bind.getComponent().getClassName());
        // The extra defaults to true here, so false proves it was put as false rather than left
        // out.
        assertFalse(bind.getBooleanExtra("extra_ismobile", true));
    }
}
