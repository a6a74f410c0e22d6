/* Stand-in for Weex's WXEnvironment (short name b_2): the app's environment and config. */
package org.apache.weex;

import android.app.Application;
import android.os.Build;

import java.util.HashMap;
import java.util.Map;

public class b_2 {

    public static Application h() {
        return WXSDKEngine.getApplication();
    }

    /** The environment's config, from which the user agent is built. */
    public static Map<String, String> j() {
        Map<String, String> config = new HashMap<>();
        config.put("os", "android");
        config.put("sysVersion", Build.VERSION.RELEASE);
        config.put("sysModel", Build.MODEL);
        Application app = h();
        config.put("appName", app == null ? "" : app.getPackageName());
        return config;
    }

    /** Whether the app is debuggable; the stand-in runs as a release build. */
    public static boolean x() {
        return false;
    }
}
