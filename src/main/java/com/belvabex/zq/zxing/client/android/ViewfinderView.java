/*
 * Paints a translucent mask around a centred square frame, then an optional result bitmap scaled
 * into that frame, then a green outline on top. The frame is recomputed from the view's size on
 * each draw.
 */
package com.belvabex.zq.zxing.client.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.belvabex.zq.zxing.client.android.camera.CameraManager;

/**
 * Laid over the camera preview: shades all but a centred square frame where the code is to be
 * held, and shows the last result bitmap, if any, in that frame.
 */
public final class ViewfinderView extends View {
    private static final int MASK_COLOR = 0x60000000;
    private static final int FRAME_COLOR = 0xFF1AAD19;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect frame = new Rect();
    private CameraManager cameraManager;
    public Bitmap resultBitmap;

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCameraManager(CameraManager cameraManager) {
        this.cameraManager = cameraManager;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until setCameraManager has been called.
        if (cameraManager == null) {
            return;
        }
        int width = getWidth();
        int height = getHeight();
        // Example: a 1080 by 1920 view gives a side of 675 and a frame of (202, 622, 877, 1297).
        int side = Math.min(width, height) * 5 / 8;
        frame.set((width - side) / 2, (height - side) / 2, (width + side) / 2, (height + side) / 2);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(MASK_COLOR);
        // Four bands (top, left, right and bottom) cover everything except the frame, with no
        // overlap.
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
        canvas.drawRect(0, frame.bottom, width, height, paint);
        if (resultBitmap != null) {
            // Sets full alpha again, because drawBitmap uses the paint's alpha and the mask colour
            // would otherwise fade the bitmap.
            paint.setColor(Color.WHITE);
            canvas.drawBitmap(resultBitmap, null, frame, paint);
        }
        paint.setStyle(Paint.Style.STROKE);
        // The 4 px stroke is centred on the frame's edge.
        paint.setStrokeWidth(4);
        paint.setColor(FRAME_COLOR);
        canvas.drawRect(frame, paint);
    }
}
