/*
 * Builds each cell in code as a vertical stack of a square logo and a one-line name. It binds the
 * cell from a JSONObject in the shared items array and opens that item as a mini program on tap.
 * Sizes, colour and text size are fixed at construction. The adapter keeps no copy of items, so
 * the widget that owns them must notify it of changes. Logos come either from a bundled drawable
 * id or through the Weex image loader.
 */
package com.belvabex.zq.widget.recommend;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import app.galvarix.R;
import app.galvarix.GalvaRixManager;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.belvabex.zq.widget.clipview.RadiusImageView;

import org.apache.weex.WXSDKManager;
import org.apache.weex.adapter.IWXImgLoaderAdapter;
import org.apache.weex.common.WXImageStrategy;
import org.apache.weex.dom.WXImageQuality;

/**
 * The cells of WXRecommendWidget: a mini program's logo over its name; a tap opens it. The items
 * are the widget's own list, which it changes in place. A cell is columnWidth wide (the span's
 * width when compact) and rowHeight high.
 */
public class RecommendAdapter extends RecyclerView.Adapter<RecommendAdapter.ItemViewHolder> {

    private final Context context;
    /**
     * The array passed in, read live by getItemCount and by binding.
     */
    private final JSONArray items;
    private final int tintColor;
    private final int textSize;
    private final int columnWidth;
    private final int rowHeight;
    private final boolean compact;

    public RecommendAdapter(Context context, JSONArray items, int tintColor, int textSize,
                            int columnWidth, int rowHeight, boolean compact) {
        this.context = context;
        this.items = items;
        this.tintColor = tintColor;
        this.textSize = textSize;
        this.columnWidth = columnWidth;
        this.rowHeight = rowHeight;
        this.compact = compact;
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LinearLayout cell = new LinearLayout(context);
        cell.setOrientation(LinearLayout.VERTICAL);
        cell.setGravity(Gravity.CENTER);
        // Compact cells fill the grid span's width; otherwise every cell is columnWidth wide.
        cell.setLayoutParams(new RecyclerView.LayoutParams(compact ? ViewGroup.LayoutParams.MATCH_PARENT : columnWidth, rowHeight));

        RadiusImageView logo = new RadiusImageView(context);
        // The logo is a square half the row's height. Example: a rowHeight of 160 gives an 80 by
        // 80 logo, leaving the rest for the name.
        cell.addView(logo, new LinearLayout.LayoutParams(rowHeight / 2, rowHeight / 2));

        AppCompatTextView name = new AppCompatTextView(context);
        name.setTextColor(tintColor);
        name.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        // Keeping the name to one line with an ellipsis stops long names from changing the cell
        // height.
        name.setSingleLine(true);
        name.setEllipsize(TextUtils.TruncateAt.END);
        name.setGravity(Gravity.CENTER);
        cell.addView(name, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ItemViewHolder(cell, logo, name);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        final JSONObject item = items.getJSONObject(position);
        holder.nameView.setText(item.getString("mininame"));
        // uselocal marks a bundled drawable in "logo"; otherwise "logo" is an OSS key.
        if (item.getBooleanValue("uselocal")) {
            holder.logoView.setImageResource(item.getIntValue("logo"));
        } else {
            // The placeholder is set before loading, so a recycled cell does not briefly show the
            // previous item's logo. It also stays when there is no loader or no key.
            holder.logoView.setImageResource(R.drawable.galvarix_ic_noimage);
            IWXImgLoaderAdapter imageAdapter = WXSDKManager.getInstance().getIWXImgLoaderAdapter();
            if (imageAdapter != null && !TextUtils.isEmpty(item.getString("logo"))) {
                Uri uri = WXSDKManager.getInstance().getURIAdapter().rewrite(null, null, "image", Uri.parse("mposs://" + item.getString("logo")));
                imageAdapter.setImage(context, uri.toString(), holder.logoView, WXImageQuality.AUTO, new WXImageStrategy());
            }
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The context must be an Activity, or this cast throws on tap.
                GalvaRixManager.getInstance().openMp((Activity) context, item, null, null);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static final class ItemViewHolder extends RecyclerView.ViewHolder {
        final RadiusImageView logoView;
        final AppCompatTextView nameView;

        ItemViewHolder(@NonNull View itemView, RadiusImageView logoView, AppCompatTextView nameView) {
            super(itemView);
            this.logoView = logoView;
            this.nameView = nameView;
        }
    }
}
