/*
 * Coordinates barcode scanning between the main thread and a decode thread. The constructor starts
 * the decode thread and the preview, then asks the camera for one frame addressed to the decode
 * thread. Each frame comes back as decode_succeeded or decode_failed, and a failure requests the
 * next frame, so only one frame is in flight at a time. After a success no further frame is
 * requested, which ends the loop. state records the last step taken.
 */
package com.belvabex.zq.zxing.client.android;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.belvabex.zq.ui.WXScanActivity;
import com.belvabex.zq.zxing.client.android.camera.CameraManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import app.galvarix.R;

/**
 * Runs the scan on the main thread: starts the preview, has the decode thread read preview frames
 * one at a time until one holds a code, and hands the result to the activity.
 */
public final class CaptureActivityHandler extends Handler {

    public enum State {
        PREVIEW, SUCCESS, DONE
    }

    private final WXScanActivity activity;
    public final DecodeThread decodeThread;
    public final CameraManager cameraManager;
    public State state;

    public CaptureActivityHandler(WXScanActivity activity, Collection<BarcodeFormat> decodeFormats,
                                  String characterSet, CameraManager cameraManager) {
        super(Looper.getMainLooper());
        this.activity = activity;
        this.cameraManager = cameraManager;
        decodeThread = new DecodeThread(this, decodeFormats, characterSet);
        // Started before getHandler is called, because getHandler waits for run to create the
        // handler.
        decodeThread.start();
        // Must come before the frame request, which CameraManager ignores while no preview is
        // running.
        cameraManager.startPreview();
        state = State.PREVIEW;
        cameraManager.requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == R.id.decode_succeeded) {
            state = State.SUCCESS;
            activity.onDecodeSuccess((Result) message.obj, null, 1.0f);
        } else if (message.what == R.id.decode_failed) {
            // Nothing found in that frame: read the next one.
            state = State.PREVIEW;
            // This is also a no-op once the camera is closed or the preview is stopped, which ends
            // the loop.
            cameraManager.requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
        }
    }

    /** Decodes the preview frames on its own looper and answers decode_succeeded or decode_failed. */
    public static final class DecodeThread extends Thread {
        private final Handler captureHandler;
        private final Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        /**
         * Counted down once run has created the handler, so getHandler does not return null unless
         * the waiting thread is interrupted.
         */
        private final CountDownLatch handlerReady = new CountDownLatch(1);
        private Handler handler;

        DecodeThread(Handler captureHandler, Collection<BarcodeFormat> decodeFormats, String characterSet) {
            this.captureHandler = captureHandler;
            hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
            if (characterSet != null) {
                hints.put(DecodeHintType.CHARACTER_SET, characterSet);
            }
        }

        public Handler getHandler() {
            try {
                // Blocks the caller until run counts down. If interrupted, the flag is restored
                // and handler may still be null.
                handlerReady.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return handler;
        }

        @Override
        public void run() {
            // A looper must exist on this thread before the Handler below is created on it.
            Looper.prepare();
            final MultiFormatReader reader = new MultiFormatReader();
            reader.setHints(hints);
            handler = new Handler(Looper.myLooper()) {
                @Override
                public void handleMessage(Message message) {
                    if (message.what == R.id.decode) {
                        // arg1 and arg2 are the preview width and height set by CameraManager's
                        // frame callback.
                        decode(reader, (byte[]) message.obj, message.arg1, message.arg2);
                    } else if (message.what == R.id.quit) {
                        // Ends Looper.loop, so run returns and the thread finishes.
                        Looper.myLooper().quit();
                    }
                }
            };
            handlerReady.countDown();
            Looper.loop();
        }

        /** Reads the luminance plane of an NV21 frame of width x height. */
        private void decode(MultiFormatReader reader, byte[] data, int width, int height) {
            Result result = null;
            try {
                // The whole frame is the crop. NV21 stores width * height luminance bytes first,
                // and that is all this source reads.
                PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
                result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            } catch (ReaderException | IllegalArgumentException e) {
                // no code in this frame
            } finally {
                // Clears the state that decodeWithState keeps, so one frame's attempt does not
                // affect the next.
                reader.reset();
            }
            Message.obtain(captureHandler, result != null ? R.id.decode_succeeded : R.id.decode_failed, result).sendToTarget();
        }
    }
}
