/*
 * Exercises the index page's "imagePicker", "upload" and "scan" modules, plus
 * WXPhotoPreviewActivity. These run against a content provider registered for MediaStore and
 * shadowed permissions and packages. galleryImage writes in-memory pictures into that store, and
 * pickFromGallery picks them through the MultiImageSelectorActivity grid, handing results back by
 * hand. Camera and crop apps are played by writing to the URI their intent names and returning
 * RESULT_OK. indexWithMedia runs before each test, so the provider, permissions and FileProvider
 * cache are set before the page opens.
 */
package com.belvabex.zq.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.belvabex.zq.mis.MultiImageSelectorActivity;

import app.galvarix.Pages;
import app.galvarix.R;
import app.galvarix.Replies;
import stubs.MediaStoreProvider;
import stubs.StubServers;

/** Image picker, photo preview and upload, called by the index page opened from the start. */
@RunWith(RobolectricTestRunner.class)
public class MediaTest {
    private WXPageActivity page;
    /**
     * Answers of the main callback of the picker or upload call, in order. Counts on it prove that
     * a result answered exactly once, or not at all.
     */
    private final Replies replies = new Replies();

    @BeforeClass
    public static void startServers() throws Exception {
        StubServers.start();
    }

    /** The device's media store and camera, and the index page opened from the start. */
    static WXPageActivity indexWithMedia() {
        // Each test has its own storage folders, which the file provider keeps from the first use.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        // The provider is registered under MediaStore's authority, so inserts and queries from
        // both the app and the test reach the same store.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        // Camera and both storage permissions are granted up front; a test that needs a denial
        // revokes one itself.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return PagesTest.indexFromStart();
    }

    @Before
    public void openIndexPage() {
        page = indexWithMedia();
    }

    /** Puts a picture of the size into the gallery, as a camera or another app would, and returns its file. */
    static String galleryImage(String name, Bitmap bitmap) throws Exception {
        // Inserts a PNG row under Pictures and writes the bitmap at full quality through the URI
        // the insert returned. It then reads back the DATA column, the file path the store
        // assigned, which is the value pickFromGallery looks for in the grid.
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, "Pictures");
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (OutputStream out = resolver.openOutputStream(uri)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The query is by the single item's URI, so the first row is the inserted picture.
        try (Cursor cursor = resolver.query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            cursor.moveToFirst();
            return cursor.getString(0);
        }
    }

    /**
     * A solid-colour ARGB_8888 bitmap, so a decoded copy can be checked by its size and one
     * sampled pixel.
     */
    static Bitmap picture(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /** Picks the image in the selector the activity opened and hands the pick back. */
    static void pickFromGallery(Activity from, String path) {
        // Scans the grid's adapter from position 0 for the item equal to path, so path must be one
        // the store lists.
        MultiImageSelectorActivity selector = Pages.started(from, MultiImageSelectorActivity.class);
        GridView grid = selector.findViewById(R.id.galvarixMisGrid);
        int position = 0;
        while (!path.equals(grid.getAdapter().getItem(position))) {
            position++;
        }
        // performItemClick is given a row view built from the adapter. The selector must finish on
        // this single click, as the next line checks.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        assertTrue(selector.isFinishing());
        // The selector's own intent, code and data go back to the caller by hand, since
        // Robolectric delivers no results itself.
        shadowOf(from).receiveResult(selector.getIntent(), shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
    }

    /**
     * Turns alternating name and value arguments into the options map. For example, pick("type",
     * 1, "base64", true) gives {type=1, base64=true}; an odd count throws
     * ArrayIndexOutOfBoundsException on options[i + 1].
     */
    private void pick(Object... options) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < options.length; i += 2) {
            map.put((String) options[i], options[i + 1]);
        }
        page.getWXSDKInstance().callModuleMethod("imagePicker", "pick", map, replies);
    }

    @Test
    public void aGalleryPickReturnsTheImagesSizeAndBase64() throws Exception {
        String path = galleryImage("made.png", picture(300, 200, Color.RED));
        // type 1 leads to the gallery selector here, while type 0 in the camera test leads to an
        // image capture intent.
        pick("type", 1, "base64", true);
        pickFromGallery(page, path);
        // The reply may come after the result is received, so the test polls until exactly one has
        // arrived.
        Pages.waitFor(() -> replies.all.size() == 1);
        Map<String, Object> reply = replies.last();
        assertEquals("success", reply.get("result"));
        assertEquals("file://" + path, reply.get("filePath"));
        assertEquals("made.png", reply.get("fileName"));
        assertEquals(new File(path).length(), reply.get("fileSize"));
        assertEquals("image/png", reply.get("mimeType"));
        assertEquals(300, reply.get("fileWidth"));
        assertEquals(200, reply.get("fileHeight"));
        String base64 = (String) reply.get("base64");
        // The data URI is JPEG although the source is PNG; the part after the comma decodes back
        // to a 300-wide picture.
        assertTrue(base64, base64.startsWith("data:image/jpeg;base64,"));
        byte[] encoded = Base64.decode(base64.substring(base64.indexOf(',') + 1), Base64.DEFAULT);
        Bitmap decoded = BitmapFactory.decodeByteArray(encoded, 0, encoded.length);
        assertEquals(300, decoded.getWidth());
        // The data is the picture as a JPEG, so its colour comes back nearly as it was.
        assertTrue(Color.red(decoded.getPixel(10, 10)) > 240 && Color.green(decoded.getPixel(10, 10)) < 16);
    }

    @Test
    public void aCameraPickReturnsTheTakenPhoto() throws Exception {
        ComponentName cameraApp = new ComponentName("org.example.camera", "org.example.camera.Capture");
        ShadowPackageManager packages = shadowOf(page.getPackageManager());
        // The camera app gets a default-category filter for ACTION_IMAGE_CAPTURE, so the picker
        // finds an activity for its capture intent.
        packages.addActivityIfNotPresent(cameraApp);
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        packages.addIntentFilterForActivity(cameraApp, capture);

        pick("type", 0);
        // getNextStartedActivity takes the camera intent off the queue, and the test keeps it to
        // hand the camera's result back with it.
        Intent camera = shadowOf(page).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera app writes its photo where it was asked to.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = page.getContentResolver().openOutputStream(output)) {
            picture(640, 480, Color.BLUE).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The camera returns no data intent, so the module must read the photo from the output URI
        // it chose.
        shadowOf(page).receiveResult(camera, Activity.RESULT_OK, null);
        Map<String, Object> reply = replies.last();
        assertEquals("success", reply.get("result"));
        String path = ((String) reply.get("filePath")).substring("file://".length());
        // The reply points at a DCIM/Camera/IMG_ file whose length matches fileSize, and base64 is
        // empty because it was not asked for.
        assertTrue(path, path.contains("/DCIM/Camera/IMG_") && new File(path).length() == (Long) reply.get("fileSize"));
        assertEquals("image/jpeg", reply.get("mimeType"));
        assertEquals(640, reply.get("fileWidth"));
        assertEquals("", reply.get("base64"));
    }

    @Test
    public void sizeOptionsScaleCropOrRejectThePicture() throws Exception {
        // At 2000x1500 the picture exceeds the 1080 limit and every size asked below except the
        // last.
        String big = galleryImage("big.png", picture(2000, 1500, Color.GREEN));
        // No size asked: a picture over 1080 comes back as a new JPEG 1080 wide.
        pick("type", 1);
        pickFromGallery(page, big);
        assertEquals(1080, replies.last().get("fileWidth"));
        // 1080 wide keeps the 4:3 shape: 1500 * 1080 / 2000 = 810 high.
        assertEquals(810, replies.last().get("fileHeight"));
        assertEquals("image/jpeg", replies.last().get("mimeType"));
        // One side asked: scaled to it.
        pick("type", 1, "outputHeight", 300);
        pickFromGallery(page, big);
        // Height 1500 down to 300 is a factor of 5, so the width 2000 becomes 400.
        assertEquals(400, replies.last().get("fileWidth"));
        // Both sides asked and the picture larger: a crop app is asked for exactly that size.
        pick("type", 1, "outputWidth", 400, "outputHeight", 300);
        pickFromGallery(page, big);
        // The crop request arrives wrapped in a chooser. Its aspect 4:3 is 400:300 reduced by 100,
        // and outputX is the asked width.
        Intent chooser = shadowOf(page).getNextStartedActivity();
        Intent crop = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(4, crop.getIntExtra("aspectX", 0));
        assertEquals(3, crop.getIntExtra("aspectY", 0));
        assertEquals(400, crop.getIntExtra("outputX", 0));
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The crop app is played by writing a 400x300 JPEG where the crop intent asked, then
        // returning RESULT_OK for the chooser intent.
        try (OutputStream out = page.getContentResolver().openOutputStream(output)) {
            picture(400, 300, Color.GREEN).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(page).receiveResult(chooser, Activity.RESULT_OK, null);
        assertEquals("success", replies.last().get("result"));
        assertEquals(400, replies.last().get("fileWidth"));
        // A side larger than the picture: a hint and an error.
        pick("type", 1, "outputWidth", 3000, "outputHeight", 300);
        pickFromGallery(page, big);
        assertEquals("error", replies.last().get("result"));
        assertEquals("Please pick a picture larger than 3000x300", ShadowToast.getTextOfLatestToast());
        // Four picks, four answers: the error counts as a reply, and the crop path answered once.
        assertEquals(4, replies.all.size());
    }

    @Test
    public void aCancelledPickAnswersCancelOnceAndOtherModulesResultsAnswerNothing() {
        pick("type", 1);
        MultiImageSelectorActivity selector = Pages.started(page, MultiImageSelectorActivity.class);
        selector.onBackPressed();
        // The selector's result code after back is handed back with no data, and the picker
        // answers cancel.
        shadowOf(page).receiveResult(selector.getIntent(), shadowOf(selector).getResultCode(), null);
        assertEquals("cancel", replies.last().get("result"));
        // The scanner answers with the same request code as the gallery.
        Replies scanned = new Replies();
        // The scan result carries its text in the result extra, and the scan module answers it as
        // data.
        page.getWXSDKInstance().callModuleMethod("scan", "scan", new JSONObject(), scanned);
        Intent scan = shadowOf(page).getNextStartedActivity();
        shadowOf(page).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "text"));
        assertEquals("text", scanned.last().get("data"));
        // replies still holds only the cancel, so the picker ignored the scanner's result.
        assertEquals(1, replies.all.size());
    }

    @Test
    public void thePreviewShowsThePicturesWithDotsAndALongPressSavesOne() throws Exception {
        String first = galleryImage("one.png", picture(60, 40, Color.RED));
        String second = galleryImage("two.png", picture(60, 40, Color.BLUE));
        Intent intent = WXPhotoPreviewActivity.createIntentWithStyle(page,
                new String[]{"file://" + first, "file://" + second}, 1, WXPhotoPreviewActivity.INDICATOR_DOTS);
        intent.putExtra("wxInstanceId", page.getWXSDKInstance().getInstanceId());
        WXPhotoPreviewActivity preview = Robolectric.buildActivity(WXPhotoPreviewActivity.class, intent).setup().get();
        // One dot per picture, and only the current one, index 1, is enabled.
        assertEquals(2, preview.indicatorContainer.getChildCount());
        assertTrue(preview.indicatorContainer.getChildAt(1).isEnabled());
        assertFalse(preview.indicatorContainer.getChildAt(0).isEnabled());
        ImageView shown = preview.pagerAdapter.items.get(1);
        // The test waits for the drawable before sampling it, because it is only set once the
        // image has loaded; the second picture is solid blue.
        Pages.waitFor(() -> shown.getDrawable() != null);
        assertEquals(Color.BLUE, ((BitmapDrawable) shown.getDrawable()).getBitmap().getPixel(5, 5));

        shown.performLongClick();
        // The long press adds the menu fragment; idling the main looper lets it be found by its
        // DialogHelper tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment menu = (DialogFragment) preview.getSupportFragmentManager().findFragmentByTag("DialogHelper");
        TextView save = (TextView) ((ViewGroup) menu.getView()).getChildAt(0);
        assertEquals("Save photo", save.getText().toString());
        save.performClick();
        // The toast marks the end of the save. The store then holds the two inserted pictures plus
        // the saved one, newest first by _id DESC, and the newest decodes 60 wide.
        Pages.waitFor(() -> "Saved to the gallery".equals(ShadowToast.getTextOfLatestToast()));
        try (Cursor saved = page.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.MediaColumns.DATA}, null, null, "_id DESC")) {
            assertEquals(3, saved.getCount());
            saved.moveToFirst();
            assertEquals(60, BitmapFactory.decodeFile(saved.getString(0)).getWidth());
        }
    }

    @Test
    public void theLabelFollowsThePagesAndASinglePictureShowsNoIndicator() throws Exception {
        String[] paths = {"file://" + galleryImage("a.png", picture(10, 10, Color.RED)),
                "file://" + galleryImage("b.png", picture(10, 10, Color.RED))};
        WXPhotoPreviewActivity labelled = Robolectric.buildActivity(WXPhotoPreviewActivity.class,
                WXPhotoPreviewActivity.createIntent(page, paths, 0)).setup().get();
        // createIntent without a style shows a label as position/total, counting from 1.
        assertEquals("1/2", labelled.labelView.getText().toString());
        ((ViewPager) labelled.findViewById(R.id.viewPager)).setCurrentItem(1);
        // Changing the pager's page updates the label at once.
        assertEquals("2/2", labelled.labelView.getText().toString());
        WXPhotoPreviewActivity single = Robolectric.buildActivity(WXPhotoPreviewActivity.class,
                WXPhotoPreviewActivity.createIntentWithStyle(page, new String[]{paths[0]}, 0, WXPhotoPreviewActivity.INDICATOR_DOTS)).setup().get();
        // With a single picture the dot container is hidden, although dots were asked for.
        assertEquals(View.GONE, single.indicatorContainer.getVisibility());
    }

    @Test
    public void anUploadPostsThePictureAndReportsProgressAndTheReply() throws Exception {
        String path = galleryImage("up.png", picture(30, 20, Color.GREEN));
        final ByteArrayOutputStream received = new ByteArrayOutputStream();
        final String[] contentType = new String[1];
        // Port 0 takes a free port. The handler records the Content-Type header and the raw body,
        // then answers {"saved":true}, 14 bytes.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/upload", exchange -> {
            contentType[0] = exchange.getRequestHeaders().getFirst("Content-Type");
            exchange.getRequestBody().transferTo(received);
            byte[] answer = "{\"saved\":true}".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        Replies progress = new Replies();
        try {
            // uploadfile takes a main callback and a progress callback. The server is stopped in
            // finally, so a failed wait does not leave it bound.
            page.getWXSDKInstance().callModuleMethod("upload", "uploadfile",
                    upload("http://127.0.0.1:" + server.getAddress().getPort() + "/upload", path), replies, progress);
            Pages.waitFor(() -> replies.all.size() == 1);
        } finally {
            server.stop(0);
        }
        Map<String, Object> reply = replies.last();
        assertEquals(200, reply.get("status"));
        assertEquals(true, reply.get("ok"));
        assertEquals("OK", reply.get("statusText"));
        assertEquals(true, ((JSONObject) reply.get("data")).getBoolean("saved"));
        // Progress goes readyState 1 then 2, the last progress answer carries the reply length 14,
        // and the third is kept alive.
        assertEquals(1, progress.all.get(0).get("readyState"));
        assertEquals(2, progress.all.get(1).get("readyState"));
        assertEquals(14, progress.last().get("length"));
        assertTrue(progress.keptAlive.get(2));

        // The multipart boundary is whatever follows boundary= in the request's Content-Type.
        String boundary = contentType[0].substring(contentType[0].indexOf("boundary=") + "boundary=".length());
        byte[] bytes = received.toByteArray();
        // ISO-8859-1 maps each byte to one char, so indexes in body are also byte offsets into
        // bytes.
        String body = new String(bytes, StandardCharsets.ISO_8859_1);
        assertTrue(body, body.startsWith("--" + boundary + "\r\nContent-Disposition: form-data; name=\"img\"; filename=\"up.png\"\r\nContent-Type:image/png\r\n\r\n"));
        assertTrue(body.endsWith("\r\n--" + boundary + "--\r\n"));
        // The file data starts after the first blank line and ends before the last CRLF--, which
        // opens the closing boundary; decoding that slice gives the 30-wide picture.
        int start = body.indexOf("\r\n\r\n") + 4;
        Bitmap sent = BitmapFactory.decodeByteArray(bytes, start, body.lastIndexOf("\r\n--") - start);
        assertEquals(30, sent.getWidth());
    }

    @Test
    public void anUploadWithoutAddressServerOrStoragePermissionFails() throws Exception {
        // An empty request has no url, so it fails with ok false and ERR_INVALID_REQUEST without
        // any wait.
        page.getWXSDKInstance().callModuleMethod("upload", "uploadfile", new JSONObject(), replies, null);
        assertEquals(false, replies.last().get("ok"));
        assertEquals("ERR_INVALID_REQUEST", replies.last().get("statusText"));
        // Binding port 0 and closing it straight away leaves a local port with nothing listening,
        // so the upload gets status -1 and ERR_CONNECT_FAILED.
        ServerSocket closed = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
        int port = closed.getLocalPort();
        closed.close();
        String path = galleryImage("none.png", picture(10, 10, Color.GREEN));
        page.getWXSDKInstance().callModuleMethod("upload", "uploadfile", upload("http://127.0.0.1:" + port + "/upload", path), replies, null);
        Pages.waitFor(() -> replies.all.size() == 2);
        assertEquals(-1, replies.last().get("status"));
        assertEquals("ERR_CONNECT_FAILED", replies.last().get("statusText"));

        // With read storage denied the module asks for it. The single denial fails the upload with
        // ERR_PERMISSION_DENIED, making three replies in all.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        page.getWXSDKInstance().callModuleMethod("upload", "uploadfile", upload("http://127.0.0.1:" + port + "/upload", path), replies, null);
        ShadowActivity.PermissionsRequest asked = shadowOf(page).getLastRequestedPermission();
        page.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(3, replies.all.size());
        assertEquals("ERR_PERMISSION_DENIED", replies.last().get("statusText"));
        // Denied for good: the settings dialog is offered, and declined.
        ShadowDialog.getLatestDialog().findViewById(R.id.galvarixDialogCancelBtn).performClick();
    }

    /** The upload request of a page: the file's details go as the body. */
    private static JSONObject upload(String url, String path) {
        // The file's details go into body as a JSON string, not a nested object. type json goes
        // with data coming back as a JSONObject, as the upload test reads it.
        JSONObject file = new JSONObject();
        file.put("fileName", new File(path).getName());
        file.put("filePath", "file://" + path);
        file.put("fileSize", new File(path).length());
        file.put("mimeType", "image/png");
        JSONObject param = new JSONObject();
        param.put("url", url);
        param.put("type", "json");
        param.put("body", file.toJSONString());
        return param;
    }
}
