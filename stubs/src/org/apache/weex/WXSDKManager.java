/*
 * Stand-in for Weex's WXSDKManager: the running page instances, their components,
 * and the adapters and channels (HTTP, image, URI, WeChat share, pay, location) the app reaches
 * through Weex.
 */
package org.apache.weex;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.weex.adapter.DefaultImgLoaderAdapter;
import org.apache.weex.adapter.DefaultWXHttpAdapter;
import org.apache.weex.adapter.IWXHttpAdapter;
import org.apache.weex.adapter.IWXImgLoaderAdapter;
import org.apache.weex.adapter.URIAdapter;
import org.apache.weex.ui.WXRenderManager;

import app.galvarix.core.share.ShareChannel;
import app.provider.LocationProvider;
import mp.weex.sdk.channel.AppPreOrderChannel;
import mp.weex.sdk.channel.PrecreatePayChannel;
import mp.weex.sdk.channel.UacPayChannel;

public class WXSDKManager {
    private static final WXSDKManager instance = new WXSDKManager();
    private final Map<String, WXSDKInstance> instances = new ConcurrentHashMap<>();
    private IWXImgLoaderAdapter imgLoaderAdapter = new DefaultImgLoaderAdapter();
    private URIAdapter uriAdapter;
    private final ShareChannel shareChannel = new ShareChannel();
    private final LocationProvider locationProvider = new LocationProvider();
    private final AppPreOrderChannel appPreOrderChannel = new AppPreOrderChannel();
    private final PrecreatePayChannel precreatePayChannel = new PrecreatePayChannel();
    private final UacPayChannel uacPayChannel = new UacPayChannel();
    private final IWXHttpAdapter httpAdapter = new DefaultWXHttpAdapter();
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
        instances.put(sdkInstance.getInstanceId(), sdkInstance);
    }

    void unregister(WXSDKInstance sdkInstance) {
        instances.remove(sdkInstance.getInstanceId());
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
    public IWXHttpAdapter getIWXHttpAdapter() {
        return httpAdapter;
    }

    /** The pages' rendered components. */
    public WXRenderManager getWXRenderManager() {
        return renderManager;
    }

    /** The WeChat share channel. */
    public ShareChannel getShareChannel() {
        return shareChannel;
    }

    /** The app's location provider, which the location module asks for fixes. */
    public LocationProvider getLocationProvider() {
        return locationProvider;
    }

    /** The WeChat app pre-order pay channel. */
    public AppPreOrderChannel S() {
        return appPreOrderChannel;
    }

    /** The trade precreate pay channel. */
    public PrecreatePayChannel p() {
        return precreatePayChannel;
    }

    /** The UAC app-order pay channel. */
    public UacPayChannel K() {
        return uacPayChannel;
    }
}
