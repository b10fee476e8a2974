// Stand-in for a source check of com.chinalwb.are (not served here): tells local pictures from links.
package com.chinalwb.are;

public class ImageSource {
    /** True for a picture on this device (a file path), false for a web link. */
    public static boolean isLocal(String source) {
        return source != null && !source.isEmpty() && !source.matches("(?i)^(https?|ftp)://.*");
    }
}
