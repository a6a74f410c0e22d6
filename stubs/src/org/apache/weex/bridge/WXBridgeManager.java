/*
 * Stand-in for Weex's WXBridgeManager: the bridge that hands a module's answer to the page's
 * script by callback id. No script runs here, so it keeps each answer, {instanceId, callbackId,
 * data}, for the page (and a run) to read.
 */
package org.apache.weex.bridge;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class WXBridgeManager {
    private static final WXBridgeManager instance = new WXBridgeManager();
    public final List<Object[]> callbacks = new CopyOnWriteArrayList<>();

    public static WXBridgeManager getInstance() {
        return instance;
    }

    public void callback(String instanceId, String callback, Object data) {
        callbacks.add(new Object[]{instanceId, callback, data});
    }
}
