/*
 * Checks ColorUtil's colour maths: lighten and darken of a half-alpha colour, per-channel
 * interpolation held at its end, RGB and HSV conversion on a 0–255 scale, and the three-colour
 * blend.
 */
package com.norvinor.zhushou.util;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ColorUtilTest {
    @Test
    public void lightensDarkensBlendsAndConvertsColours() {
        // Both results come out opaque; red 0xCC is 204, lightened to about 230 with green picking
        // up about 23, darkened to about 179; the delta of 1 allows rounding.
        int lighter = ColorUtil.lightenColor(0x80CC0000);
        assertEquals(0xFF, Color.alpha(lighter));
        assertEquals(230, Color.red(lighter), 1);
        assertEquals(23, Color.green(lighter), 1);
        int darker = ColorUtil.darkenColor(0x80CC0000);
        assertEquals(0xFF, Color.alpha(darker));
        assertEquals(179, Color.red(darker), 1);
        assertEquals(0, Color.green(darker));

        // Half way from 0x00 to 0xFF in each channel is 127.5, truncated to 0x7F; a fraction of 2
        // stops at the end colour.
        assertEquals(0x7F7F7F7F, ColorUtil.interpolateColor(0x00000000, 0xFFFFFFFF, 0.5f));
        assertEquals(0xFFFFFFFF, ColorUtil.interpolateColor(0x00000000, 0xFFFFFFFF, 2f));

        // Saturation and lightness are on 0–255 here, not 0–1: full red has saturation 255 and
        // lightness 127.5.
        HsvColor red = ColorUtil.rgbToHsv(new RgbColor(255, 0, 0));
        assertEquals(0f, red.getHue(), 0f);
        assertEquals(255f, red.getSaturation(), 0f);
        assertEquals(127.5f, red.getLightness(), 0f);
        // Hue stays in degrees: blue is 240.
        assertEquals(240f, ColorUtil.rgbToHsv(new RgbColor(0, 0, 255)).getHue(), 0f);
        // Back from hue 120 at full saturation and half lightness gives pure green.
        RgbColor back = ColorUtil.hsvToRgb(new HsvColor(120, 255, 127.5f));
        assertEquals(0, back.red);
        assertEquals(255, back.green);
        assertEquals(0, back.blue);

        // Blue scaled by the ratio from blue (0,0,255) to green (0,255,0) turns green.
        assertEquals(0xFF00FF00, ColorUtil.blendThreeColors(0xFF0000FF, 0, 0, 0, 255, 255, 0));
        // A black first reference (hue, saturation and lightness 0) leaves the colour as it is.
        assertEquals(0xFF0000FF, ColorUtil.blendThreeColors(0xFF0000FF, 0, 0, 0, 255, 0, 0));
    }
}
