/*
 * Drives the page's scan and qrcode modules end to end under Robolectric and checks the replies
 * the page receives. A scan call opens WXScanActivity; the tests then raise the preview surface by
 * hand, feed NV21 frames through the shadow camera or pick pictures from the gallery, and hand the
 * scanner's result back with returnToPage, since the page's reply only arrives after that. The
 * qrcode tests register an ImageView component under a ref, let gen draw into it, and decode the
 * drawing. The static helpers code, codePicture and read use ZXing directly, so every expectation
 * comes from an independent encode or decode rather than from fixed bytes. StubServers.start runs
 * once per class, and each test opens a fresh index page.
 */
package com.belvabex.zq.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.media.SoundPool;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;


import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeWriter;
import com.belvabex.zq.zxing.client.android.camera.CameraManager;

import java.util.ArrayList;

import org.apache.weex.WXSDKManager;
import org.apache.weex.ui.component.WXComponent;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import app.galvarix.Pages;
import app.galvarix.R;
import app.galvarix.Replies;
import stubs.StubServers;

/** Scanner and QR codes, called by the index page opened from the start. */
@RunWith(RobolectricTestRunner.class)
public class ScanTest {
    /**
     * Reopened by openIndexPage before every test, so no scanner or registered component carries
     * over between tests.
     */
    private WXPageActivity page;
    /**
     * Collects every callback answer in arrival order; last() is the newest one. JUnit makes a new
     * instance per test, so each test starts with an empty list.
     */
    private final Replies replies = new Replies();

    @BeforeClass
    public static void startServers() throws Exception {
        StubServers.start();
    }

    @Before
    public void openIndexPage() {
        page = MediaTest.indexWithMedia();
    }

    /**
     * A square size-by-size QR matrix for the text, which ZXing scales to the requested size with
     * its quiet zone included.
     */
    static BitMatrix code(String text, int size) throws Exception {
        return new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
    }

    /**
     * One pixel per matrix cell, black for a set cell and white otherwise; for example, size 300
     * gives a 300x300 ARGB picture that read() decodes back to the text.
     */
    static Bitmap codePicture(String text, int size) throws Exception {
        BitMatrix matrix = code(text, size);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        return bitmap;
    }

    /**
     * Copies the pixels row by row with a stride equal to the width, turns them into luminance and
     * binarizes them with HybridBinarizer, then lets MultiFormatReader try every format. ZXing
     * throws NotFoundException when no code is found, which fails the calling test.
     */
    static Result read(Bitmap bitmap) throws Exception {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
    }

    /** The page's scan call, and the scanner it opened. */
    private WXScanActivity scan(JSONObject options) {
        // The reply for this call is only delivered to replies once returnToPage passes the
        // scanner's result back to the page.
        page.getWXSDKInstance().callModuleMethod("scan", "scan", options, replies);
        return Pages.started(page, WXScanActivity.class);
    }

    /** The device creates the preview surface. */
    private static void surfaceCreated(WXScanActivity scanner) {
        SurfaceView surface = scanner.findViewById(R.id.preview_view);
        SurfaceHolder holder = surface.getHolder();
        // Iterates over a copy, so a callback that registers or unregisters callbacks inside
        // surfaceCreated cannot change the list while it is being walked.
        for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf(surface).getFakeSurfaceHolder().getCallbacks())) {
            callback.surfaceCreated(holder);
        }
    }

    /** Hands the scanner's result back to the page. */
    private void returnToPage(WXScanActivity scanner) {
        // Robolectric matches the scanner's own starting intent against the page's pending
        // startActivityForResult to find the request code, then delivers the result code and data
        // that the scanner set.
        shadowOf(page).receiveResult(scanner.getIntent(), shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
    }

    @Test
    public void theCameraReadsACodeFromItsPreviewWithTorchAndBeep() throws Exception {
        JSONObject options = new JSONObject();
        options.put("base64", true);
        WXScanActivity scanner = scan(options);
        surfaceCreated(scanner);
        // The CameraManager's private camera field; after surfaceCreated, its shadow must report a
        // running preview.
        Camera camera = ReflectionHelpers.getField(scanner.getCameraManager(), "camera");
        ShadowCamera device = shadowOf(camera);
        assertTrue(device.isPreviewing());

        View light = scanner.findViewById(R.id.galvarixScanLightBtn);
        // The first click turns the torch on and swaps the tip text to the light-off hint; the
        // second click switches the flash back off.
        light.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        assertEquals(scanner.getString(R.string.galvarix_light_off_tip), ((TextView) scanner.findViewById(R.id.galvarixScanLightTip)).getText().toString());
        light.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());

        // NV21 frames: a dark one without a code, then ones with the code on white.
        Camera.Size size = camera.getParameters().getPreviewSize();
        // NV21 holds width*height luma bytes followed by half as many interleaved chroma bytes;
        // for example, 640x480 gives 307200 + 153600 = 460800 bytes. The all-zero frame is
        // uniformly dark with no code, and the scanner must keep running after it.
        byte[] blank = new byte[size.width * size.height * 3 / 2];
        device.invokePreviewCallback(blank);
        // The code is as tall as the preview, so every row index stays inside the matrix; columns
        // past the matrix's width are painted white.
        BitMatrix matrix = code("https://example.org/scan", size.height);
        byte[] frame = new byte[blank.length];
        // 128 is neutral chroma, so the frame carries no colour; the loop below only overwrites
        // the luma plane.
        java.util.Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // Luma 0 for a set cell and 255 for an empty one, with a row stride equal to the
                // preview width.
                frame[y * size.width + x] = x < matrix.getWidth() && matrix.get(x, y) ? 0 : (byte) 255;
            }
        }
        // Each poll hands the same frame to the preview callback again, and the wait ends once the
        // scanner has started finishing with a result.
        Pages.waitFor(() -> {
            device.invokePreviewCallback(frame);
            return scanner.isFinishing();
        });
        // The scanner's private SoundPool; a successful read must have played R.raw.beep.
        SoundPool beep = ReflectionHelpers.getField(scanner, "soundPool");
        assertTrue(shadowOf(beep).wasResourcePlayed(R.raw.beep));
        // base64 asks for the code's raw bytes.
        byte[] raw = read(codePicture("https://example.org/scan", size.height)).getRawBytes();
        // NO_WRAP keeps the Base64 string on one line without newlines, so the extra can be
        // compared exactly.
        assertEquals(Base64.encodeToString(raw, Base64.NO_WRAP), shadowOf(scanner).getResultIntent().getStringExtra("result"));

        returnToPage(scanner);
        assertEquals("success", replies.last().get("result"));
        assertEquals(Base64.encodeToString(raw, Base64.NO_WRAP), replies.last().get("data"));
    }

    @Test
    public void aCodePickedFromTheGalleryIsReadBackToThePage() throws Exception {
        // A 200x200 all-white picture, which holds no code.
        String plain = MediaTest.galleryImage("plain.png", MediaTest.picture(200, 200, Color.WHITE));
        String code = MediaTest.galleryImage("code.png", codePicture("MPAAABcDemoIndexMp0001?page=2", 300));
        WXScanActivity scanner = scan(new JSONObject());
        TextView gallery = null;
        // Looks for the gallery entry among navContainer's children by its text; if none matched,
        // gallery would stay null and the click below would throw.
        for (int i = 0; i < scanner.navContainer.getChildCount(); i++) {
            View child = scanner.navContainer.getChildAt(i);
            if (child instanceof TextView && scanner.getString(R.string.galvarix_gallery).equals(((TextView) child).getText().toString())) {
                gallery = (TextView) child;
            }
        }
        // A picture without a code only tells so; scanning goes on.
        gallery.performClick();
        MediaTest.pickFromGallery(scanner, plain);
        // The toast reports the failure; the scanner stays open for another try.
        assertEquals(scanner.getString(R.string.galvarix_mis_parse_image_failed), ShadowToast.getTextOfLatestToast());
        // A code read before the camera is open is kept until it is.
        gallery.performClick();
        MediaTest.pickFromGallery(scanner, code);
        Pages.waitFor(() -> true);
        // No surface has been created yet, so the code that was read must not finish the scanner.
        assertFalse(scanner.isFinishing());
        surfaceCreated(scanner);
        Pages.waitFor(scanner::isFinishing);
        // The kept result is delivered only once the surface exists and the camera opens.
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());

        returnToPage(scanner);
        assertEquals("success", replies.last().get("result"));
        // Without the base64 option, data is the decoded text itself.
        assertEquals("MPAAABcDemoIndexMp0001?page=2", replies.last().get("data"));
    }

    @Test
    public void theCameraOpensOnResumeAfterAPauseBeforeTheSurfaceOrAGrantWhilePaused() {
        // Paused and resumed before the device made the preview surface.
        page.getWXSDKInstance().callModuleMethod("scan", "scan", new JSONObject(), replies);
        // setup() runs the activity through create, start and resume before the pause and resume
        // below.
        ActivityController<WXScanActivity> screen = Robolectric.buildActivity(WXScanActivity.class, shadowOf(page).getNextStartedActivity()).setup();
        screen.pause().resume();
        surfaceCreated(screen.get());
        assertTrue(screen.get().getCameraManager().isOpen());

        // The camera granted at the first prompt, which pauses the screen till the answer.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        page.getWXSDKInstance().callModuleMethod("scan", "scan", new JSONObject(), replies);
        ActivityController<WXScanActivity> asked = Robolectric.buildActivity(WXScanActivity.class, shadowOf(page).getNextStartedActivity()).setup();
        WXScanActivity scanner = asked.get();
        surfaceCreated(scanner);
        asked.pause();
        // The manager in use before the grant, kept so the test can check that it ends up closed.
        CameraManager before = scanner.getCameraManager();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ShadowActivity.PermissionsRequest request = shadowOf(scanner).getLastRequestedPermission();
        // Two answers of 0, which is PackageManager.PERMISSION_GRANTED, delivered while the screen
        // is still paused.
        scanner.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0, 0});
        asked.resume();
        // On resume, the old manager is closed and the scanner's current manager is open, without
        // the scanner finishing.
        assertFalse(before.isOpen());
        assertTrue(scanner.getCameraManager().isOpen());
        assertFalse(scanner.isFinishing());
    }

    @Test
    public void backLeavesTheScannerAndThePageHearsCancel() {
        WXScanActivity scanner = scan(new JSONObject());
        surfaceCreated(scanner);
        scanner.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(scanner.isFinishing());
        returnToPage(scanner);
        assertEquals("cancel", replies.last().get("result"));
        // Cancel carries no data key at all, not an empty value.
        assertFalse(replies.last().containsKey("data"));
    }

    @Test
    public void qrcodeGenDrawsACodeThatReadsBackWithOrWithoutALogo() throws Exception {
        ImageView view = new ImageView(page);
        // Registers a component wrapping the ImageView under the ref "qr" in this page's instance,
        // which is the ref the gen call below names as its target.
        WXSDKManager.getInstance().getWXRenderManager().registerComponent(page.getWXSDKInstance().getInstanceId(), "qr", new WXComponent<>(view));
        JSONObject param = new JSONObject();
        param.put("content", "扫码 GalvaRix ✓");
        param.put("size", 150);
        // An ARGB colour string; the drawn dark cells must come out as exactly 0xFF3366CC.
        param.put("color", "#FF3366CC");
        page.getWXSDKInstance().callModuleMethod("qrcode", "gen", "qr", param, replies);
        // gen answers asynchronously, so the test waits for the first reply.
        Pages.waitFor(() -> replies.all.size() == 1);
        assertEquals("success", replies.last().get("result"));
        Bitmap drawn = ((BitmapDrawable) view.getDrawable()).getBitmap();
        assertEquals(150, drawn.getWidth());
        // Non-ASCII content must survive both encoding and decoding unchanged.
        assertEquals("扫码 GalvaRix ✓", read(drawn).getText());
        int[] pixels = new int[150 * 150];
        drawn.getPixels(pixels, 0, 150, 0, 0, 150, 150);
        java.util.Set<Integer> colours = new java.util.HashSet<>();
        for (int pixel : pixels) {
            colours.add(pixel);
        }
        // The set of distinct pixels must be exactly the dark colour and white, which rules out
        // blended or anti-aliased pixels.
        assertEquals(new java.util.HashSet<>(java.util.Arrays.asList(0xFF3366CC, Color.WHITE)), colours);

        // The logo is downloaded through the image adapter and drawn over the middle.
        param.put("content", "https://example.org/qr");
        // A 30x30 red picture from the gallery folder, passed as a file URL.
        param.put("logo", "file://" + MediaTest.galleryImage("logo.png", MediaTest.picture(30, 30, Color.RED)));
        page.getWXSDKInstance().callModuleMethod("qrcode", "gen", "qr", param, replies);
        // The second gen call produces the second reply.
        Pages.waitFor(() -> replies.all.size() == 2);
        drawn = ((BitmapDrawable) view.getDrawable()).getBitmap();
        Result withLogo = read(drawn);
        assertEquals("https://example.org/qr", withLogo.getText());
        // The code is drawn at the high correction level that leaves it readable under the logo.
        assertEquals("H", withLogo.getResultMetadata().get(ResultMetadataType.ERROR_CORRECTION_LEVEL));

        // No such component: cancel at once.
        page.getWXSDKInstance().callModuleMethod("qrcode", "gen", "none", param, replies);
        // An unknown ref is answered before callModuleMethod returns, which is why there is no
        // wait here.
        assertEquals("cancel", replies.last().get("result"));
    }
}
