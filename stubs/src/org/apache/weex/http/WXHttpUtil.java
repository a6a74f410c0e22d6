/* Stand-in for Weex's WXHttpUtil: builds the user agent. */
package org.apache.weex.http;

import java.util.Map;

public class WXHttpUtil {

    public static String assembleUserAgent(Map<String, String> config) {
        return config.get("appName") + " (Android " + config.get("sysVersion") + "; "
                + config.get("sysModel") + ") Weex";
    }
}
