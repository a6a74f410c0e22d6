/*
 * A horizontal layout (the LinearLayout default orientation) that draws its divider drawable
 * itself. One divider goes before each visible child after the first, inset from top and bottom by
 * values set through its own setters.
 */
package com.belvabex.zq.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A horizontal LinearLayout that draws its divider between visible children, kept clear of the
 * top and bottom by its own paddings.
 */
public class WXDividerPaddingLinearLayout extends LinearLayout {
    private int dividerPaddingTop;
    private int dividerPaddingBottom;

    public WXDividerPaddingLinearLayout(Context context) {
        super(context);
        // ViewGroups skip onDraw by default; without this no divider would be drawn.
        setWillNotDraw(false);
    }

    public void setDividerPaddingTop(int padding) {
        dividerPaddingTop = padding;
        invalidate();
    }

    public void setDividerPaddingBottom(int padding) {
        dividerPaddingBottom = padding;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable divider = getDividerDrawable();
        if (divider == null) {
            return;
        }
        boolean first = true;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            if (!first) {
                int left = child.getLeft();
                // The divider's left edge is the child's left edge, and its width is at least 1
                // px, since colour drawables report an intrinsic width of -1. Example: children A,
                // B (GONE) and C give one divider, at C's left.
                divider.setBounds(left, dividerPaddingTop, left + Math.max(1, divider.getIntrinsicWidth()),
                        getHeight() - dividerPaddingBottom);
                divider.draw(canvas);
            }
            first = false;
        }
    }
}
