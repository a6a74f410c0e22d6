/* Stand-in for Weex's WXHttpUtil (short name c): builds the user agent. */
package org.apache.weex.m;

import java.util.Map;

public class c {

    public static String a(Map<String, String> config) {
        return config.get("appName") + " (Android " + config.get("sysVersion") + "; "
                + config.get("sysModel") + ") Weex";
    }
}
