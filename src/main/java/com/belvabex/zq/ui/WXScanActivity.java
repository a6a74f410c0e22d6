/*
 * Runs a barcode scanning screen that returns one decoded code to its caller, either from the live
 * camera preview or from a single picture chosen in an image picker. Opening the camera needs both
 * a ready preview surface and the camera and storage permissions, so onResume, surfaceCreated and
 * onPermissionsGranted can each call initCamera, which ignores calls once the camera is open.
 * Pictures are decoded here with ZXing and passed to decodeOrStore, which holds a result in
 * pendingResult until a capture handler exists and then posts it to that handler as a
 * decode-succeeded message. onPause stops the handler and its decode thread and closes the camera,
 * and onResume builds a new CameraManager, so the camera state lasts one resumed period. The
 * outcome is returned through finishWithResult as a "result" extra holding text or Base64 bytes.
 */
package com.belvabex.zq.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.Lifecycle;

import app.galvarix.R;
import app.weex.http.DialogUtils;
import app.mpk.IntentExtras;
import pub.devrel.easypermissions.EasyPermissions;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;

import com.alibaba.fastjson.JSONObject;
import com.belvabex.zq.mis.MultiImageSelectorActivity;
import com.belvabex.zq.zxing.client.android.CaptureActivityHandler;
import com.belvabex.zq.zxing.client.android.InactivityTimer;
import com.belvabex.zq.zxing.client.android.ViewfinderView;
import com.belvabex.zq.zxing.client.android.camera.CameraManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.weex.utils.WXLogUtils;

public class WXScanActivity extends WXAbstractActivity implements SurfaceHolder.Callback, EasyPermissions.PermissionCallbacks {
    /**
     * Gallery requests return through onActivityResult and permission requests through
     * EasyPermissions, so the two codes sharing a value do not meet in the same callback.
     */
    private static final int GALLERY_REQUEST_CODE = 100;
    private static final int PERMISSION_REQUEST_CODE = 100;
    private static final int DECODE_REQUEST_CODE = 7534;
    private CaptureActivityHandler captureHandler;
    /**
     * The decoded result that finishWithResult puts in the returned intent; cleared on each resume
     * and on Back so cancellations carry no result.
     */
    private Result lastResult;
    /**
     * Set by surfaceCreated and cleared by surfaceDestroyed; onResume and onPause read it to
     * decide whether to open the camera and whether the holder callback must be attached again.
     */
    private boolean hasSurface;
    private InactivityTimer inactivityTimer;
    private SoundPool soundPool;
    /**
     * Taken from the launching intent's "base64" extra; when true the raw barcode bytes are
     * returned Base64 encoded instead of the decoded text.
     */
    private boolean returnBase64;
    private ViewfinderView viewfinderView;
    private CameraManager cameraManager;
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private int beepSoundId;
    /**
     * A decoded result waiting for a capture handler; decodeOrStore fills it and sends it once the
     * handler exists.
     */
    private Result pendingResult;
    private AppCompatTextView scanTipView;
    private AppCompatTextView lightTipView;
    private AppCompatImageView lightButton;
    /**
     * Tracks whether the torch was last switched on, so each tap on the light button flips it.
     */
    private boolean torchOn = false;

    @Override
    protected int getLayoutResId() {
        return R.layout.galvarix_scan;
    }

    /**
     * Locks to whichever fixed orientation matches the current screen. In landscape, rotation 0 or
     * 90 gives LANDSCAPE and anything else REVERSE_LANDSCAPE; in portrait, rotation 0 or 270 gives
     * PORTRAIT and anything else REVERSE_PORTRAIT. For example, a landscape screen at ROTATION_270
     * returns REVERSE_LANDSCAPE.
     */
    private int getCurrentOrientation() {
        Display display = getWindowManager().getDefaultDisplay();
        int rotation = display.getRotation();
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (rotation == Surface.ROTATION_0
                    || rotation == Surface.ROTATION_90) {
                return  ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            } else {
                return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
            }
        } else {
            if (rotation == Surface.ROTATION_0
                    || rotation == Surface.ROTATION_270) {
                return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            } else {
                return ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
            }
        }
    }

    @Override
    protected void onPreCreate() {
        // Keep the screen on.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        surfaceView = findViewById(R.id.preview_view);
        scanTipView = findViewById(R.id.galvarixScanTip);
        hasSurface = false;
        inactivityTimer = new InactivityTimer(this);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 1);
        // The beep sound is loaded once here and played from onDecodeSuccess; onDestroy releases
        // the pool.
        beepSoundId = soundPool.load(this, R.raw.beep, 1);
        Intent i = getIntent();
        // Only read once; a later intent does not change the returned format.
        returnBase64 = i.getBooleanExtra("base64", false);
        lightTipView = findViewById(R.id.galvarixScanLightTip);
        lightButton = findViewById(R.id.galvarixScanLightBtn);
        lightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon and tip show the action the next tap will take: with the torch on, the
                // tip offers to turn it off.
                if (torchOn) {
                    lightButton.setImageResource(R.drawable.galvarix_ic_light_off);
                    lightTipView.setText(R.string.galvarix_light_on_tip);
                    // cameraManager is created in onResume, so this listener depends on the screen
                    // having been resumed.
                    cameraManager.setTorch(false);
                } else {
                    lightButton.setImageResource(R.drawable.galvarix_ic_light_on);
                    lightTipView.setText(R.string.galvarix_light_off_tip);
                    cameraManager.setTorch(true);
                }
                torchOn = !torchOn;
            }
        });
    }

    @Override
    protected void initContainer() {
    }

    @Override
    protected View createRightButtons() {
        // The gallery entry is a text label added straight into navContainer, which is why the
        // method returns null instead of the view.
        AppCompatTextView selectImageView = new AppCompatTextView(this);
        FrameLayout.LayoutParams wrapContentParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        wrapContentParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
        wrapContentParams.rightMargin = (int)getResources().getDimension(R.dimen.galvarix_navbar_padding_lr);
        selectImageView.setLayoutParams(wrapContentParams);
        selectImageView.setText(getString(R.string.galvarix_gallery));
        selectImageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        selectImageView.setTextColor(getTintColors(themeParams, false));
        selectImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(WXScanActivity.this, MultiImageSelectorActivity.class);
                // Single select mode matches onActivityResult, which decodes only when exactly one
                // path comes back.
                intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE, MultiImageSelectorActivity.MODE_SINGLE);
                JSONObject mainStyles = new JSONObject();
                mainStyles.put("title", getString(R.string.galvarix_gallery));
                IntentExtras.putExtras(intent, params, mainStyles);
                startActivityForResult(intent, GALLERY_REQUEST_CODE);
            }
        });
        navContainer.addView(selectImageView);
        return null;
    }

    /**
     * Opens the camera on the given surface and starts the capture handler, then flushes any
     * pending result. The isOpen check stops a second open when surface, resume and permission
     * callbacks all arrive. Any IOException or RuntimeException ends the screen as cancelled;
     * lastResult is null after onResume, so no result is returned.
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
        if (surfaceHolder == null) {
            throw new IllegalStateException("No SurfaceHolder provided");
        }
        if (cameraManager.isOpen()) {
            return;
        }
        try {
            cameraManager.openDriver(surfaceHolder);
            // onResume clears captureHandler, so one handler is built per resumed period.
            if (captureHandler == null) {
                captureHandler = new CaptureActivityHandler(this, getDecodeFormats(),
                        "UTF-8", cameraManager);
            }
            // Passing null sends only a result stored earlier, such as a gallery decode that
            // arrived while no handler existed.
            decodeOrStore(null);
        } catch (IOException ioe) {
            finishWithResult(Activity.RESULT_CANCELED);
        } catch (RuntimeException e) {
            finishWithResult(Activity.RESULT_CANCELED);
        }
    }

    /**
     * With no handler the result is only kept; with one, the new or kept result is posted as
     * decode_succeeded and the slot is cleared, so each stored result is sent at most once.
     */
    private void decodeOrStore(Result obj) {
        if (null == captureHandler) {
            pendingResult = obj;
            return;
        }
        if (obj != null) {
            pendingResult = obj;
        }
        if (pendingResult != null) {
            Message message = Message.obtain(captureHandler, R.id.decode_succeeded, pendingResult);
            captureHandler.sendMessage(message);
        }
        pendingResult = null;
    }

    private void requestCameraPermissions() {
        // Both camera and storage are requested together, and every check in this class needs both
        // before the camera opens.
        String[] perms = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE};
        if (!EasyPermissions.hasPermissions(this, perms)) {
            EasyPermissions.requestPermissions(this, getString(R.string.galvarix_scan_perms),
                    PERMISSION_REQUEST_CODE, perms);
        }
    }

    /**
     * Builds a new set each call; the same thirteen formats serve the camera handler and the
     * picture decoder.
     */
    private static Set<BarcodeFormat> getDecodeFormats() {
        Set<BarcodeFormat> decodeFormats = new HashSet<>();
        decodeFormats.add(BarcodeFormat.QR_CODE);
        decodeFormats.add(BarcodeFormat.DATA_MATRIX);
        decodeFormats.add(BarcodeFormat.UPC_A);
        decodeFormats.add(BarcodeFormat.UPC_E);
        decodeFormats.add(BarcodeFormat.EAN_13);
        decodeFormats.add(BarcodeFormat.EAN_8);
        decodeFormats.add(BarcodeFormat.RSS_14);
        decodeFormats.add(BarcodeFormat.RSS_EXPANDED);
        decodeFormats.add(BarcodeFormat.CODE_39);
        decodeFormats.add(BarcodeFormat.CODE_93);
        decodeFormats.add(BarcodeFormat.CODE_128);
        decodeFormats.add(BarcodeFormat.ITF);
        decodeFormats.add(BarcodeFormat.CODABAR);
        return decodeFormats;
    }

    private void cancelScan() {
        finishWithResult(Activity.RESULT_CANCELED);
    }

    /**
     * Decodes in two passes: the first reads only the size, the second decodes with a sample size
     * of the height divided by 400, at least 1. For a 3000 pixel tall image 3000 / 400 gives 7,
     * and BitmapFactory may round this down to a power of two. An unreadable file reports a height
     * of -1, the size becomes 1 and the second decode returns null; exceptions also return null.
     */
    public static Bitmap decodeSampledBitmap(String path) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true; // Calculate inSampleSize
            BitmapFactory.decodeFile(path, options); // Raw height and width of image
            final int height = options.outHeight;
            int sampleSize = height / 400;
            options.inSampleSize = sampleSize > 0 ? sampleSize : 1;
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeFile(path, options);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Reads every pixel into an RGB luminance source and tries the hybrid binarizer first, then
     * the global histogram binarizer on the same source if that throws. The fallback runs only
     * when the source was built, so a failure while copying pixels goes straight to the error
     * toast.
     */
    protected void decodeBitmap(Bitmap bitmap) {
        Result result = null;
        if (bitmap != null) {
            Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
            hints.put(DecodeHintType.POSSIBLE_FORMATS, getDecodeFormats());
            RGBLuminanceSource source = null;
            try {
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                int[] pixels = new int[width * height];
                bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
                source = new RGBLuminanceSource(width, height, pixels);
                result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
            } catch (Exception e2) {
                try {
                    if (source != null) {
                        result = new MultiFormatReader().decode(new BinaryBitmap(new GlobalHistogramBinarizer(source)), hints);
                    }
                } catch (Throwable ignored) {
                }
            }
        }
        // A null bitmap and both decoders failing end the same way: a toast, with the screen left
        // open for another try.
        if (result != null) {
            // Opening the picker paused this screen and onPause cleared captureHandler, so the
            // result is usually stored here and sent once initCamera builds a new handler after
            // resume.
            decodeOrStore(result);
        } else {
            DialogUtils.showToast(this, Toast.LENGTH_LONG, "center", getString(R.string.galvarix_mis_parse_image_failed));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == GALLERY_REQUEST_CODE) {
            // A cancelled picker or missing data leaves the scanner running without a toast.
            if (resultCode != RESULT_OK || data == null) {
                return;
            }
            try {
                ArrayList<String> result = data.getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT);
                if (result != null && result.size() == 1) {
                    String path = result.get(0);
                    Bitmap bitmap = decodeSampledBitmap(path);
                    decodeBitmap(bitmap);
                }
            } catch (Exception e) {
                WXLogUtils.e("weex scan bitmap exception: ", e);
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Pairs with the slide used when opening screens, so leaving slides the other way.
        overridePendingTransition(R.anim.galvarix_slide_left_in, R.anim.galvarix_slide_right_out);
    }

    /**
     * Detaches the viewfinder's result bitmap before recycling it, so the view's redraw no longer
     * reaches the recycled bitmap.
     */
    public void recycleViewfinderBitmap() {
        ViewfinderView view = getViewfinderView();
        Bitmap barcode = view.resultBitmap;
        view.resultBitmap = null;
        if (barcode != null) {
            barcode.recycle();
        }
        view.invalidate();
    }

    public CameraManager getCameraManager() {
        return cameraManager;
    }

    public Handler getCaptureHandler() {
        return captureHandler;
    }

    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    /**
     * Records the result, plays the beep at the music stream's current volume index, then returns
     * the result at once with RESULT_OK.
     */
    public void onDecodeSuccess(Result rawResult, Bitmap barcode, float scaleFactor) {
        inactivityTimer.onActivity();
        lastResult = rawResult;
        AudioManager audioService = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        float volume = audioService.getStreamVolume(AudioManager.STREAM_MUSIC);
        soundPool.play(beepSoundId, volume, volume, 1, 0, 1.0f);
        finishWithResult(Activity.RESULT_OK);
    }

    /**
     * Runs on the UI thread so callers on other threads can use it. A bad environment appends the
     * dark tip once; a good one cuts the text at the first occurrence of that tip, dropping it and
     * anything after it.
     */
    public void updateEnvTip(boolean bad) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String currentTip = scanTipView.getText().toString();
                String darkTip = getString(R.string.galvarix_scan_env_dart_tip);
                if (bad) {
                    if (!currentTip.contains(darkTip)) {
                        scanTipView.setText(currentTip + darkTip);
                    }
                } else {
                    if (currentTip.contains(darkTip)) {
                        int index = currentTip.indexOf(darkTip);
                        currentTip = currentTip.substring(0, index);
                        scanTipView.setText(currentTip);
                    }
                }
            }
        });
    }

    /**
     * With a result, the "result" extra holds Base64 without line breaks when requested and raw
     * bytes are present and non-empty, otherwise the text; raw bytes 0x01 0x02 0x03 become "AQID".
     * Without a result the intent has no extra.
     */
    protected void finishWithResult(int resultCode) {
        Intent resultIntent = new Intent();
        if (lastResult != null) {
            String result;
            if (returnBase64 && lastResult.getRawBytes() != null
                    && lastResult.getRawBytes().length > 0) {
                result = Base64.encodeToString(lastResult.getRawBytes(), Base64.NO_WRAP);
            } else {
                result = lastResult.getText();
            }
            resultIntent.putExtra("result", result);
        }
        setResult(resultCode, resultIntent);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new CameraManager each resume matches onPause, which closes the previous one's driver.
        cameraManager = new CameraManager(getApplication());
        viewfinderView = findViewById(R.id.viewfinder_view);
        viewfinderView.setCameraManager(cameraManager);
        captureHandler = null;
        lastResult = null;
        // Locking orientation keeps the preview from being rebuilt by a rotation while scanning.
        setRequestedOrientation(getCurrentOrientation());
        inactivityTimer.onResume();

        // Without both permissions nothing opens here; surfaceCreated asks for them, and
        // onPermissionsGranted opens the camera.
        if (EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            // Without a surface the camera is opened later by surfaceCreated.
            if (hasSurface) {
                initCamera(surfaceHolder);
            }
        }
        // onPause detaches the callback while there is no surface; it is attached again here.
        if (!hasSurface) {
            surfaceHolder.addCallback(this);
        }
    }

    /**
     * Stops decoding in order: marks the handler done, stops the preview, asks the decode thread
     * to quit and waits up to 500 ms, then removes queued outcome messages so none run after the
     * handler is dropped.
     */
    @Override
    protected void onPause() {
        if (captureHandler != null) {
            captureHandler.state = CaptureActivityHandler.State.DONE;
            captureHandler.cameraManager.stopPreview();
            Message quit = Message.obtain(captureHandler.decodeThread.getHandler(), R.id.quit);
            quit.sendToTarget();
            try {
                // Wait at most half a second
                captureHandler.decodeThread.join(500L);
            } catch (InterruptedException e) {
                // continue
            }

            // Be absolutely sure we don't send any queued up messages
            captureHandler.removeMessages(R.id.decode_succeeded);
            captureHandler.removeMessages(R.id.decode_failed);
            captureHandler = null;
        }
        inactivityTimer.onPause();
        // Closed after the decode thread is told to quit, so decoding stops before the camera goes
        // away.
        cameraManager.closeDriver();
        if (!hasSurface) {
            SurfaceView surfaceView = findViewById(R.id.preview_view);
            // The callback is detached only while no surface exists; onResume attaches it again.
            SurfaceHolder surfaceHolder = surfaceView.getHolder();
            surfaceHolder.removeCallback(this);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Release order is free here because the camera was already closed in onPause.
        soundPool.release();
        inactivityTimer.shutdown();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back clears lastResult so the caller gets RESULT_CANCELED with no result extra even if a
        // code was decoded.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                lastResult = null;
                finishWithResult(Activity.RESULT_CANCELED);
                return true;
            case KeyEvent.KEYCODE_FOCUS:
            case KeyEvent.KEYCODE_CAMERA:
                // Handle these events so they don't launch the Camera app
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // hasSurface is set before initCamera so onResume sees the surface even if permissions
        // arrive later.
        if (holder == null) {
            return;
        }
        hasSurface = true;
        if (EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            initCamera(holder);
        } else {
            // The grant comes back through onPermissionsGranted, which opens the camera on the
            // stored holder.
            requestCameraPermissions();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The camera itself is closed in onPause, not here.
        hasSurface = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Hands the raw result to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> list) {
        // Checked again because this callback can fire when only some of the requested permissions
        // were granted. A grant that arrives while the screen is paused leaves the camera to
        // onResume, which builds the CameraManager that opens it.
        if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)
                && EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            // The holder saved in onCreate is used because this callback gives none, and
            // initCamera returns early if the camera is already open.
            initCamera(surfaceHolder);
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> list) {
        // A permanent denial shows a settings dialog; confirming ends the screen as cancelled,
        // while cancelling does nothing and leaves it open. Any other denial ends it at once.
        if (requestCode == PERMISSION_REQUEST_CODE && EasyPermissions.somePermissionPermanentlyDenied(this, list)) {
            DialogUtils.showPermissionSettingsDialog(this, new DialogUtils.DialogCallback() {
                @Override
                public void onConfirm(boolean positive, String mobile) {
                    finishWithResult(Activity.RESULT_CANCELED);
                }

                @Override
                public void onCancel(boolean positive, String mobile) {
                }
            });
            return ;
        }
        finishWithResult(Activity.RESULT_CANCELED);
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // Every screen opened from here slides in from the right, matching the reverse slide in
        // finish.
        overridePendingTransition(R.anim.galvarix_slide_right_in, R.anim.galvarix_slide_left_out);
    }


    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.galvarix_slide_right_in, R.anim.galvarix_slide_left_out);
    }
}
