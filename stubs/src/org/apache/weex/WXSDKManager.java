/*
 * Stand-in for Weex's WXSDKManager (short name e): the running page instances and the adapters
 * and channels the app reaches through Weex.
 */
package org.apache.weex;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.weex.adapter.DefaultImgLoaderAdapter;
import org.apache.weex.adapter.IWXImgLoaderAdapter;
import org.apache.weex.adapter.URIAdapter;
import org.apache.weex.ui.WXRenderManager;

import app.galvarix.core.share.ShareChannel;

public class WXSDKManager {
    private static final WXSDKManager instance = new WXSDKManager();
    private final Map<String, WXSDKInstance> instances = new ConcurrentHashMap<>();
    private IWXImgLoaderAdapter imgLoaderAdapter = new DefaultImgLoaderAdapter();
    private URIAdapter uriAdapter;
    private final ShareChannel shareChannel = new ShareChannel();
    private final org.apache.weex.h.g httpAdapter = new org.apache.weex.h.a_2();
    private final WXRenderManager renderManager = new WXRenderManager();

    public static WXSDKManager getInstance() {
        return instance;
    }

    void setInitConfig(InitConfig config) {
        if (config.imgAdapter != null) {
            imgLoaderAdapter = config.imgAdapter;
        }
        uriAdapter = config.uriAdapter;
    }

    void register(WXSDKInstance sdkInstance) {
        instances.put(sdkInstance.q0(), sdkInstance);
    }

    void unregister(WXSDKInstance sdkInstance) {
        instances.remove(sdkInstance.q0());
    }

    public WXSDKInstance getSDKInstance(String instanceId) {
        return instanceId == null ? null : instances.get(instanceId);
    }

    public IWXImgLoaderAdapter getIWXImgLoaderAdapter() {
        return imgLoaderAdapter;
    }

    public URIAdapter getURIAdapter() {
        return uriAdapter;
    }

    /** The HTTP adapter. */
    public org.apache.weex.h.g w() {
        return httpAdapter;
    }

    /** The pages' rendered components. */
    public WXRenderManager P() {
        return renderManager;
    }

    /** The WeChat share channel. */
    public ShareChannel T() {
        return shareChannel;
    }
}
