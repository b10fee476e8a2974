/*
 * Feeds a ListView-style widget one text row per MenuItem, showing its name. Rows are inflated
 * from list_text_item, or reused when one is passed back.
 */
package com.norvinor.zhushou.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvinor.zhushou.ui.MenuItem;
import com.leto.game.fcm.R;

import java.util.List;

public class TextListAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final List<MenuItem> items;

    public TextListAdapter(Context context, List<MenuItem> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    public int getCount() {
        return this.items.size();
    }

    /**
     * Returns the position boxed as an Integer, not the MenuItem, so callers must look up items by
     * index.
     */
    public Object getItem(int position) {
        return Integer.valueOf(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Inflates without a parent when no row is passed in. A recycled row has its text replaced
     * with the name at position.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.list_text_item, null);
        }
        ((TextView) convertView.findViewById(R.id.tv)).setText(this.items.get(position).getName());
        return convertView;
    }
}
