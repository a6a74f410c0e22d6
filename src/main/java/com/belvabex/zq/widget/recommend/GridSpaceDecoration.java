/*
 * Spaces out the cells of a grid RecyclerView. The width the cells leave free is shared across the
 * columns as left and right insets, and each item gets a bottom gap unless it sits in a
 * GridLayoutManager's last row. getItemOffsets reads the span count from the layout manager, the
 * item's layout width and the parent's measured width. In compact mode only the bottom gap is
 * kept.
 */
package com.belvabex.zq.widget.recommend;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public class GridSpaceDecoration extends RecyclerView.ItemDecoration {
    private int spacing;
    private Context context;
    private boolean compact = false;

    public GridSpaceDecoration(Context context, int spacing, boolean compact) {
        this.spacing = spacing;
        this.context = context;
        this.compact = compact;
    }

    /**
     * Free width of one row: the parent's measured width minus the item's layout width times the
     * span count. This treats the layout width as a fixed pixel size.
     */
    private static int remainingWidth(View itemView, RecyclerView parent, int spanCount) {
        ViewGroup.LayoutParams params = itemView.getLayoutParams();
        int width = params.width;
        return parent.getMeasuredWidth() - width * spanCount;
    }

    private static int spanCountOf(RecyclerView view) {
        RecyclerView.LayoutManager layoutManager = view.getLayoutManager();
        // Stays -1 when the layout manager is neither a GridLayoutManager nor a
        // StaggeredGridLayoutManager.
        int count = -1;
        if (layoutManager instanceof GridLayoutManager) {
            count = ((GridLayoutManager)layoutManager).getSpanCount();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            count = ((StaggeredGridLayoutManager)layoutManager).getSpanCount();
        }
        return count;
    }

    private static boolean isLastRow(RecyclerView parent, int itemPosition, int spanCount, int itemCount) {
        boolean isLastRow = false;
        // 判断是否在最后一行
        if (parent.getLayoutManager() instanceof GridLayoutManager && ((itemCount % spanCount != 0) ? (itemCount / spanCount + 1) : (itemCount / spanCount)) == (itemPosition / spanCount + 1)) {
            isLastRow = true;
        }
        return isLastRow;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        int eachSpacing = spacing;

        int itemPosition = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();
        int spanCount = spanCountOf(parent);
        int childCount = parent.getAdapter().getItemCount();

        int totalWidth = remainingWidth(view, parent, spanCount);
        // 按列位置分配剩余宽度
        int itemWidth = totalWidth/spanCount;
        // For example, 120px left over with 4 columns gives itemWidth 30 and fake 40. Column 0
        // gets 0 left and 30 right, and column 3 gets 30 left and 0 right. A single column is
        // column 0 and takes no fake width.
        int itemWidthFake= spanCount > 1 ? totalWidth/(spanCount-1) : 0;
        // Column c gets c times (fake - itemWidth) on the left and whatever is left of itemWidth
        // on the right. In the 120px example every gap between neighbours is 40 (30+10, 20+20,
        // 10+30), and the outer edges get nothing.
        int margin_left = itemPosition % spanCount * (itemWidthFake-itemWidth);
        int margin_right = itemWidth- margin_left;

        if(this.compact){
            margin_left = margin_right = 0;
        }

        // Only items above the last row get spacing below, so the grid adds no gap after its final
        // row.
        int bottomSpacing = isLastRow(parent, itemPosition, spanCount, childCount) ? 0 : eachSpacing;

        outRect.set(margin_left, 0, margin_right, bottomSpacing);
    }

}
