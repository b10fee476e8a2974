/*
 * ThemeManager passes each newly stored skin colour to this callback.
 */
package com.norvinor.zhushou.util.theme;

public interface ThemeListener {
    void onThemeChanged(int newColor);
}
