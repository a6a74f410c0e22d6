/*
 * Builds a Uri that other apps can open for a File. On API 24 and up it is a content Uri from the
 * FileProvider whose authority GalvaRixManager supplies; below that it is a plain file Uri.
 */
package app.media;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import app.galvarix.GalvaRixManager;

import java.io.File;

public final class UriUtils {

    /**
     * Create Uri with File
     */
    public static Uri getUriForFile(final Context context, final File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return getFileProviderUri(context, file);
        }
        return Uri.fromFile(file);
    }

    /**
     * Sets data and type and, on API 24 and up, lets the receiving activity read and write that
     * Uri.
     */
    private static void setIntentDataAndType(final Intent intent, final String type, final Uri uri) {
        intent.setDataAndType(uri, type);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
    }

    /**
     * Create content Uri with File through the FileProvider
     */
    private static Uri getFileProviderUri(final Context context, final File file) {
        final String authority = GalvaRixManager.getInstance().getProviderAuthority();
        return FileProvider.getUriForFile(context, authority, file);
    }
}
