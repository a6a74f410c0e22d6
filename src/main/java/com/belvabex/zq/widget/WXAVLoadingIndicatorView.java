/*
 * Draws three dots across its width, the middle one at full alpha and the side ones at a third of
 * it. It sizes itself between the given minimum and maximum. The size setters request a new
 * layout, while the colour setter only redraws.
 */
package com.belvabex.zq.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A loading indicator: three dots in the indicator colour, the middle one lit, within the given
 * minimum and maximum size.
 */
public class WXAVLoadingIndicatorView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int minWidth;
    private int maxWidth = Integer.MAX_VALUE;
    private int minHeight;
    private int maxHeight = Integer.MAX_VALUE;

    public WXAVLoadingIndicatorView(Context context) {
        this(context, null);
    }

    public WXAVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFFAAAAAA);
    }

    public void setIndicatorColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public int getIndicatorColor() {
        return paint.getColor();
    }

    public void setMinWidth(int minWidth) {
        this.minWidth = minWidth;
        requestLayout();
    }

    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
        requestLayout();
    }

    public void setMinHeight(int minHeight) {
        this.minHeight = minHeight;
        requestLayout();
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // resolveSize gives the exact spec size, or minWidth capped by an AT_MOST limit, or
        // minWidth when unspecified. The result is capped at maxWidth and then raised to minWidth,
        // so the minimum wins when it exceeds the maximum. Example: an exact 300 with a max of 200
        // gives 200.
        int width = Math.max(minWidth, Math.min(maxWidth, resolveSize(minWidth, widthMeasureSpec)));
        int height = Math.max(minHeight, Math.min(maxHeight, resolveSize(minHeight, heightMeasureSpec)));
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Dot centres are at w/6, w/2 and 5w/6. Example: 120 by 40 gives a radius of min(20, 20) *
        // 0.8 = 16, with centres at x 20, 60 and 100.
        float radius = Math.min(getWidth() / 6f, getHeight() / 2f) * 0.8f;
        int alpha = paint.getAlpha();
        for (int i = 0; i < 3; i++) {
            paint.setAlpha(i == 1 ? alpha : alpha / 3);
            canvas.drawCircle(getWidth() * (2 * i + 1) / 6f, getHeight() / 2f, radius, paint);
        }
        // The loop leaves the paint at alpha/3 (255 becomes 85). Restoring it keeps the next draw
        // and getIndicatorColor at the full colour.
        paint.setAlpha(alpha);
    }
}
