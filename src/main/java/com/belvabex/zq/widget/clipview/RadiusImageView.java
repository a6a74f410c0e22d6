/*
 * Clips the normal image drawing to a rounded rectangle. All eight corner radii start at one
 * dimension resource, and setRadii replaces them together.
 */
package com.belvabex.zq.widget.clipview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import app.galvarix.R;

import java.util.Arrays;

/**
 * An image view clipped to rounded corners (galvarix_image_radius on each corner unless set).
 */
public class RadiusImageView extends AppCompatImageView {
    /**
     * setRadii keeps the caller's array itself, so later writes to that array change the next
     * draw. Path.addRoundRect needs at least eight values.
     */
    private float[] radii = new float[8];
    private final Path clip = new Path();

    public RadiusImageView(Context context) {
        this(context, null);
    }

    public RadiusImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Arrays.fill(radii, getResources().getDimension(R.dimen.galvarix_image_radius));
    }

    /**
     * Eight values, x and y of top-left, top-right, bottom-right and bottom-left.
     */
    public void setRadii(float[] radii) {
        this.radii = radii;
        invalidate();
    }

    /**
     * Each getter returns the x radius of its corner: index 0 is top-left, 2 top-right, 4
     * bottom-right and 6 bottom-left.
     */
    public float getRadiusLeftTop() {
        return radii[0];
    }

    public float getRadiusRightTop() {
        return radii[2];
    }

    public float getRadiusLeftBottom() {
        return radii[6];
    }

    public float getRadiusRightBottom() {
        return radii[4];
    }

    @Override
    protected void onDraw(Canvas canvas) {
        clip.reset();
        clip.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), radii, Path.Direction.CW);
        // save and restore confine the clip to this image, so drawing done after onDraw is not cut
        // to the rounded shape.
        canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restore();
    }
}
