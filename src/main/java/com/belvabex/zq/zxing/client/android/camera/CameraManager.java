/*
 * Wraps the android.hardware.Camera API for the scanner. openDriver attaches the camera to a
 * surface, startPreview and stopPreview switch the preview, and requestPreviewFrame arms a
 * one-shot callback that passes the next frame to a handler. All state is guarded by this object's
 * lock, which the frame callback also takes.
 */
package com.belvabex.zq.zxing.client.android.camera;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * The scanner's camera: opens it on a preview surface, hands single preview frames to a handler
 * and switches the torch.
 */
public final class CameraManager {
    private Camera camera;
    private boolean previewing;
    private Handler previewHandler;
    private int previewMessage;

    /**
     * Hands one frame to the waiting handler as (width, height, data), then forgets the handler so
     * each request gets one frame.
     */
    private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            Handler handler;
            // The handler is taken and cleared under the lock. A frame that arrives after
            // stopPreview or closeDriver, or a second frame, finds null and is dropped.
            synchronized (CameraManager.this) {
                handler = previewHandler;
                previewHandler = null;
            }
            if (handler != null) {
                Camera.Size size = camera.getParameters().getPreviewSize();
                // Width and height travel in arg1 and arg2, and the raw frame bytes in obj.
                handler.obtainMessage(previewMessage, size.width, size.height, data).sendToTarget();
            }
        }
    };

    public CameraManager(Context context) {
    }

    public synchronized boolean isOpen() {
        return camera != null;
    }

    public synchronized void openDriver(SurfaceHolder holder) throws IOException {
        // Opens the first back-facing camera, or returns null when there is none.
        Camera theCamera = Camera.open();
        if (theCamera == null) {
            throw new IOException("no back camera");
        }
        theCamera.setPreviewDisplay(holder);
        camera = theCamera;
    }

    public synchronized void closeDriver() {
        if (camera != null) {
            camera.release();
            camera = null;
            // Resetting these lets a later openDriver start from a stopped preview with no pending
            // request.
            previewing = false;
            previewHandler = null;
        }
    }

    public synchronized void startPreview() {
        // Repeated calls are ignored while the preview is running.
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public synchronized void stopPreview() {
        if (camera != null && previewing) {
            camera.stopPreview();
            previewHandler = null;
            previewing = false;
        }
    }

    public synchronized void setTorch(boolean on) {
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(parameters);
        }
    }

    /** The next preview frame goes to handler as a message of the given what. */
    public synchronized void requestPreviewFrame(Handler handler, int message) {
        // Without an open camera and a running preview the request is dropped. A second request
        // before the frame arrives replaces the first handler and message.
        if (camera != null && previewing) {
            previewHandler = handler;
            previewMessage = message;
            camera.setOneShotPreviewCallback(previewCallback);
        }
    }
}
