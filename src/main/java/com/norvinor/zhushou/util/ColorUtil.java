/*
 * Colour helpers that work on Android packed colour ints. lightenColor and darkenColor nudge
 * saturation and value through the platform's Color HSV conversion, and interpolateColor blends
 * two colours channel by channel. blendThreeColors converts the source and two reference colours
 * with rgbToHsv, scales each component with scaleProportion, then rebuilds the colour with
 * hsvToRgb, which calls hueToChannel once per channel. rgbToHsv and hsvToRgb use their own model:
 * hue in degrees over 0..360, and saturation and lightness on a 0..255 scale. No state is kept
 * between calls.
 */
package com.norvinor.zhushou.util;

import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.annotation.FloatRange;

import java.math.BigDecimal;

public class ColorUtil {
    /**
     * Subtracts 0.1 from saturation and adds 0.1 to value, both on the 0..1 scale of
     * Color.colorToHSV; HSVToColor without an alpha argument returns an opaque colour, so the
     * input's alpha is dropped.
     */
    public static int lightenColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[1] -= 0.1F;
        hsv[2] += 0.1F;
        return Color.HSVToColor(hsv);
    }

    /**
     * Mirror of lightenColor: saturation goes up by 0.1, value goes down by 0.1, and the result is
     * opaque.
     */
    public static int darkenColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[1] += 0.1F;
        hsv[2] -= 0.1F;
        return Color.HSVToColor(hsv);
    }

    /**
     * Scales each hue, saturation and lightness component of {@code rgb} by the ratio
     * between the second and the first reference colour.
     */
    public static int blendThreeColors(@ColorInt int rgb,
                                       int rgb01r, int rgb02r, int rgb01g,
                                       int rgb02g, int rgb01b, int rgb02b) {
        // Reference channels arrive interleaved (first red, second red, first green, and so on)
        // and are regrouped here into two RgbColor values; the source's alpha is never read, and
        // Color.rgb yields an opaque result.
        RgbColor source = new RgbColor();
        source.red = Color.red(rgb);
        source.green = Color.green(rgb);
        source.blue = Color.blue(rgb);
        HsvColor sourceHsv = ColorUtil.rgbToHsv(source);

        RgbColor first = new RgbColor();
        first.red = rgb01r;
        first.green = rgb01g;
        first.blue = rgb01b;
        HsvColor firstHsv = ColorUtil.rgbToHsv(first);

        RgbColor second = new RgbColor();
        second.red = rgb02r;
        second.green = rgb02g;
        second.blue = rgb02b;
        HsvColor secondHsv = ColorUtil.rgbToHsv(second);

        float hue;
        float saturation;
        float lightness;

        // Each component becomes source * second / first. A component of 0 in the first colour
        // (any grey has hue and saturation 0) leaves the source's component as it is. A scaled
        // hue is wrapped into [0, 360). Example: saturation 100 with references 200 and 100
        // gives 50.
        hue = ColorUtil.scaleProportion(sourceHsv.getHue(), firstHsv.getHue(), secondHsv.getHue()) % 360;
        saturation = ColorUtil.scaleProportion(sourceHsv.getSaturation(), firstHsv.getSaturation(), secondHsv.getSaturation());
        lightness = ColorUtil.scaleProportion(sourceHsv.getLightness(), firstHsv.getLightness(), secondHsv.getLightness());

        sourceHsv.setHue(hue);
        sourceHsv.setSaturation(saturation);
        sourceHsv.setLightness(lightness);
        RgbColor rgbColor = ColorUtil.hsvToRgb(sourceHsv);
        return Color.rgb(rgbColor.red, rgbColor.green, rgbColor.blue);
    }

    // a * c / b, rounded half-up to two decimals; a itself when b is 0
    private static float scaleProportion(float a, float b, float c) {
        // Guards the BigDecimal division, which would throw ArithmeticException on a zero divisor.
        if (b == 0) {
            return a;
        }
        // new BigDecimal(float) widens to double and keeps its exact binary value, so the only
        // rounding is the two-decimal step in divide.
        BigDecimal decimalA = new BigDecimal(a);
        BigDecimal decimalB = new BigDecimal(b);
        BigDecimal decimalC = new BigDecimal(c);
        return decimalA.multiply(decimalC).divide(decimalB, 2, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    public static int interpolateColor(@ColorInt int startValue, @ColorInt int endValue, @FloatRange(from = 0.0f, to = 1.0f) float fraction) {
        // The fraction passes through MathUtil.clamp with bounds 0 and 1 before any channel is
        // blended.
        final float startF = MathUtil.clamp(fraction, 0, 1);

        final int a1 = Color.alpha(startValue);
        final int r1 = Color.red(startValue);
        final int g1 = Color.green(startValue);
        final int b1 = Color.blue(startValue);

        final int a2 = Color.alpha(endValue);
        final int r2 = Color.red(endValue);
        final int g2 = Color.green(endValue);
        final int b2 = Color.blue(endValue);

        // The int cast truncates toward zero, so start 0, end 255 and fraction 0.5 give 127, not
        // 128; alpha is interpolated the same way as the colour channels.
        int a = a1 + (int) (startF * (a2 - a1));
        int r = r1 + (int) (startF * (r2 - r1));
        int g = g1 + (int) (startF * (g2 - g1));
        int b = b1 + (int) (startF * (b2 - b1));

        return Color.argb(a, r, g, b);
    }


    /**
     * Returns null for null input. Example, pure red (255, 0, 0): min 0, max 255, lightness 127.5
     * is under 128, so saturation = 255 * 256 / 255 = 256, later capped to 255; hue = blueStep 240
     * - greenStep 240 = 0.
     */
    public static HsvColor rgbToHsv(RgbColor rgbColor) {

        if (rgbColor == null) {
            return null;
        }

        float minValue = Math.min(rgbColor.red, Math.min(rgbColor.blue,
                rgbColor.green));
        float maxValue = Math.max(rgbColor.red, Math.max(rgbColor.blue,
                rgbColor.green));

        float diffValue = maxValue - minValue;
        float sumValue = maxValue + minValue;

        float halfValue = 256;
        float fullValue = 360;

        float lightness = sumValue / 2;
        float hue = 0;
        float saturation;

        // Equal channels mean a grey, so saturation is 0 and hue stays 0.
        if (diffValue == 0) {
            saturation = 0;
        } else {
            if (lightness < (halfValue / 2)) {
                saturation = ((diffValue * halfValue) / sumValue);
            } else {
                float value = 2 * halfValue;
                saturation = ((diffValue * halfValue) / (value - maxValue - minValue));
            }
            // Each step is 180 + (max - channel) * 60 / diff, so the channel that holds the
            // maximum always gets exactly 180.
            float redStep = (((diffValue * fullValue / 2) + ((maxValue - rgbColor.red) * (fullValue / 6))) / diffValue);
            float greenStep = (((diffValue * fullValue / 2) + ((maxValue - rgbColor.green) * (fullValue / 6))) / diffValue);
            float blueStep = (((diffValue * fullValue / 2) + ((maxValue - rgbColor.blue) * (fullValue / 6))) / diffValue);

            // Red is tested first, then green, so on a tie the earlier channel picks the formula.
            // Example: green (0, 255, 0) gives redStep 240, blueStep 240, hue = 240 + 120 - 240 = 120.
            if (rgbColor.red == maxValue) {
                hue = blueStep - greenStep;
            } else if (rgbColor.green == maxValue) {
                hue = redStep + (fullValue / 3) - blueStep;
            } else if (rgbColor.blue == maxValue) {
                hue = greenStep + (2 * (fullValue / 3)) - redStep;
            }

            // Brings the hue back into [0, 360) after the branch formulas.
            if (hue < 0) {
                hue += fullValue;
            }
            if (hue >= fullValue) {
                hue -= fullValue;
            }

            // Caps lightness and saturation at 255, so hsvToRgb receives them on the 0..255 scale.
            if (lightness >= halfValue) {
                lightness = halfValue - 1;
            }

            if (saturation >= halfValue) {
                saturation = halfValue - 1;
            }
        }
        return new HsvColor(hue, saturation, lightness);
    }

    /**
     * Inverse of rgbToHsv; null input gives null. Example, hue 0, saturation 255, lightness 127.5:
     * middle2 = 511 * 127.5 / 256, about 254.5, snapped to 255, and middle1 = 0. Red uses hue 120
     * and gets 255, green uses hue 0 and gets 0, and blue's hue -120 wraps to 240 and gets 0,
     * giving (255, 0, 0) again.
     */
    public static RgbColor hsvToRgb(HsvColor hsvColor) {
        if (hsvColor == null) {
            return null;
        }

        float hue = hsvColor.getHue();
        float saturation = hsvColor.getSaturation();
        float lightness = hsvColor.getLightness();

        float red;
        float green;
        float blue;

        if (saturation == 0) {
            red = lightness;
            green = lightness;
            blue = lightness;
        } else {
            float middle2;
            float halfValue = 256;
            if (lightness < (halfValue / 2)) {
                middle2 = (saturation + halfValue) * lightness / halfValue;
            } else {
                middle2 = (lightness + saturation) - ((lightness * saturation) / halfValue);
            }
            // Together with the next check, any middle2 above 254 ends as 255.
            if (middle2 > 255) {
                middle2 = Math.round(middle2);
            }
            if (middle2 > 254) {
                middle2 = 255;
            }

            float middle1 = 2 * lightness - middle2;

            float fullValue = 360;

            red = hueToChannel(middle1, middle2, hue + (fullValue / 3));
            green = hueToChannel(middle1, middle2, hue);
            blue = hueToChannel(middle1, middle2, hue - (fullValue / 3));

        }
        // Clamps each channel to 0..255 before rounding to int.
        if (red < 0) {
            red = 0;
        }
        if (red > 255) {
            red = 255;
        }
        if (green < 0) {
            green = 0;
        }
        if (green > 255) {
            green = 255;
        }
        if (blue < 0) {
            blue = 0;
        }
        if (blue > 255) {
            blue = 255;
        }
        return new RgbColor(Math.round(red), Math.round(green), Math.round(blue));
    }

    /**
     * Maps one channel's hue offset to a value. The hue is wrapped by at most one turn, so input
     * must lie in [-360, 720). The value ramps from middle1 to middle2 over 0..60, holds middle2
     * until 180, falls back over 180..240 and stays at middle1 after that.
     */
    public static float hueToChannel(float middle1, float middle2, float hue) {
        if (hue < 0) {
            hue += 360;
        }
        if (hue >= 360) {
            hue -= 360;
        }
        if (hue < 60) {
            return middle1 + (middle2 - middle1) * hue / 60;
        }
        if (hue < 180) {
            return middle2;
        }
        if (hue < 240) {
            return middle1 + (middle2 - middle1) * (240 - hue) / 60;
        }
        return middle1;
    }

}
