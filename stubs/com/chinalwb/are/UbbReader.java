// Stand-in for the UBB reader of com.chinalwb.are (not served here): finds the image sources in UBB text.
package com.chinalwb.are;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UbbReader {
    public static final Pattern IMAGE = Pattern.compile("\\[img\\](.*?)\\[/img\\]", Pattern.CASE_INSENSITIVE);
    private final String ubb;

    public UbbReader(Context context, String ubb) {
        this.ubb = ubb;
    }

    /** The source of each [img] tag, in order. */
    public List<String> getImageSources() {
        List<String> sources = new ArrayList<>();
        Matcher m = IMAGE.matcher(ubb == null ? "" : ubb);
        while (m.find()) sources.add(m.group(1));
        return sources;
    }
}
