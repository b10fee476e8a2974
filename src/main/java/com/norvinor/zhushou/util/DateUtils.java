/*
 * Formats epoch milliseconds with a pattern in the default locale, using a new formatter on each
 * call.
 */
package com.norvinor.zhushou.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
    public static String formatTime(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }
}
