/*
 * Shows points of interest as rows of name and address, and reports the row a user taps through a
 * listener. The owner sets the public poiList and selectListener fields directly. The RecyclerView
 * then calls getItemCount and onBindViewHolder, and each bind wires the row's tap to that row's
 * own item.
 */
package com.belvabex.zq.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.galvarix.R;

import com.belvabex.zq.model.PositionResult;

import java.util.List;

/**
 * The places around the map's centre, one row each (name and address); a tap on a row tells the
 * activity which place was chosen.
 */
public class PoiAdapter extends RecyclerView.Adapter<PoiAdapter.PoiViewHolder> {

    public interface PoiSelectListener {
        void onPoiSelected(PositionResult.Pois pois);
    }

    /**
     * Read when a row is tapped, not when it is bound, so it may be set or cleared after rows
     * exist. Null makes taps do nothing.
     */
    public PoiSelectListener selectListener;
    /**
     * Null counts as an empty list. Replacing or editing it does not notify the RecyclerView, so
     * the owner must call a notify method.
     */
    public List<PositionResult.Pois> poiList;

    @NonNull
    @Override
    public PoiViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PoiViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.galvarix_poi_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull PoiViewHolder holder, int position) {
        final PositionResult.Pois pois = poiList.get(position);
        holder.nameView.setText(pois.getName());
        holder.addressView.setText(pois.getAddress());
        // Replaced on every bind, so a recycled row never reports the item it showed before.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectListener != null) {
                    selectListener.onPoiSelected(pois);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return poiList == null ? 0 : poiList.size();
    }

    static final class PoiViewHolder extends RecyclerView.ViewHolder {
        final TextView nameView;
        final TextView addressView;

        PoiViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.galvarixPoiName);
            addressView = itemView.findViewById(R.id.galvarixPoiAddress);
        }
    }
}
