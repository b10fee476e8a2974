/*
 * Drives ShareResultListener's success, error and cancel callbacks and checks the toast each one
 * leaves. On success the listener also records the day's share in AppPreferences; that happens in
 * the background after the stub server is started here, so the test pumps the main looper until
 * the preference appears. The error and cancel callbacks need no server and are checked at once.
 */
package com.norvinor.zhushou.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.norvinor.zhushou.prefs.AppPreferences;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ShareResultListenerTest {
    private final ShareResultListener listener = new ShareResultListener(RuntimeEnvironment.getApplication());

    @Test
    public void successThanksAndRecordsTodaysShare() throws Exception {
        StubServer.startDefault();
        AppPreferences.setUserId("1001");
        listener.onResult(SHARE_MEDIA.WEIXIN);
        assertEquals("分享成功，感谢您支持星河乐园", ShadowToast.getTextOfLatestToast());
        // Up to 500 rounds of idling plus a 10 ms sleep, about five seconds, wait for the share to
        // be stored; the loop stops early once getDailyShare is non-null.
        for (int i = 0; i < 500 && AppPreferences.getDailyShare() == null; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE).format(new Date());
        // Only the prefix is checked, so the stored value may carry more after the yyyy-MM-dd
        // date; the message argument prints the actual value if it fails.
        assertTrue(AppPreferences.getDailyShare(), AppPreferences.getDailyShare().startsWith(today));
    }

    @Test
    public void errorNamesThePlatformAndCancelSaysSo() {
        listener.onError(SHARE_MEDIA.QQ, new RuntimeException("denied"));
        assertEquals("QQ 未分享成功", ShadowToast.getTextOfLatestToast());
        // The favourite target has its own cancel message, while another platform such as SINA
        // gets the general one.
        listener.onCancel(SHARE_MEDIA.WEIXIN_FAVORITE);
        assertEquals("您已经取消收藏", ShadowToast.getTextOfLatestToast());
        listener.onCancel(SHARE_MEDIA.SINA);
        assertEquals("您已经取消分享", ShadowToast.getTextOfLatestToast());
    }
}
