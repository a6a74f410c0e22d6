/*
 * Rounds the corners of its children by drawing them into an offscreen layer and then erasing the
 * corner areas. dispatchDraw sizes bounds to the canvas and opens a layer with saveLayer. The
 * frame layout then draws its children into that layer, and the DST_OUT mask cuts out the corners.
 * restore finally puts the layer onto the canvas below. cornerRadii is all zero by default, so
 * nothing is erased until setCornerRadii supplies radii.
 */
package com.belvabex.zq.widget.ads;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class CornerFrameLayout extends FrameLayout {
    /**
     * Eight values, an x/y radius pair per corner in the order top-left, top-right, bottom-right,
     * bottom-left, as Path.addRoundRect reads them; the array is kept by reference and read again
     * on every draw.
     */
    private float[] cornerRadii;
    private Paint fillPaint;
    private Paint layerPaint;
    private Path clipPath;
    private RectF bounds;

    public CornerFrameLayout(@NonNull Context context) {
        this(context, null);
    }

    public CornerFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CornerFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        cornerRadii = new float[]{0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F};
        // Software layer, so the DST_OUT erase below is drawn in software.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        fillPaint = new Paint();
        fillPaint.setColor(Color.WHITE);
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        //擦除特性
        fillPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        layerPaint = new Paint();
        layerPaint.setXfermode(null);
        clipPath = new Path();
        bounds = new RectF(0, 0, 0, 0);
    }

    private void initPaints(){
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        fillPaint = new Paint();
        fillPaint.setColor(Color.WHITE);
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        //擦除特性
        fillPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        layerPaint = new Paint();
        layerPaint.setXfermode(null);
        clipPath = new Path();
        bounds = new RectF(0, 0, 0, 0);
    }

    // Erases everything outside the rounded rectangle
    private void drawCornerMask(Canvas canvas) {
        clipPath.reset();
        clipPath.addRect(bounds, Path.Direction.CW);
        // The rectangle runs clockwise and the rounded rectangle counter-clockwise, so under the
        // default non-zero winding fill their inside cancels out and only the four small pieces
        // between each square corner and its arc are filled; with an 8px top-left radius only that
        // corner's sliver outside the arc gets erased.
        clipPath.addRoundRect(bounds,cornerRadii, Path.Direction.CCW);
        canvas.drawPath(clipPath,fillPaint);
    }

    /**
     * left and top stay 0 from construction; only the far edges follow the canvas size on each
     * draw.
     */
    private void setCanvasRectF(Canvas canvas){
        bounds.right = canvas.getWidth();
        bounds.bottom = canvas.getHeight();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        setCanvasRectF(canvas);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The layer isolates the children's pixels, so the DST_OUT fill erases only them and
            // not whatever the parent already drew underneath; layerPaint has no xfermode, so
            // restore composites the layer normally.
            canvas.saveLayer(bounds,layerPaint);
        } else {
            canvas.saveLayer(bounds,layerPaint, Canvas.ALL_SAVE_FLAG);
        }
        super.dispatchDraw(canvas);
        // The mask must come after the children are drawn, or there would be nothing yet in the
        // layer to erase.
        drawCornerMask(canvas);
        canvas.restore();
    }

    /**
     * Takes effect on the next dispatchDraw; addRoundRect throws if the array has fewer than eight
     * entries.
     */
    public void setCornerRadii(float[] corners) {
        cornerRadii = corners;
    }
}
