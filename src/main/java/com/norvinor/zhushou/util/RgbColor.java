package com.norvinor.zhushou.util;

/**
 * An RGB colour with channels on a 0..255 scale, as ColorUtil reads and writes them.
 */
public class RgbColor {
    public int red;
    public int green;
    public int blue;

    public RgbColor() {
    }

    public RgbColor(int red, int green, int blue) {
        this.red = red;
        this.green = green;
        this.blue = blue;
    }
}
