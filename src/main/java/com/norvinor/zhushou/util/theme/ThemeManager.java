package com.norvinor.zhushou.util.theme;

import android.content.SharedPreferences;

import com.norvinor.zhushou.prefs.AppPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Tells the registered views each new skin colour. It watches the stored colour, so every
 * AppPreferences.setSkinColorValue is reported. Views are held weakly, so a view that was never
 * attached (and so never unregisters) does not leak.
 */
public class ThemeManager implements SharedPreferences.OnSharedPreferenceChangeListener {
    private static final String SKIN_COLOR_KEY = "aiwu_skin_color_value";
    private static ThemeManager instance;
    private final Set<ThemeListener> listeners = Collections.newSetFromMap(new WeakHashMap<ThemeListener, Boolean>());

    private ThemeManager() {
        AppPreferences.getPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    public static synchronized ThemeManager getInstance() {
        if (instance == null) {
            instance = new ThemeManager();
        }
        return instance;
    }

    public void register(ThemeListener listener) {
        listeners.add(listener);
    }

    public void unregister(ThemeListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        if (SKIN_COLOR_KEY.equals(key)) {
            int color = AppPreferences.getSkinColorValue();
            for (ThemeListener listener : new ArrayList<>(listeners)) {
                listener.onThemeChanged(color);
            }
        }
    }
}
