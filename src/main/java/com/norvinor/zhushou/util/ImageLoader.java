package com.norvinor.zhushou.util;

import com.norvinor.zhushou.prefs.AppPreferences;
import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

/** Loads list images through Glide. */
public class ImageLoader {
    /** Loads url into view with corners of radius px, showing placeholder until it arrives or when it fails. */
    public static void loadImage(Context context, String url, ImageView view, int placeholder, int radius) {
        RequestOptions options = new RequestOptions().placeholder(placeholder).error(placeholder);
        if (radius > 0) {
            options = options.transform(new RoundedCorners(radius));
        }
        Glide.with(context).load(url).apply(options).into(view);
    }

    /** A picture's address: as it is when it is a web address, else on the image host. */
    public static String getImageUrl(String path) {
        return path.startsWith("http") ? path : AppPreferences.getImageHost() + path;
    }
}
