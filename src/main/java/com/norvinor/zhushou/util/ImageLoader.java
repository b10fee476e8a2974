package com.norvinor.zhushou.util;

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

    /** Loads url into view with corners of radius dp, showing placeholder until it arrives or when it fails. */
    public static void loadRoundImage(Context context, String url, ImageView view, int placeholder, int radius) {
        loadImage(context, url, view, placeholder, Math.round(radius * context.getResources().getDisplayMetrics().density));
    }
}
