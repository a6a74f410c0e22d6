/*
 * Shows a list of AreaModel entries as single-choice rows, wrapping each one in an
 * AreaModelWrapper that carries its check flag. Tapping a row checks it, unchecks every other row,
 * redraws the list and then reports the adapter's level with the tapped model to the click
 * listener. getCheckedData and checkByName read and set the same flags from outside, and binding
 * styles each row from its flag.
 */
package com.belvabex.widget.area;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belvabex.zq.model.AreaModel;
import com.belvabex.zq.model.AreaModelWrapper;

import app.galvarix.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AreaAdapter extends RecyclerView.Adapter {

    private Context context;
    List<AreaModelWrapper> items;
    OnItemClickListener itemClickListener;
    /**
     * Level index this list belongs to; it is passed back with every click so a listener serving
     * several lists can tell them apart.
     */
    int level;

    public AreaAdapter(Context context, int level) {
        this.context = context;
        items = new ArrayList<>();
        this.level = level;
    }

    public interface OnItemClickListener {
        void onItemClick(int level, AreaModel model);
    }

    private void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Drops the old wrappers and wraps each new model, so earlier check state is not kept; it does
     * not notify, so the caller has to call notifyDataSetChanged.
     */
    public final void setItems(List<AreaModel> items) {
        this.items.clear();
        for (AreaModel model : items) {
            this.items.add(new AreaModelWrapper(model));
        }
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemHolder(parent);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates ItemViewHolder rows.
        bindItem((ItemViewHolder) holder, position);
    }

    @NonNull
    private static ItemViewHolder createItemHolder(@NonNull ViewGroup parent) {
        return new ItemViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.galvarix_item_area, parent, false));
    }

    private void bindItem(@NonNull final ItemViewHolder holder, final int position) {
        final AreaModelWrapper item = items.get(position);
        holder.nameView.setText(item.getData().getAname());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For example, with three rows and a tap on row 1, this loop sets rows 0 and 2 to
                // unchecked and row 1 to checked before the listener sees the tapped model.
                for (int i = 0; i < items.size(); i++) {
                    if (i == position) {
                        items.get(i).setCheck(true);
                    } else {
                        items.get(i).setCheck(false);
                    }
                }
                // Any row may have changed its flag, so the whole list is redrawn.
                notifyDataSetChanged();
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(level, item.getData());
                }
            }
        });
        // Both branches set the icon and the color because holders are reused, and a recycled row
        // could still carry the look of a checked one.
        if (item.isCheck()) {
            holder.checkedView.setVisibility(View.VISIBLE);
            holder.nameView.setTextColor(context.getResources().getColor(R.color.galvarixTextColor));
        } else {
            holder.checkedView.setVisibility(View.GONE);
            holder.nameView.setTextColor(context.getResources().getColor(R.color.galvarixTextColor2));
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Returns the first checked model, or an empty AreaModel when nothing is checked, so the
     * result is never null.
     */
    public final AreaModel getCheckedData() {
        for (AreaModelWrapper item : items) {
            if (item.isCheck()) {
                return item.getData();
            }
        }
        return new AreaModel();
    }

    /**
     * Checks each row whose name equals name without unchecking the others, and returns the code
     * and position of the last match; the map is empty when nothing matches. name must not be
     * null, since equals is called on it.
     */
    public final Map<String, Integer> checkByName(String name) {
        Map<String, Integer> result = new HashMap<>();
        for (int i = 0; i < items.size(); i++) {
            AreaModel model = items.get(i).getData();
            if (name.equals(model.getAname())) {
                items.get(i).setCheck(true);
                result.put("code", model.getCode());
                result.put("position", i);
                notifyDataSetChanged();
            }
        }
        return result;
    }

    static final class ItemViewHolder extends RecyclerView.ViewHolder {

        TextView nameView;
        ImageView checkedView;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_name);
            checkedView = itemView.findViewById(R.id.iv_selected);
        }
    }
}
