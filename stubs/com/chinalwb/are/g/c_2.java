// Stand-in for a source check of com.chinalwb.are (not served here): tells local pictures from links.
package com.chinalwb.are.g;

public class c_2 {
    /** True for a picture on this device (a file path), false for a web link. */
    public static boolean a(String source) {
        return source != null && !source.isEmpty() && !source.matches("(?i)^(https?|ftp)://.*");
    }
}
