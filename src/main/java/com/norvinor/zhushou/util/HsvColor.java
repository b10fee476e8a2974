/*
 * Mutable holder of a hue, saturation and lightness triple with no range checks.
 */
package com.norvinor.zhushou.util;

/**
 * Hue in degrees, saturation and lightness on a 0..255 scale, as ColorUtil computes them.
 */
public class HsvColor {
    /**
     * Degrees, while the other two fields use the 0..255 scale.
     */
    private float hue;
    private float saturation;
    private float lightness;

    public HsvColor(float hue, float saturation, float lightness) {
        this.hue = hue;
        this.saturation = saturation;
        this.lightness = lightness;
    }

    public float getHue() {
        return hue;
    }

    public void setHue(float hue) {
        this.hue = hue;
    }

    public float getSaturation() {
        return saturation;
    }

    public void setSaturation(float saturation) {
        this.saturation = saturation;
    }

    public float getLightness() {
        return lightness;
    }

    public void setLightness(float lightness) {
        this.lightness = lightness;
    }
}
