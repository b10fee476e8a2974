/*
 * Keeps the items in its own list and leaves view creation and binding to subclasses.
 * onCreateViewHolder and onBindViewHolder only forward to the two abstract methods, and the item
 * count follows the list. Of the methods that change the list, only setData notifies the
 * RecyclerView.
 */
package com.norvinor.zhushou.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/** A RecyclerView adapter over a list of items. */
public abstract class BaseListAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    /**
     * The one backing list. getData hands out this same object, so edits made through it change
     * what the adapter shows.
     */
    private final List<T> data = new ArrayList<>();

    protected abstract VH onCreateItemViewHolder(ViewGroup parent, int viewType);

    protected abstract void onBindItemViewHolder(VH holder, int position);

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return onCreateItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        onBindItemViewHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public T getItem(int position) {
        // An out-of-range position, such as -1 (RecyclerView.NO_POSITION) or the list size itself,
        // gives null instead of throwing.
        return position >= 0 && position < data.size() ? data.get(position) : null;
    }

    public List<T> getData() {
        return data;
    }

    /**
     * Copies the items in, so later changes to the caller's list don't reach the adapter. A null
     * list throws at addAll.
     */
    public void setData(List<T> items) {
        data.clear();
        data.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * An out-of-range position is ignored. The RecyclerView is not told of the removal, so the
     * caller needs its own notify call.
     */
    public void remove(int position) {
        if (position >= 0 && position < data.size()) {
            data.remove(position);
        }
    }

    public void removeItems(List<T> items) {
        // Removes every element equal to one in items, duplicates included, again without
        // notifying.
        data.removeAll(items);
    }

    public void clearData() {
        data.clear();
    }
}
