/*
 * Checks DisplayUtils on a Robolectric device of 360x640 dp at xxhdpi, which scales by 3 to
 * 1080x1920 pixels. The navigation bar is switched through the qemu.hw.mainkeys system property;
 * its height must match the framework's navigation_bar_height dimension when the bar is present,
 * and be 0 when it is absent or the context is null.
 */
package com.norvinor.zhushou.util.display;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class DisplayUtilsTest {
    @Test
    public void readsRealScreenSizeAndNavigationBar() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(1080, DisplayUtils.getScreenWidth(context));
        assertEquals(1920, DisplayUtils.getScreenHeight(context));

        // A value of 0 means no hardware keys, so a software bar is reported; because the result
        // flips after the second override, the property is read on each call rather than cached.
        ShadowSystemProperties.override("qemu.hw.mainkeys", "0");
        assertTrue(DisplayUtils.hasNavigationBar(context));
        int id = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        assertEquals(context.getResources().getDimensionPixelSize(id), DisplayUtils.getNavigationBarHeight(context));
        assertTrue(DisplayUtils.getNavigationBarHeight(context) > 0);

        ShadowSystemProperties.override("qemu.hw.mainkeys", "1");
        assertFalse(DisplayUtils.hasNavigationBar(context));
        assertEquals(0, DisplayUtils.getNavigationBarHeight(context));
        assertEquals(0, DisplayUtils.getNavigationBarHeight(null));
    }
}
