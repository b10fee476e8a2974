package com.norvinor.zhushou.prefs;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;

import com.norvinor.zhushou.R;

import java.io.File;
import java.text.DecimalFormat;

/** Texts for sizes, speeds and times, the device facts and the tag icons that the screens show. */
public class AppInfoUtil {
    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};
    private static String[] tagNames = new String[0];
    private static int[] tagIcons = new int[0];
    private static boolean rooted;

    /** Reads the tag icons and looks once for the su binary. */
    public static void init(Context context) {
        Resources res = context.getResources();
        tagNames = res.getStringArray(R.array.tag_icon_names);
        TypedArray icons = res.obtainTypedArray(R.array.tag_icons);
        tagIcons = new int[icons.length()];
        for (int i = 0; i < tagIcons.length; i++) {
            tagIcons[i] = icons.getResourceId(i, 0);
        }
        icons.recycle();
        rooted = false;
        for (String dir : new String[]{"/system/bin/", "/system/xbin/", "/sbin/", "/su/bin/"}) {
            rooted |= new File(dir + "su").exists();
        }
    }

    /** For example 1536 gives "1.5KB" and 125829120 gives "120MB". */
    public static String formatSize(long size) {
        double value = Math.max(size, 0);
        int unit = 0;
        while (value >= 1024 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        return new DecimalFormat("#0.##").format(value) + UNITS[unit];
    }

    /** Bytes per second as a size; the callers add "/s". */
    public static String formatSpeed(long speed) {
        return formatSize(speed);
    }

    /** The time left at the current speed in bytes per second, as "HH:mm:ss", or "--:--:--" while stalled. */
    public static String formatRemainingTime(long done, float speed, long total) {
        if (speed <= 0) {
            return "--:--:--";
        }
        long seconds = (long) (Math.max(total - done, 0) / speed);
        return String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static boolean isRooted() {
        return rooted;
    }

    /** The icon of the first known tag in the app's tags, or 0 when it has none. */
    public static int getTagIconRes(String tag) {
        if (tag == null) {
            return 0;
        }
        for (int i = 0; i < tagNames.length; i++) {
            if (tag.contains(tagNames[i])) {
                return tagIcons[i];
            }
        }
        return 0;
    }
}
