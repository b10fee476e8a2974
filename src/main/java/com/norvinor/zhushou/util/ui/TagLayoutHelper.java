package com.norvinor.zhushou.util.ui;

import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** An app's tag string ("动作|冒险" or "动作,冒险") as a list, as text, and as chips in a row. */
public class TagLayoutHelper {
    public static final TagLayoutHelper helper = new TagLayoutHelper();

    public List<String> splitTags(String tags) {
        List<String> list = new ArrayList<>();
        if (tags != null) {
            for (String tag : tags.split("[|,，\\s]+")) {
                if (!tag.isEmpty()) list.add(tag);
            }
        }
        return list;
    }

    public String joinTags(List<String> tags) {
        return String.join(" ", tags);
    }

    /** Fills the row with one chip a tag, at most max of them (all when max is 0 or less). */
    public void fillTagLayout(LinearLayout layout, List<String> tags, int max) {
        layout.removeAllViews();
        for (int i = 0; i < tags.size() && (max <= 0 || i < max); i++) {
            TextView chip = new TextView(layout.getContext());
            chip.setText(tags.get(i));
            chip.setTextColor(Color.WHITE);
            chip.setBackgroundColor(0xFF2E9BF0);
            chip.setPadding(8, 2, 8, 2);
            layout.addView(chip);
        }
    }
}
