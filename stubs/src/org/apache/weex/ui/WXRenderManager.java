/*
 * Stand-in for Weex's WXRenderManager: the components a page's render created, by instance and
 * ref. No JS runs here, so a page's components are registered as its render would.
 */
package org.apache.weex.ui;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.weex.ui.component.WXComponent;

public class WXRenderManager {
    private final Map<String, WXComponent> components = new ConcurrentHashMap<>();

    public void registerComponent(String instanceId, String ref, WXComponent component) {
        components.put(instanceId + "/" + ref, component);
    }

    /** The component with the ref in the instance's page, or null. */
    public WXComponent getWXComponent(String instanceId, String ref) {
        return components.get(instanceId + "/" + ref);
    }
}
