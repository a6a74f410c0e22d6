/*
 * Base adapter that keeps a list of items and, once it holds more than one, reports
 * Integer.MAX_VALUE rows and maps each row back onto the list, so the rows repeat without end.
 * Subclasses supply the layout id, the holder and the bind for an item index.
 */
package com.belvabex.zq.widget.ads;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class ListRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    List<T> items;

    public ListRecyclerAdapter() {
        super();
        this.items = new ArrayList<>();
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The layout id is passed on in the viewType slot.
        return createItemViewHolder(parent, getItemLayoutId());
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int size = items.size();
        int index;
        // For example, with 3 items row 7 binds item 7 % 3 = 1; an empty list falls back to index
        // 0.
        if (size > 0) {
            index = position % size;
        } else {
            index = 0;
        }
        bindItem(holder, index);
    }

    public abstract int getItemLayoutId();

    public abstract RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType);

    public abstract void bindItem(@NonNull RecyclerView.ViewHolder holder, int position);

    private List<T> getItems() {
        return items;
    }

    public final void setItems(List<T> items) {
        // A null or empty list is ignored and the old items stay.
        if (items != null && !items.isEmpty()) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        if (items.isEmpty()) {
            return 0;
        }
        if (items.size() <= 1) {
            return items.size();
        }
        // More than one item: report an endless list so the items loop
        return Integer.MAX_VALUE;
    }
}
