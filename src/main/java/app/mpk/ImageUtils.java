/*
 * Loads image files as bitmaps scaled to a requested size and turned upright by their EXIF
 * orientation, encodes bitmaps as Base64 JPEG, reads image dimensions without decoding pixels, and
 * writes bitmaps into the MediaStore image collection. loadScaledBitmap decodes the file, draws it
 * into a new bitmap of the computed size and passes that result to rotateByExif, which reads the
 * same file again through readExifRotation. Saving runs createImageUri to insert a MediaStore row,
 * then writeBitmap to stream compressed bytes into it; a null URI from the insert makes
 * writeBitmap return false. The class holds no state.
 */
package app.mpk;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.widget.Toast;

import app.galvarix.R;
import app.weex.http.DialogUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public final class ImageUtils {

    /**
     * Rotates about the bitmap's center by the EXIF angle, and createBitmap sizes the result to
     * the rotated bounds, so for 90 or 270 degrees a 1000x750 input comes back 750x1000. The last
     * argument turns on filtering while resampling.
     */
    private static Bitmap rotateByExif(String filePath, Bitmap bitmap) throws IOException {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Matrix m = new Matrix();
        int rotation = readExifRotation(filePath);
        m.setRotate(rotation, width / 2f, height / 2f);
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, m, true);
    }

    // maxSize bounds the longer side; width or height, if given, override it.
    public static Bitmap loadScaledBitmap(String filePath, Integer maxSize, Integer width, Integer height) throws IOException {
        // Decodes at full resolution, and returns null before any size math when the file can't be
        // decoded.
        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
        if (bitmap == null) return null;
        int bmpWidth = bitmap.getWidth();
        int bmpHeight = bitmap.getHeight();
        // When maxSize, width and height are all null the sizes stay 0, so callers must pass at
        // least one of them for createBitmap to accept the size.
        int resultWidth = 0;
        int resultHeight = 0;
        if (maxSize != null) {
            resultWidth = maxSize;
            resultHeight = maxSize;
            // The longer side gets maxSize and the other keeps the ratio with integer division:
            // 4000x3000 with maxSize 1000 gives 1000x750, and a square also takes this branch.
            if (bmpWidth >= bmpHeight) {
                resultHeight = bmpHeight * resultWidth / bmpWidth;
            } else {
                resultWidth = bmpWidth * resultHeight / bmpHeight;
            }
        }
        // width is applied after maxSize and height after width, so each later argument overrides
        // the earlier ones; 4000x3000 with maxSize 1000 and width 500 gives 500x375, and a given
        // height wins over both.
        if (width != null) {
            resultWidth = width;
            resultHeight = bmpHeight * resultWidth / bmpWidth;
        }
        if (height != null) {
            resultHeight = height;
            resultWidth = bmpWidth * resultHeight / bmpHeight;
        }
        // ARGB_8888 uses four bytes per pixel, so a 1000x750 target takes about 3 MB on top of the
        // full-size decode.
        Bitmap result = Bitmap.createBitmap(resultWidth, resultHeight, Bitmap.Config.ARGB_8888);
        Matrix m = new Matrix();
        // Scale factors are set per axis about the top-left corner, so the source fills the whole
        // target even when truncation makes the two factors differ slightly.
        m.setScale((float) resultWidth / bmpWidth, (float) resultHeight / bmpHeight, 0, 0);
        Canvas canvas = new Canvas(result);
        canvas.setMatrix(m);
        canvas.drawBitmap(bitmap, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG | Paint.ANTI_ALIAS_FLAG));
        // Rotation comes after scaling, so maxSize, width and height refer to the stored,
        // unrotated orientation of the file.
        return rotateByExif(filePath, result);
    }

    public static Uri createImageUri(Context context, String displayName, String mimeType) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, displayName);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);

        String relativePath;
        String namePath;
        // From Android 10 the row names a folder relative to shared storage, DCIM/Camera, and
        // MediaStore chooses the file path; older versions need the full absolute path, file name
        // included, in the DATA column.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            relativePath = Environment.DIRECTORY_DCIM + "/Camera";
            namePath = MediaStore.MediaColumns.RELATIVE_PATH;
        } else {
            relativePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath() + "/Camera/" + displayName;
            namePath = MediaStore.Images.Media.DATA;
        }
        values.put(namePath, relativePath);
        // Returns null if the insert fails.
        return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    public static String toBase64Jpeg(Bitmap bitmap) throws IOException {
        String base64 = null;
        ByteArrayOutputStream stream = null;
        try {
            // A null bitmap leaves base64 null, so null in gives null out.
            if (bitmap != null) {
                stream = new ByteArrayOutputStream();
                // Quality 100, and NO_WRAP below yields one line with no line breaks.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                stream.flush();
                stream.close();
                // toByteArray still works after close because closing a ByteArrayOutputStream has
                // no effect, which also holds for the second close in the finally block.
                base64 = Base64.encodeToString(stream.toByteArray(), Base64.NO_WRAP);
            }
        } finally {
            if (stream != null) {
                try {
                    stream.flush();
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return base64;
    }

    public static Map<String, Integer> readImageSize(String filePath) {
        Map<String, Integer> size = new HashMap<>();
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is read and no bitmap is allocated; when the file can't be decoded both
        // values come back as -1.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        size.put("w", options.outWidth);
        size.put("h", options.outHeight);
        return size;
    }

    private static void saveToGallery(Context context, Bitmap bitmap, String name,
                                      String type, Bitmap.CompressFormat format)
            throws IOException {

        Uri uri = createImageUri(context, name, type);
        // The success toast shows only when writeBitmap returns true, so a failed insert or a null
        // stream shows nothing.
        if (writeBitmap(context, bitmap, uri, format)) {
            DialogUtils.showToast(context, Toast.LENGTH_SHORT, "bottom",
                    context.getString(R.string.galvarix_save_photo_success));
        }
    }

    public static boolean writeBitmap(Context context, Bitmap bitmap, Uri uri, Bitmap.CompressFormat format) throws IOException {
        if (uri != null) {
            // try-with-resources closes the stream even if compress throws; IOExceptions from
            // opening or closing reach the caller.
            try (OutputStream output = context.getContentResolver().openOutputStream(uri)) {
                if (output != null && bitmap != null) {
                    bitmap.compress(format, 100, output);
                    // Returns true once compress has been called on an open stream; a null uri,
                    // stream or bitmap falls through to false.
                    return true;
                }
            }
        }
        return false;
    }

    private static int readExifRotation(String filePath) throws IOException {
        int exifOrientation;
        int rotation = 0;
        ExifInterface exif = new ExifInterface(filePath);
        // A missing tag reads as ORIENTATION_NORMAL; mirrored and transposed values match no case
        // and give 0.
        exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        switch (exifOrientation) {
            case ExifInterface.ORIENTATION_NORMAL:
                rotation = 0;
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                rotation = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                rotation = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                rotation = 270;
        }
        return rotation;
    }

    private static Bitmap scaleBitmapFile(String filePath, Integer maxSize, Integer width, Integer height) throws IOException {
        return loadScaledBitmap(filePath, maxSize, width, height);
    }
}
