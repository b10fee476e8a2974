package com.norvinor.zhushou.ui.viewmodel;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

/**
 * The image setters that the binding classes call; pictures from a URL are loaded with Glide.
 */
public class ImageBindingAdapter {

    public static void loadImage(ImageView view, String url) {
        Glide.with(view).load(url).into(view);
    }

    public static void loadRoundedImage(ImageView view, String url, float radius) {
        Glide.with(view).load(url).transform(new RoundedCorners((int) radius)).into(view);
    }

    public static void loadAvatar(ImageView view, String url) {
        Glide.with(view).load(url).circleCrop().into(view);
    }

    public static void setImageResource(ImageView view, int resId) {
        view.setImageResource(resId);
    }
}
