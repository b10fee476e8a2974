/*
 * Checks the size and remaining-time texts of AppInfoUtil, the tag icon lookup after init,
 * GameTypeEnum lookup by value, and that TaskExecutor runs work on a thread other than the
 * caller's.
 */
package com.norvinor.zhushou.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import com.norvinor.zhushou.R;
import com.norvinor.zhushou.data.type.GameTypeEnum;
import com.norvinor.zhushou.prefs.AppInfoUtil;
import com.norvinor.zhushou.prefs.TaskExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AppInfoUtilTest {
    @Test
    public void textsTagIconsTypesAndBackgroundWork() throws Exception {
        assertEquals("0B", AppInfoUtil.formatSize(0));
        // 1536 is 1.5 times 1024, so the units step by 1024; the 120MB case shows a whole number
        // without a decimal.
        assertEquals("1.5KB", AppInfoUtil.formatSize(1536));
        assertEquals("120MB", AppInfoUtil.formatSize(120L * 1024 * 1024));
        // 00:01:40 is 100 s, which is (103424 − 1024) / 1024.
        assertEquals("00:01:40", AppInfoUtil.formatRemainingTime(1024, 1024f, 103424));
        // A zero rate gives the placeholder text instead of a time.
        assertEquals("--:--:--", AppInfoUtil.formatRemainingTime(1024, 0f, 103424));

        AppInfoUtil.init(RuntimeEnvironment.getApplication());
        // The tag with a part after '|' gets ic_tag_new; plain RPG gets 0, which is no icon.
        assertEquals(R.drawable.ic_tag_new, AppInfoUtil.getTagIconRes("RPG|新游"));
        assertEquals(0, AppInfoUtil.getTagIconRes("RPG"));

        assertEquals(GameTypeEnum.GAME_TYPE_H5, GameTypeEnum.Companion.fromValue(1));
        assertEquals(GameTypeEnum.GAME_TYPE_APP, GameTypeEnum.Companion.fromValue(7));

        // Lambdas only capture effectively final locals, so the thread is kept in an array slot;
        // the latch's countDown and await make its write visible to this thread.
        Thread[] ranOn = new Thread[1];
        CountDownLatch done = new CountDownLatch(1);
        TaskExecutor.getInstance().execute(() -> {
            ranOn[0] = Thread.currentThread();
            done.countDown();
        });
        done.await(5, TimeUnit.SECONDS);
        assertNotSame(Thread.currentThread(), ranOn[0]);
    }
}
