// Stand-in for the rich-text editor's toolbar of com.chinalwb.are (not served here): a row of tool
// items working on one RichEditText; activity results go on to the items.
package com.chinalwb.are;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.chinalwb.are.styles.toolitems.ToolItem;

import java.util.ArrayList;
import java.util.List;

public class RichToolbar extends LinearLayout {
    private final List<ToolItem> items = new ArrayList<>();

    public RichToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Adds a tool item. */
    public void addToolbarItem(ToolItem item) {
        items.add(item);
        addView(item.view(this));
    }

    void setEditText(RichEditText editText) {
        for (ToolItem item : items) item.editText = editText;
    }

    /** Hands an activity result on to the items. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (ToolItem item : items) item.onActivityResult(requestCode, resultCode, data);
    }
}
