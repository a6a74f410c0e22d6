/*
 * Looks up packages through the PackageManager and treats a NameNotFoundException as a package
 * that is absent.
 */
package app.mpk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Questions about the apps installed on the device.
 */
public final class AppUtils {

    private AppUtils() {
    }

    /**
     * Whether the package is installed.
     */
    public static boolean isInstalled(Context context, String packageName) {
        // On Android 11 and later, a package hidden from this app by package visibility also
        // counts as not installed.
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The name an installed app goes by (its label), which other apps are told as the source of
     * a request; the package name when the app is not found.
     */
    public static String getAppSource(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        try {
            ApplicationInfo info = packageManager.getApplicationInfo(packageName, 0);
            // getApplicationLabel returns a CharSequence, which String.valueOf turns into a
            // String.
            return String.valueOf(packageManager.getApplicationLabel(info));
        } catch (PackageManager.NameNotFoundException e) {
            return packageName;
        }
    }
}
