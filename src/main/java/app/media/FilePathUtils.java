/*
 * Turns a content or file Uri into a filesystem path string by asking the owning content provider
 * for its "_data" column. getPath takes the KitKat branch on API 19 and up. That branch first
 * handles document Uris from the media and downloads providers by rebuilding a provider Uri from
 * the document id. It then queries plain content Uris directly and takes the path part of file
 * Uris. Older systems always query the Uri directly. Every query goes through getDataColumn, which
 * yields null when the row or column is missing or the query throws.
 */
package app.media;

import android.annotation.TargetApi;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

public final class FilePathUtils {

    private static final String AUTHORITY_MEDIA = "com.android.providers.media.documents";
    private static final String AUTHORITY_DOWNLOADS = "com.android.providers.downloads.documents";
    private static final String SCHEME_CONTENT = "content";
    private static final String SCHEME_FILE = "file";


    public static String getPath(Context context, Uri uri) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { // API 19
            return FilePathUtils.getPathKitKat(context, uri);
        }

        return FilePathUtils.getPathLegacy(context, uri);
    }


    /**
     * Projects only the "_data" column and reads it from the first row; selection is passed
     * through unchanged with no arguments. Returns null if the resolver gives no cursor, the
     * cursor is empty, or anything throws, such as getColumnIndexOrThrow on a missing column. The
     * cursor is closed in every case.
     */
    private static String getDataColumn(Context context, Uri uri, String selection) {

        Cursor cursor = null;
        final String column = "_data";
        final String[] projection = {
                column
        };

        try {
            cursor = context.getContentResolver().query(uri, projection, selection, null,
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(index);
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }


    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static String getPathKitKat(Context context, Uri uri) {

        // Starts as "", so a Uri matching none of the branches below returns "" rather than null,
        // e.g. a document from another provider or a downloads id with non-digits; a failed query
        // in a matched branch still yields null.
        String filePath = "";
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String documentId = DocumentsContract.getDocumentId(uri);
            if (AUTHORITY_MEDIA.equals(uri.getAuthority())) {
                // Media document ids look like "image:42"; the part after the colon is the row id
                // in the table of the part before it: images, video or audio.
                String[] split = documentId.split(":");
                String id = split[1];
                // Any prefix other than "video" or "audio", including "image", falls back to the
                // Images table.
                Uri table = "video".equals(split[0]) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        : "audio".equals(split[0]) ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                        : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                // _ID is the shared "_id" column of all three tables, so the Images constant
                // serves video and audio too; "image:42" gives the selection "_id=42".
                String selection = MediaStore.Images.Media._ID + "=" + id;
                filePath = getDataColumn(context, table, selection);
            } else if (FilePathUtils.AUTHORITY_DOWNLOADS.equals(uri.getAuthority())
                    // Newer systems also give ids that are no row number ("msf:12", "raw:/..."):
                    // those have no path here.
                    && TextUtils.isDigitsOnly(documentId)) {
                Uri contentUri = ContentUris.withAppendedId(
                        Uri.parse("content://downloads/public_downloads"),
                        Long.valueOf(documentId));
                filePath = getDataColumn(context, contentUri, null);
            }
        } else if (SCHEME_CONTENT.equalsIgnoreCase(uri.getScheme())) {
            filePath = getDataColumn(context, uri, null);
        } else if (SCHEME_FILE.equalsIgnoreCase(uri.getScheme())) {
            // File Uris need no lookup: their path part already is the filesystem path.
            filePath = uri.getPath();
        }
        return filePath;
    }


    private static String getPathLegacy(Context context, Uri uri) {
        return getDataColumn(context, uri, null);
    }
}
