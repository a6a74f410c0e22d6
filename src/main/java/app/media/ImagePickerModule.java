/*
 * Weex module behind the JS method pick, which lets a page take a photo or choose one gallery
 * image and returns file details, and optionally a base64 data URL, to the page's callback. pick
 * stores the callback and options in fields, checks permissions and starts the camera or gallery
 * activity; when permissions must first be asked for, onPermissionsGranted opens it later.
 * onActivityResult routes each result into handleImage. handleImage either answers directly,
 * starts a crop whose output returns as REQUEST_CROP, or writes a scaled JPEG copy.
 * putSuccessResult fills the result map and answers at once or after Base64Task encodes the image
 * off the main thread.
 */
package app.media;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.annotation.NonNull;

import app.galvarix.R;
import app.weex.http.DialogUtils;
import app.mpk.ImageUtils;
import app.mpk.IntentExtras;

import com.alibaba.fastjson.JSONObject;
import pub.devrel.easypermissions.EasyPermissions;
import com.belvabex.zq.mis.MultiImageSelectorActivity;
import com.belvabex.zq.ui.WXAbstractActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.weex.WXSDKEngine;
import org.apache.weex.annotation.JSMethod;
import org.apache.weex.bridge.JSCallback;
import org.apache.weex.utils.WXLogUtils;

public class ImagePickerModule extends WXSDKEngine.DestroyableModule implements EasyPermissions.PermissionCallbacks {

    /**
     * The value stored under RESULT_KEY tells the page how the pick ended: success, error or
     * cancel.
     */
    private static final String RESULT_KEY = "result";
    private static final String RESULT_SUCCESS = "success";
    private static final String RESULT_ERROR = "error";
    private static final String RESULT_CANCEL = "cancel";

    private static final String FILE_SCHEME = "file://";

    /**
     * Codes 1, 2 and 5 come back through onActivityResult; 3 and 4 come back through
     * onPermissionsGranted and onPermissionsDenied.
     */
    private static final int REQUEST_GALLERY = 1;
    private static final int REQUEST_CAMERA = 2;
    private static final int PERMS_REQUEST_CAMERA = 3;
    private static final int PERMS_REQUEST_GALLERY = 4;
    private static final int REQUEST_CROP = 5;

    /**
     * Keys of the result map handed to the page callback.
     */
    private static final String KEY_FILE_NAME = "fileName";
    private static final String KEY_FILE_PATH = "filePath";
    private static final String KEY_FILE_SIZE = "fileSize";
    private static final String KEY_MIME_TYPE = "mimeType";
    /**
     * Same string as KEY_BASE64: the option asks for base64 output under "base64", and the result
     * carries the data URL under that same key.
     */
    private static final String KEY_BASE64_DATA = "base64";
    // image width after loaded
    private static final String KEY_FILE_WIDTH = "fileWidth";
    // image height after loaded
    private static final String KEY_FILE_HEIGHT = "fileHeight";

    /**
     * Option keys read by pick; outputWidth and outputHeight default to -1, meaning no size
     * requirement.
     */
    private static final String KEY_TYPE = "type";
    private static final String KEY_BASE64 = "base64";
    private static final String KEY_OUTPUT_WIDTH = "outputWidth";
    private static final String KEY_OUTPUT_HEIGHT = "outputHeight";
    private static final String KEY_NOCROP = "nocrop"; // no need if true

    private static final int TYPE_CAMERA = 0;
    private static final int TYPE_GALLERY = 1;

    /**
     * cameraUri is where the camera writes the photo, and cropUri is where the crop activity
     * writes its output. Both are set before those activities launch and read when their results
     * arrive, so they must survive between the two calls.
     */
    private Uri cameraUri;
    private Uri cropUri;
    /**
     * Per-pick settings from pick, read later by handleImage and putSuccessResult when the
     * activity result arrives.
     */
    private boolean base64Output;
    /**
     * Set by pick, used by putSuccessResult, cancelled in destroy.
     */
    private Base64Task base64Task;
    /**
     * The pending page callback; set by pick, and cleared by invokeCallback or when handed over to
     * base64Task.
     */
    private JSCallback callback = null;
    private int outputWidth;
    private int outputHeight;
    private boolean noCrop;
    private static final int REQUEST_PERMISSION_CODE = 7534;

    /**
     * Euclid's algorithm: gcd(1200, 900) goes to gcd(900, 300), then gcd(300, 0) = 300. With q = 0
     * it returns p, so gcd(0, 0) is 0.
     */
    private static int gcd(int p, int q) {
        if (q == 0)
            return p;
        else
            return gcd(q, p % q);
    }

    /**
     * Launches the system crop action on uri through a chooser and returns the new JPEG Uri the
     * crop will write to. Returns null, launching nothing, if that Uri could not be created. The
     * crop result arrives as REQUEST_CROP; context must be the hosting WXAbstractActivity for the
     * cast below.
     */
    private static Uri startCrop(Context context, Uri uri, int outputX, int outputY) {
        String fileName = "IMG_" + System.currentTimeMillis() + ".jpg";
        final Uri destinationUri = ImageUtils.createImageUri(context, fileName, "image/jpeg");
        if (destinationUri == null) {
            return null;
        }

        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // From API 24 the source is a content Uri from UriUtils, so the crop app needs these
        // grants to read it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        List<ResolveInfo> resInfoList = context.getPackageManager()
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        // Each activity able to handle the crop gets read and write access to the destination,
        // since the intent's flags cover only its data Uri and not the EXTRA_OUTPUT Uri.
        for (ResolveInfo resolveInfo : resInfoList) {

            String packageName = resolveInfo.activityInfo.packageName;
            context.grantUriPermission(packageName, destinationUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        intent.putExtra(MediaStore.EXTRA_OUTPUT, destinationUri);
        intent.putExtra("crop", "true");

        // Reduced ratio for the crop frame, e.g. 1200x900 gives aspect 4:3, while outputX and
        // outputY below still ask for exactly 1200x900 pixels. 0x0 gives gcd 0 and asks for
        // aspect 0:0, a free frame.
        int g = Math.max(gcd(outputX, outputY), 1);
        int rx = outputX / g;
        int ry = outputY / g;
        intent.putExtra("aspectX", rx);
        intent.putExtra("aspectY", ry);

        // 1:1 on HUAWEI devices: use 9998:9999 instead
        if (rx == 1 && ry == 1) {
            String model = Build.MODEL;
            String manufacturer = Build.MANUFACTURER;
            if (model.contains("HUAWEI") || manufacturer.contains("HUAWEI")) {
                intent.putExtra("aspectX", 9998);
                intent.putExtra("aspectY", 9999);
            }
        }

        // outputX and outputY fix the pixel size of the result; return-data false asks for the
        // image in EXTRA_OUTPUT rather than in the result intent.
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("scale", false);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("circleCrop", "false");

        // The chooser lets the user pick among crop apps; the result still returns to this
        // activity under REQUEST_CROP.
        Intent finalIntent = Intent.createChooser(intent, context.getString(R.string.galvarix_crop_title));
        ((WXAbstractActivity) context).startActivityForResult(finalIntent, REQUEST_CROP);
        return destinationUri;
    }

    /**
     * Returns defaultValue only when the key is absent or maps to null. Otherwise the value is
     * cast unchecked, not converted, so the option must already have the type of defaultValue.
     */
    private static <T> T optValue(Map<String, Object> params, String key, T defaultValue) {
        Object obj = params.get(key);
        if (obj == null) return defaultValue;
        return (T) obj;
    }

    /**
     * Derives the type from the path's extension only: "/x/a.png" gives "png", lowercased and
     * mapped to "image/png". A path with no extension gives null.
     */
    private static String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (TextUtils.isEmpty(extension) == false) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            type = mime.getMimeTypeFromExtension(extension.toLowerCase());
        }
        return type;
    }

    /**
     * Opens the image selector in single-select mode without its camera tile, passing the page's
     * parameters plus a localized title. Its result comes back as REQUEST_GALLERY, with the chosen
     * path in "select_result".
     */
    private void openGallery() {
        Intent intent = new Intent(mWXSDKInstance.getContext(), MultiImageSelectorActivity.class);

        // whether show camera
        intent.putExtra("show_camera", false);

        // select mode: single
        intent.putExtra("select_count_mode", 0);
        JSONObject extra = new JSONObject();
        extra.put("title", mWXSDKInstance.getContext()
                .getString(R.string.galvarix_gallery));
        IntentExtras.putExtras(intent, mWXSDKInstance.getMpParams(), extra);
        WXAbstractActivity activity = (WXAbstractActivity) mWXSDKInstance.getContext();
        activity.startActivityForResult(intent, REQUEST_GALLERY);
    }

    /**
     * Both storage permissions must be granted before the gallery opens; onPermissionsGranted
     * compares the granted count with this array's length.
     */
    private String[] galleryPerms = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Opens the gallery at once if the permissions are held, otherwise asks for them; the grant
     * then arrives in onPermissionsGranted under PERMS_REQUEST_GALLERY.
     */
    private void requestGalleryPermission(Context context) {
        boolean hasGalleryPerms = EasyPermissions.hasPermissions(mWXSDKInstance
                .getContext(), galleryPerms);
        if (hasGalleryPerms) {
            openGallery();
        } else {
            EasyPermissions.requestPermissions((WXAbstractActivity) context, context.getString(R.string.galvarix_to_gallery_perms), PERMS_REQUEST_GALLERY, galleryPerms);
        }
    }

    /**
     * Decides from the image size and the pick options what to return. nocrop or an exact size
     * match returns the image unchanged. With both output sizes given, it crops when the image is
     * larger on both sides and fails otherwise. With neither given, it scales big images to 1080.
     * With one given, it scales to that side. It throws IOException on failure, which the caller
     * turns into an error reply. Success replies go through putSuccessResult, except the crop
     * path, which replies later on REQUEST_CROP.
     */
    private void handleImage(Context context, Map<String, Object> result, String imagePath) throws IOException {
        Map<String, Integer> sizeMap = ImageUtils.readImageSize(imagePath);
        Integer width = sizeMap.get("w");
        Integer height = sizeMap.get("h");

        File file = new File(imagePath);
        // The crop activity needs a shareable Uri rather than a path, so the file is wrapped here;
        // only the crop path uses it before uri is reassigned.
        Uri uri = UriUtils.getUriForFile(context, file); // content://

        if (width == null || height == null) {
            throw new IOException("width is null or height is null.");
        }
        if (noCrop) {
            putSuccessResult(result, imagePath);
            return;
        }
        // Integer compared with int unboxes, so this compares values: a 1200x900 image with output
        // 1200x900 is returned as is, without cropping.
        if (width == outputWidth && height == outputHeight) {
            //紀錄寬、高、路徑
            putSuccessResult(result, imagePath);
            return;
        }

        // Any value other than -1 counts as given, including 0. With output 600x600, a 1200x900
        // image is cropped, while a 500x900 image fails, since both sides must be strictly larger.
        if (outputWidth != -1 && outputHeight != -1) {
            if (width > outputWidth && height > outputHeight) {
                // 裁剪图片
                cropUri = startCrop(context, uri, outputWidth, outputHeight);
                if (cropUri == null) {
                    throw new IOException("crop destination not created.");
                }
                return;
            }
            // The toast tells the user the required size; the exception then makes
            // onActivityResult answer with an error.
            DialogUtils.showToast(context, Toast.LENGTH_SHORT, "bottom", context.getString(R.string.galvarix_pic_req, outputWidth, outputHeight));
            throw new IOException("Please select a picture that size bigger than " + outputWidth + "x" + outputHeight);

        }

        // Neither size given: images up to 1080x1080 pass unchanged. A 3000x2000 image is loaded
        // scaled by ImageUtils with 1080 as its limit and saved as a new JPEG, whose path is what
        // the page receives.
        if (outputWidth == -1 && outputHeight == -1) {
            if (width <= 1080 && height <= 1080) {
                putSuccessResult(result, imagePath);
            } else {
                // 大图压缩至1080
                String fileName = "IMG_" + System.currentTimeMillis() + ".jpg";
                uri = ImageUtils.createImageUri(context, fileName, "image/jpeg");
                Bitmap bmp = ImageUtils.loadScaledBitmap(imagePath, 1080, null, null);
                boolean written = ImageUtils.writeBitmap(context, bmp, uri, Bitmap.CompressFormat.JPEG);
                if (!written) {
                    throw new IOException("insert bitmap failed.");
                }
                // The new image has a content Uri, so its path is read back through the provider's
                // _data column.
                String outputPath = FilePathUtils.getPath(context, uri);
                putSuccessResult(result, outputPath);
            }
            return;
        }

        // Exactly one size is -1 here. Width is used when outputWidth is 0 or more, else height. A
        // source smaller than the requested side only shows a toast, leaving outBitmap null, which
        // ends in the IOException below.
        Bitmap outBitmap = null;
        String outMessage = "";
        if (outputWidth >= 0) {
            if (width >= outputWidth) {
                outBitmap = ImageUtils.loadScaledBitmap(imagePath, null, outputWidth, null);
            } else {
                // 原图宽度小于需要的宽度，提供提示
                outMessage = context.getString(R.string.galvarix_pic_req_width, outputWidth);
                DialogUtils.showToast(context, Toast.LENGTH_SHORT, "bottom", outMessage);
            }

        } else if (outputHeight >= 0) {
            if (height >= outputHeight) {
                outBitmap = ImageUtils.loadScaledBitmap(imagePath, null, null, outputHeight);
            } else {
                outMessage = context.getString(R.string.galvarix_pic_req_height, outputHeight);
                DialogUtils.showToast(context, Toast.LENGTH_SHORT, "bottom", outMessage);
            }
        }

        if (outBitmap == null) {
            throw new IOException("bitmap is null.");
        }

        // The scaled bitmap goes into a new JPEG Uri from ImageUtils, named by the current time in
        // milliseconds.
        String fileName = "IMG_" + System.currentTimeMillis() + ".jpg";
        uri = ImageUtils.createImageUri(context, fileName, "image/jpeg");
        boolean written = ImageUtils.writeBitmap(context, outBitmap, uri, Bitmap.CompressFormat.JPEG);
        if (!written) {
            throw new IOException("insert bitmap failed.");
        }

        String outputPath = FilePathUtils.getPath(context, uri);
        putSuccessResult(result, outputPath);
    }

    /**
     * Fills result for file and answers the page, either directly or by handing the callback and
     * map to base64Task when base64 was requested. The field is cleared after the handover, so a
     * later reply from this module cannot reach that callback. Any exception here turns the reply
     * into an error, e.g. a null file from a failed path lookup.
     */
    private void putSuccessResult(Map<String, Object> result, String file) {
        try {
            String fileName = getFileName(file);
            long fileSize = getFileSize(file);
            String mimeType = ImagePickerModule.getMimeType(file);
            result.put(RESULT_KEY, RESULT_SUCCESS);
            putFileInfo(result, fileName, file, fileSize, mimeType);
            if (base64Output) {
                base64Task.callback = callback;
                base64Task.resultMap = result;
                // The task reads and encodes the file in the background; mimeType is passed along,
                // but the task uses only the path.
                base64Task.execute(new String[]{file, mimeType});
                callback = null;
            } else {
                invokeCallback(callback, result);
            }
        } catch (Exception e) {
            result.put(RESULT_KEY, RESULT_ERROR);
            invokeCallback(callback, result);
        }
    }

    /**
     * Width and height are read again from the delivered file, so a scaled or cropped result
     * reports its new size; an unreadable size is sent as 0. base64 starts as "", and Base64Task
     * replaces it when encoding succeeds.
     */
    private static void putFileInfo(Map<String, Object> result, String fileName, String filePath, long fileSize, String mimeType) {
        result.put(KEY_FILE_NAME, fileName);
        result.put(KEY_FILE_PATH, FILE_SCHEME + filePath);
        result.put(KEY_FILE_SIZE, fileSize);
        result.put(KEY_MIME_TYPE, mimeType);

        // Width & Height
        Map<String, Integer> sizeMap = ImageUtils.readImageSize(filePath);
        Integer width = sizeMap.get("w");
        Integer height = sizeMap.get("h");
        final int DEFAULT_SIZE = 0;
        result.put(KEY_FILE_WIDTH, width != null ? width : DEFAULT_SIZE);
        result.put(KEY_FILE_HEIGHT, height != null ? height : DEFAULT_SIZE);
        // defaultValue
        result.put(KEY_BASE64_DATA, "");
    }

    /**
     * Answers the pick once: results of other modules' requests, which reach every module of the
     * page and may share these request codes, then find no callback to answer.
     */
    private void invokeCallback(JSCallback callback, Map<String, Object> result) {
        if (callback != null) {
            callback.invoke(result);
        }
        this.callback = null;
    }

    /**
     * File.length() returns 0 for a missing file rather than throwing.
     */
    private static long getFileSize(String filePath) {
        return (new File(filePath)).length();
    }

    /**
     * Launches only when some app handles ACTION_IMAGE_CAPTURE. The photo is written to the fresh
     * cameraUri, which onActivityResult reads under REQUEST_CAMERA.
     */
    private void openCamera() {
        Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePhotoIntent.resolveActivity(mWXSDKInstance.getContext()
                .getPackageManager()) != null) {
            String fileName = "IMG_" + System.currentTimeMillis() + ".jpg";
            cameraUri = ImageUtils.createImageUri(mWXSDKInstance.getContext(), fileName, "image/jpeg");
            takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
            WXAbstractActivity activity = (WXAbstractActivity) mWXSDKInstance.getContext();
            activity.startActivityForResult(takePhotoIntent, REQUEST_CAMERA);
        } else {
            Toast.makeText(mWXSDKInstance.getContext(), R.string.galvarix_mis_msg_no_camera
                    , Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Both must be granted before openCamera runs; onPermissionsGranted checks this by comparing
     * the granted count with this array's length.
     */
    private String[] cameraPerms = {
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private void requestCameraPermission(Context context) {
        boolean hasCameraPerms = EasyPermissions.hasPermissions(mWXSDKInstance.getContext(), cameraPerms);
        if (hasCameraPerms) {
            openCamera();
        } else {
            EasyPermissions.requestPermissions((WXAbstractActivity) context, context.getString(R.string.galvarix_take_photos_perms), PERMS_REQUEST_CAMERA, cameraPerms);
        }
    }

    /**
     * Takes everything after the last slash: "/a/b/IMG_1.jpg" gives "IMG_1.jpg". With no slash,
     * lastIndexOf gives -1, so the whole string is returned.
     */
    private static String getFileName(String filePath) {
        int index = filePath.lastIndexOf('/');
        return filePath.substring(index + 1, filePath.length());
    }

    /**
     * Drops per-pick state when the page goes away. A cancelled AsyncTask skips onPostExecute, so
     * no late base64 reply reaches the page.
     */
    @Override
    public void destroy() {

        // cancel task
        if (base64Task != null) {
            base64Task.cancel(true);
        }

        // callback == null
        if (callback != null) {
            callback = null;
        }

        // camera file. uri == null
        cameraUri = null;

        // cropped file. uri == null
        cropUri = null;
    }

    /**
     * Any non-OK result code answers cancel, whatever the request code; OK results act only on
     * this module's three request codes.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Map<String, Object> result = new HashMap<>();

        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_GALLERY:
                    try {
                        // The selector returns a list of paths; exactly one is expected in single
                        // mode, and anything else replies error.
                        final ArrayList<String> paths = data.getStringArrayListExtra("select_result");
                        if (paths != null && paths.size() == 1) {
                            Context context = mWXSDKInstance.getContext();
                            String imagePath = paths.get(0);
                            handleImage(context, result, imagePath);
                        } else {
                            result.put(RESULT_KEY, RESULT_ERROR);
                            invokeCallback(callback, result);
                        }
                    } catch (Exception e) {
                        WXLogUtils.d(e.getMessage());
                        result.put(RESULT_KEY, RESULT_ERROR);
                        invokeCallback(callback, result);
                    }
                    break;

                case REQUEST_CAMERA:
                    try {
                        // Below API 29 a media scan broadcast makes the new file visible to other
                        // apps; this broadcast is deprecated from API 29.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                            mWXSDKInstance.getContext().sendBroadcast(
                                    new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                            cameraUri));
                        }
                        // post camera file
                        Context context = mWXSDKInstance.getContext();
                        // cameraUri comes from ImageUtils, so the path is read back through the
                        // provider; a null path ends in an exception and an error reply.
                        String imagePath = FilePathUtils.getPath(context, cameraUri);
                        handleImage(context, result, imagePath);
                    } catch (Exception e) {
                        WXLogUtils.d(e.getMessage());
                        result.put(RESULT_KEY, RESULT_ERROR);
                        invokeCallback(callback, result);
                    }
                    break;

                // The crop output is delivered as it is, with no further size checks.
                case REQUEST_CROP:
                    if (cropUri != null) {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                            mWXSDKInstance.getContext().sendBroadcast(
                                    new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                            cropUri));
                        }
                        Context context = mWXSDKInstance.getContext();
                        String imagePath = FilePathUtils.getPath(context, cropUri);
                        putSuccessResult(result, imagePath);
                    } else {
                        result.put(RESULT_KEY, RESULT_ERROR);
                        invokeCallback(callback, result);
                    }
                    break;
            }

        } else {
            result.put(RESULT_KEY, RESULT_CANCEL);
            invokeCallback(callback, result);
        }
    }

    /**
     * Encodes the chosen image off the main thread. Then, on the main thread, it stores the data
     * URL in the shared result map and invokes the callback. An empty encoding sets the result to
     * error but keeps the file details. callback and resultMap must be set before execute.
     */
    static final class Base64Task extends AsyncTask {
        JSCallback callback;
        Map<String, Object> resultMap;

        /**
         * Returns "" when encoding fails or yields nothing, else "data:image/jpeg;base64," + data:
         * the image is re-encoded as JPEG whatever its file's type.
         */
        final String encodeBase64Image(String... files) {
            String file = files[0];
            String base64Data;
            try {
                base64Data = ImageUtils.toBase64Jpeg(BitmapFactory.decodeFile(file));
            } catch (IOException e) {
                base64Data = "";
            }
            StringBuilder base64Value = new StringBuilder();
            if (TextUtils.isEmpty(base64Data) == false) {
                base64Value.append("data:");
                base64Value.append("image/jpeg");
                base64Value.append(";base64,");
                base64Value.append(base64Data);
            }
            return base64Value.toString();
        }

        private void deliverResult(String base64Value) {
            if (resultMap != null) {
                if (TextUtils.isEmpty(base64Value) == false) {
                    resultMap.put(KEY_BASE64_DATA, base64Value);
                } else {
                    resultMap.put(RESULT_KEY, RESULT_ERROR);
                }
            }
            if (callback != null) {
                callback.invoke(resultMap);
                callback = null;
            }
        }

        private void setResultMap(Map<String, Object> resultMap) {
            this.resultMap = resultMap;
        }

        private void setCallback(JSCallback callback) {
            this.callback = callback;
        }

        /**
         * params are the String[] passed to execute, so the cast holds; only the first entry, the
         * file path, is used.
         */
        @Override
        protected final Object doInBackground(Object[] params) {
            return encodeBase64Image((String[]) params);
        }

        /**
         * Runs on the main thread after doInBackground; the callback is cleared after use, so each
         * task invokes it at most once.
         */
        @Override
        protected final void onPostExecute(Object result) {
            String base64Value = (String) result;
            if (resultMap != null) {
                if (TextUtils.isEmpty(base64Value) == false) {
                    resultMap.put(KEY_BASE64_DATA, base64Value);
                } else {
                    resultMap.put(RESULT_KEY, RESULT_ERROR);
                }
            }
            // 执行回调
            if (callback != null) {
                callback.invoke(resultMap);
                callback = null;
            }
        }
    }

    /**
     * Opens the camera or gallery only when every permission in the matching array was granted,
     * judged by count; a partial grant opens nothing here.
     */
    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        switch (requestCode) {
            case PERMS_REQUEST_CAMERA:
                if (cameraPerms.length == perms.size()) {
                    openCamera();
                }
                break;
            case PERMS_REQUEST_GALLERY:
                if (galleryPerms.length == perms.size()) {
                    openGallery();
                }
                break;
            default:
                break;
        }
    }

    /**
     * When a denied permission is marked never to be asked again, the system prompt cannot show,
     * so a dialog pointing to app settings is shown instead.
     */
    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        switch (requestCode) {
            case PERMS_REQUEST_CAMERA:
            case PERMS_REQUEST_GALLERY:
                WXAbstractActivity activity = (WXAbstractActivity) mWXSDKInstance.getContext();
                if (EasyPermissions.somePermissionPermanentlyDenied(activity, perms)) {
                    DialogUtils.showPermissionSettingsDialog(mWXSDKInstance.getContext(), null);
                }
                break;
        }
    }

    /**
     * Hands the system result to EasyPermissions, which then calls onPermissionsGranted or
     * onPermissionsDenied on this module.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * pick(options, callback)
     * <p>
     * options:
     * type: 0(camera), 1(gallery)
     * base64: true|false
     * outputWidth: 0,1,2,3...
     * outputHeight: 0,1,2,3...
     * nocrop: true|false
     */
    @JSMethod
    public void pick(Map<String, Object> options, JSCallback callback) {

        // Each call replaces the stored callback and options, so a second pick made before the
        // first returns receives the pending result.
        this.callback = callback;

        // Type Nums: 0, 1
        int type = optValue(options, KEY_TYPE, TYPE_CAMERA);

        // Base64: true, false
        base64Output = optValue(options, KEY_BASE64, Boolean.FALSE);

        // OutputWidth
        outputWidth = optValue(options, KEY_OUTPUT_WIDTH, -1);
        // OutputHeight
        outputHeight = optValue(options, KEY_OUTPUT_HEIGHT, -1);

        // ignore follow outputWidth & outputHeight if no crop.
        // DEF: false
        noCrop = optValue(options, KEY_NOCROP, Boolean.FALSE);

        // A new task for each pick, since an AsyncTask can be executed only once.
        base64Task = new Base64Task();

        Context activity = mWXSDKInstance.getContext();
        Context context = mWXSDKInstance.getContext();

        // type 0 opens the camera and any other number opens the gallery. Each opens at once if
        // its permissions are held, else asks for them and continues in onPermissionsGranted.
        switch (type) {
            case TYPE_CAMERA:
                // 如果运行的环境没有开启权限，将无法打开相机拍照。
                boolean hasCameraPerms = EasyPermissions.hasPermissions(context, cameraPerms);
                if (hasCameraPerms) {
                    openCamera();
                } else {
                    EasyPermissions.requestPermissions((WXAbstractActivity) activity, activity.getString(R.string.galvarix_take_photos_perms), PERMS_REQUEST_CAMERA, cameraPerms);
                }
                break;
            default:
                // 从相册中选择照片
                boolean hasGalleryPerms = EasyPermissions.hasPermissions(context, galleryPerms);
                if (hasGalleryPerms) {
                    openGallery();
                } else {
                    EasyPermissions.requestPermissions((WXAbstractActivity) activity, activity.getString(R.string.galvarix_to_gallery_perms), PERMS_REQUEST_GALLERY, galleryPerms);
                }
                break;
        }
    }
}
