package com.norvinor.zhushou.util.ui;

import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** Splits an app's tag string and shows the tags as chips in a row. */
public class TagLayoutHelper {
    public static final TagLayoutHelper helper = new TagLayoutHelper();

    /** The tags of a string such as "角色扮演,热门" (commas, bars or spaces between them). */
    public List<String> splitTags(String tag) {
        List<String> tags = new ArrayList<>();
        if (tag != null) {
            for (String t : tag.split("[,，|\\s]+")) {
                if (!t.isEmpty()) {
                    tags.add(t);
                }
            }
        }
        return tags;
    }

    public String joinTags(List<String> tags) {
        return TextUtils.join(" ", tags);
    }

    /** Replaces the row's chips with one per tag: style 0 filled chips, style 1 outlined ones. */
    public void fillTagLayout(LinearLayout layout, List<String> tags, int style) {
        layout.removeAllViews();
        float density = layout.getResources().getDisplayMetrics().density;
        for (String tag : tags) {
            TextView chip = new TextView(layout.getContext());
            chip.setText(tag);
            chip.setTextSize(11);
            chip.setPadding((int) (6 * density), (int) (1 * density), (int) (6 * density), (int) (1 * density));
            GradientDrawable background = new GradientDrawable();
            background.setCornerRadius(8 * density);
            if (style == 0) {
                background.setColor(0xFF2E9BF0);
                chip.setTextColor(0xFFFFFFFF);
            } else {
                background.setStroke((int) density, 0xFF888888);
                chip.setTextColor(0xFF666666);
            }
            chip.setBackground(background);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.rightMargin = (int) (4 * density);
            layout.addView(chip, params);
        }
    }
}
