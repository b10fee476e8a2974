package com.norvinor.zhushou.util;

public class StringUtils {
    /**
     * true for null and "".
     */
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
