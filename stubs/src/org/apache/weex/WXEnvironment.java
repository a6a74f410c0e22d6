/* Stand-in for Weex's WXEnvironment: the app's environment and config. */
package org.apache.weex;

import android.app.Application;
import android.os.Build;

import java.util.HashMap;
import java.util.Map;

public class WXEnvironment {

    public static Application getApplication() {
        return WXSDKEngine.getApplication();
    }

    /** The environment's config, from which the user agent is built. */
    public static Map<String, String> getConfig() {
        // This config holds only four keys, while Weex's own config also carries appVersion,
        // weexVersion and the device width.
        Map<String, String> config = new HashMap<>();
        config.put("os", "android");
        config.put("sysVersion", Build.VERSION.RELEASE);
        config.put("sysModel", Build.MODEL);
        Application app = getApplication();
        config.put("appName", app == null ? "" : app.getPackageName());
        return config;
    }

    /** Whether the app is debuggable; the stand-in runs as a release build. */
    public static boolean isApkDebugable() {
        return false;
    }
}
