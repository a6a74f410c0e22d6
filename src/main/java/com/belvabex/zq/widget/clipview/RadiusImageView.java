package com.belvabex.zq.widget.clipview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import app.galvarix.R;

/**
 * An image view clipped to rounded corners (galvarix_image_radius on each corner).
 */
public class RadiusImageView extends AppCompatImageView {
    private final float radius;
    private final Path clip = new Path();

    public RadiusImageView(Context context) {
        this(context, null);
    }

    public RadiusImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = getResources().getDimension(R.dimen.galvarix_image_radius);
    }

    public float getRadiusLeftTop() {
        return radius;
    }

    public float getRadiusRightTop() {
        return radius;
    }

    public float getRadiusLeftBottom() {
        return radius;
    }

    public float getRadiusRightBottom() {
        return radius;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        clip.reset();
        clip.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), radius, radius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restore();
    }
}
