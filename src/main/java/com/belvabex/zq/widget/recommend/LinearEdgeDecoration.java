/*
 * Insets each list item 8dp to the left and right, leaving out the outer side of the first and
 * last items.
 */
package com.belvabex.zq.widget.recommend;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.weex.http.DialogUtils;

/**
 * 为列表项设置左右间距，首尾项只留内侧间距
 */
public class LinearEdgeDecoration extends RecyclerView.ItemDecoration {
    private int edgeSpacing;
    private int itemSpacing;

    public LinearEdgeDecoration(Context context) {
        this.edgeSpacing = DialogUtils.dpToPx(context, 80);
        this.itemSpacing = DialogUtils.dpToPx(context, 8);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int index = parent.getChildAdapterPosition(view);
        int sizes = parent.getAdapter().getItemCount();
        // Adjacent items end up 16dp apart (8 + 8). With a single item this first branch wins, so
        // that item gets only a right inset.
        if (index == 0) {
            outRect.set(0, 0, this.itemSpacing, 0);
        } else if (index == sizes-1) {
            outRect.set(this.itemSpacing, 0, 0, 0);
        } else {
            outRect.set(this.itemSpacing, 0, this.itemSpacing, 0);
        }
    }
}
